/*
 * Shows paged series entries as cards, diffed by series id, and highlights the card at
 * selectedPosition once selectionDisabled is cleared. The flag starts true, so no card is
 * highlighted at first. Binding a card fills in the title, a Glide-loaded poster, the favourite
 * marker, a coloured rating bar and a New or Updated badge, and routes clicks through a listener
 * built with kind 3. updateSelectedPosition moves the highlight and repaints both the old and the
 * new card.
 */
package app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DiffUtil
import app.binding.FragmentPlaylistBinding
import app.player.MultiActionClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.imageview.ShapeableImageView
import com.tv.qsmart.R
import com.tv.qsmart.model.SeriesStream
import java.util.concurrent.TimeUnit
import androidx.core.content.ContextCompat

class SeriesStreamAdapter(val onItemClick: (SeriesStream) -> Unit) :
    PagingDataAdapter<SeriesStream, SeriesStreamAdapter.SeriesStreamViewHolder>(
        SeriesStreamAdapter.SeriesStreamDiffCallback,
    ) {
    var selectionDisabled = true
    var selectedPosition = 0

    inner class SeriesStreamViewHolder(val binding: FragmentPlaylistBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Returns true only when the timestamp parses as positive epoch seconds no more than seven
         * days (604,800 s) before now. For example, with now at 1,000,000 and a stamp of 300,000,
         * the difference is 700,000, which is over the limit, so it returns false.
         */
        fun isAddedWithinWeek(timestamp: String?): Boolean {
            // A blank value, "0" and the literal text "null" are all treated as having no date.
            if (timestamp.isNullOrBlank() || timestamp == "0" || timestamp == "null") return false
            val epochSeconds = timestamp.trim().toLongOrNull() ?: return false
            if (epochSeconds <= 0) return false

            val currentEpochSeconds = System.currentTimeMillis() / 1000
            val sevenDaysInSeconds = TimeUnit.DAYS.toSeconds(7)

            val difference = currentEpochSeconds - epochSeconds
            // A future stamp gives a negative difference, which falls outside the range and counts
            // as not recent.
            return difference in 0..sevenDaysInSeconds
        }
    }

    /**
     * Class to manage data structure changes
     */
    object SeriesStreamDiffCallback : DiffUtil.ItemCallback<SeriesStream>() {
        override fun areContentsTheSame(oldItem: SeriesStream, newItem: SeriesStream): Boolean {
            // Contents match only when the items are equal and have the same is_favorite value, so
            // a changed favourite flag always rebinds the card.
            return oldItem == newItem && oldItem.is_favorite == newItem.is_favorite
        }

        override fun areItemsTheSame(oldItem: SeriesStream, newItem: SeriesStream): Boolean {
            // Identity is series_id, so an entry with the same id but new data is treated as
            // changed rather than removed and re-inserted.
            return oldItem.series_id == newItem.series_id
        }
    }

    /**
     * Function to set the selected item
     */
    fun updateSelectedPosition(position: Int) {
        val oldPosition = selectedPosition
        selectedPosition = position
        // Both rows are notified, so the old card loses its highlight and the new card gains it.
        notifyItemChanged(oldPosition)
        notifyItemChanged(position)
    }


    override fun onBindViewHolder(holder: SeriesStreamViewHolder, position: Int) {
        // The highlight needs selection to be enabled as well as a matching position; while
        // selectionDisabled is true, every card is painted as unselected.
        val isSelected = !selectionDisabled && position == selectedPosition

        holder.itemView.isSelected = isSelected
        val container = holder.binding.container as ViewGroup
        container.background = if (isSelected) ContextCompat.getDrawable(holder.itemView.context, R.drawable.series_selector) else ContextCompat.getDrawable(holder.itemView.context, android.R.color.transparent)

        // getItem may return null for a paging placeholder that hasn't loaded yet; such a card
        // gets only the selection styling set above.
        getItem(position)?.let { channel ->
            val textView = holder.binding.titleText as TextView
            textView.text = channel.name

            textView.setTextColor(
                if (isSelected) ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.yellow,
                ) else ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.white,
                ),
            )

            // The selected title is made focusable and unmarked, then 300 ms later it requests
            // focus and is marked selected; unselected titles are simply unmarked.
            if (isSelected) {
                textView.isFocusable = true
                textView.isFocusableInTouchMode = true
                textView.isSelected = false
                textView.postDelayed({
                    holder.binding.titleText.requestFocus()
                    holder.binding.titleText.isSelected = true
                }, 300)
            } else {
                textView.isSelected = false
            }
            Glide.with(holder.itemView.context)
                .load(channel.cover)
                .placeholder(R.drawable.round_corner_epg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.img_failed)
                .into(holder.binding.poster as ImageView)

            when (channel.is_favorite) {
                true -> (holder.binding.favorite as ImageView).visibility = View.VISIBLE
                false -> (holder.binding.favorite as ImageView).visibility = View.GONE
            }

            val rating = channel.rating
            val binding = holder.binding
            val txtRating = binding.ratingText as TextView
            val progressBar = binding.ratingBar as ProgressBar

            // Colour bands: 69 and above is green, below 39 is red, and 39 to 68 is yellow.
            fun updatePercentageUI(percentage: Int) {
                progressBar.progress = percentage
                txtRating.text = "$percentage%"

                val colorRes = when {
                    percentage >= 69 -> R.color.holo_green
                    percentage < 39 -> R.color.red
                    else -> R.color.yellow
                }
                progressBar.progressTintList =
                    ContextCompat.getColorStateList(holder.itemView.context, colorRes)
            }

            // "0", "0.0" and "n/a" show the text n/a and an empty bar without recolouring the bar.
            if (rating != null && (rating == "0" || rating == "0.0" || rating == "n/a")) {
                txtRating.text = "n/a"
                progressBar.progress = 0
            } else {
                val numericRating = rating?.toFloatOrNull()
                // Ratings are scaled by 20; for example, 3.5 gives 70%, which is green. A null or
                // unparsable rating gives 0%, which is shown red.
                val percentage =  numericRating?.times(20)?.toInt() ?: 0
                updatePercentageUI(percentage)
            }

            holder.itemView.setOnClickListener(
                MultiActionClickListener(
                    this,
                    3,
                    channel,
                ),
            )

            val isUpdated = holder.isAddedWithinWeek(channel.last_modified)
            val isAdded = holder.isAddedWithinWeek(channel.added)

            val badge = binding.newBadge

            // Updated takes priority over New when both stamps fall within the week.
            when {
                isUpdated -> {
                    badge.visibility = View.VISIBLE
                    badge.text = "Updated"
                }
                isAdded -> {
                    badge.visibility = View.VISIBLE
                    badge.text = "New"
                }
                else -> {
                    badge.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeriesStreamViewHolder {
        val binding = FragmentPlaylistBinding.inflate(LayoutInflater.from(parent.context), parent)

        return SeriesStreamViewHolder(binding)
    }
}
