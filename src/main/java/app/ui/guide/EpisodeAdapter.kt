/*
 * Binds a fixed list of episodes to rows in a RecyclerView. onCreateViewHolder inflates
 * item_player_episode and checks that each required child view exists before it builds the
 * binding. onBindViewHolder fills in the text, image and watch progress for each row, and colours
 * the row at selectedPosition yellow. Each row gets an EpisodeClickListener that sends the episode
 * and its index back through onEpisodeClick.
 */
package app.ui.guide

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.tv.qsmart.R
import com.tv.qsmart.model.Episode
import app.binding.ItemEpisodeBinding
import listeners.FocusChangeListener
import androidx.core.content.ContextCompat
import util.ViewLookup

class EpisodeAdapter(
    val listOfEpisodes: List<Episode>,
    val onEpisodeClick: (Episode, Int) -> Unit
) :
    RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder>() {
    /**
     * onBindViewHolder compares each row against this index, so only that row is drawn in yellow.
     * A changed value shows only after the affected rows are bound again.
     */
    var selectedPosition: Int = 0 // Default first selected

    inner class EpisodeViewHolder(val binding: ItemEpisodeBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) = holder.binding.run {
        val episode = listOfEpisodes[position]

        tvEpisodeNumber.text = "Episode ${episode.episode_num}"
        tvTitle.text = episode.title
        /**
         * The plot text is null when the episode has no info.
         */
        tvPlot.text = episode.info?.plot
        /**
         * Glide loads the image URL when one exists, else the background drawable. Placeholder and
         * error share one drawable.
         */
        episode.info?.movie_image?.let {
            Glide.with(holder.itemView.context).load(it).placeholder(R.drawable.background_main)
                .error(R.drawable.background_main).into(ivEpisod)
        } ?: Glide.with(holder.itemView.context).load(R.drawable.background_main).into(ivEpisod)
        /**
         * The Float is truncated, so a progress of 42.7 shows as 42.
         */
        progress.progress = episode.progress.toInt()
        /**
         * The bar is hidden only at exactly zero or below. A progress of 0.5 shows a visible bar
         * with a value of 0.
         */
        progress.visibility = if (episode.progress > 0.0f) View.VISIBLE else View.GONE
        /**
         * Both branches set a colour, because reused holders would otherwise keep the highlight
         * from an earlier row.
         */
        if (position == selectedPosition) {
            tvTitle.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context, R.color.yellow
                )
            )
            tvEpisodeNumber.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context, R.color.yellow
                )
            )
        } else {
            tvTitle.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context, R.color.white
                )
            )
            tvEpisodeNumber.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context, R.color.white
                )
            )
        }
        /**
         * The listener stores the position as it was at bind time. A click reports the element at
         * that index of listOfEpisodes.
         */
        val listener = EpisodeClickListener(this@EpisodeAdapter, position)
        viewBackground.setOnClickListener(listener)
        viewBackground.onFocusChangeListener = FocusChangeListener(1)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): EpisodeViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_player_episode, parent, false)
        // Id of the child that is looked up next; reported if it is missing
        var missingId = R.id.iv_episod
        val ivEpisod = ViewLookup.findChildViewById(R.id.iv_episod, view) as ShapeableImageView?
        if (ivEpisod != null) {
            // This cast throws ClassCastException if the layout root is not a ConstraintLayout.
            val root = view as ConstraintLayout
            // The play image only has to exist. It is not passed into the binding.
            missingId = R.id.play
            if ((ViewLookup.findChildViewById(R.id.play, view) as ImageView?) != null) {
                missingId = R.id.progress
                val progress = ViewLookup.findChildViewById(R.id.progress, view) as ProgressBar?
                if (progress != null) {
                    missingId = R.id.tv_episode_number
                    val tvEpisodeNumber = ViewLookup.findChildViewById(R.id.tv_episode_number, view) as AppCompatTextView?
                    if (tvEpisodeNumber != null) {
                        missingId = R.id.tv_plot
                        val tvPlot = ViewLookup.findChildViewById(R.id.tv_plot, view) as AppCompatTextView?
                        if (tvPlot != null) {
                            missingId = R.id.tv_title
                            val tvTitle = ViewLookup.findChildViewById(R.id.tv_title, view) as AppCompatTextView?
                            if (tvTitle != null) {
                                // The lookups run in a fixed order, and missingId is set before
                                // each one. So the first absent view found is the one reported.
                                missingId = R.id.view
                                val viewFrame = ViewLookup.findChildViewById(R.id.view, view) as FrameLayout?
                                if (viewFrame != null) {
                                    val binding = ItemEpisodeBinding(
                                        root, ivEpisod, progress, tvEpisodeNumber, tvPlot, tvTitle, viewFrame
                                    )
                                    return EpisodeViewHolder(binding)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Any lookup that returns null falls through to here, and the view's resource name is
        // included in the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun getItemCount(): Int = listOfEpisodes.size
}
