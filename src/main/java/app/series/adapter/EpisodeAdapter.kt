/*
 * Shows episodes in a RecyclerView, each row inflated from item_episode and bound through
 * ItemEpisodeBinding. onCreateViewHolder looks up every required child view and throws with the
 * name of the first one it cannot find. onBindViewHolder fills the number, title, plot, poster and
 * watch progress from the Episode at that position. The caller sets selectedPosition and
 * highlightEnabled, and those two values decide which row gets the selector background.
 */
package app.series.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.binding.ItemEpisodeBinding
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.tv.qsmart.R
import com.tv.qsmart.model.Episode

class EpisodeAdapter(val items: List<Episode>,
    private val onItemClick: (Episode) -> Unit) : RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder>() {

    /**
     * Row that receives the selector background, applied only while highlightEnabled is false. A
     * change shows only once the rows are bound again.
     */
    var selectedPosition: Int = 0
    var highlightEnabled: Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_episode, parent, false)

        // Bind the item views, remembering which id was looked up last for the error message
        var missingId = R.id.iv_episod
        val ivEpisod = ViewBindings.findChildViewById<ShapeableImageView>(view, R.id.iv_episod)
        if (ivEpisod != null) {
            // The inflated root is cast directly, so the layout's root view must be a
            // ConstraintLayout.
            val root = view as ConstraintLayout
            missingId = R.id.progress
            val progress = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress)
            if (progress != null) {
                missingId = R.id.tv_episode_number
                val tvEpisodeNumber = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tv_episode_number)
                if (tvEpisodeNumber != null) {
                    missingId = R.id.tv_plot
                    val tvPlot = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tv_plot)
                    if (tvPlot != null) {
                        missingId = R.id.tv_title
                        val tvTitle = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tv_title)
                        if (tvTitle != null) {
                            missingId = R.id.view
                            val viewBackground = ViewBindings.findChildViewById<FrameLayout>(view, R.id.view)
                            if (viewBackground != null) {
                                val binding = ItemEpisodeBinding(root, ivEpisod, progress, tvEpisodeNumber, tvPlot, tvTitle, viewBackground)
                                return EpisodeViewHolder(binding)
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val binding = holder.binding

        // Highlight the selected episode
        if (highlightEnabled || position != selectedPosition)
            // The selector is used only when highlighting is off and this is the selected row. For
            // example, with highlightEnabled=false and selectedPosition=2, row 2 gets
            // series_selector and every other row is transparent. With highlightEnabled=true,
            // every row is transparent.
            binding.viewBackground.setBackgroundColor(holder.itemView.context.resources.getColor(android.R.color.transparent))
        else
            binding.viewBackground.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.series_selector)

        // The number comes from the position, not from the episode data: position 0 shows "Episode
        // 1".
        binding.tvEpisodeNumber.text = "Episode ${position + 1}";
        binding.tvTitle.text = items[position]?.title;
        binding.tvPlot.text = items[position]?.info?.plot;

        // The image loads only when movie_image is non-null. Otherwise the ImageView is cleared
        // so a recycled holder does not keep its last image.
        if (items[position] != null && items[position]?.info != null && items[position]!!.info!!.movie_image != null)
            // The same drawable serves as both placeholder and error image, so a failed load looks
            // the same as one still pending.
            Glide.with(holder.itemView.context)
                .load(items[position]?.info?.movie_image)
                .placeholder(R.drawable.background_main)
                .error(R.drawable.background_main)
                .into(binding.ivEpisod)
        else
            Glide.with(holder.itemView.context).clear(binding.ivEpisod)

        if (items[position] != null) {
            // Progress is truncated to Int for the bar, and the bar is hidden when progress is 0
            // or less. For example, 0 gives GONE and 37.6 shows 37. The !! throws if progress is
            // null.
            binding.progress.progress = items[position]?.progress!!.toInt();
            binding.progress.visibility = if (items[position]?.progress!! > 0) View.VISIBLE else View.GONE
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Holds the binding so that binding a row does not look its views up again.
     */
    class EpisodeViewHolder(val binding: ItemEpisodeBinding) : RecyclerView.ViewHolder(binding.root)
}
