/*
 * Binds paged movie streams into the same poster row layout as StreamAdapter, using a
 * PagingDataAdapter that compares items with StreamDiffCallback. Each row shows a title, poster,
 * favorite mark, rating and NEW badge, and a click reports its stream through onClick. A row is
 * highlighted only while hasFocus is false and its position equals selectedPosition.
 * updateSelectedPosition moves that highlight by rebinding just the old and new rows, while a
 * change to hasFocus rebinds nothing by itself.
 */
package app.movies.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.FragmentPlaylistBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tv.qsmart.R
import com.tv.qsmart.model.MovieStream
import java.util.concurrent.TimeUnit

class StreamPagingAdapter(val onClick: (MovieStream) -> Unit) :
    PagingDataAdapter<MovieStream, RecyclerView.ViewHolder>(
        DIFF_CALLBACK
    ) {
    var selectedPosition: Int = 0
    var hasFocus: Boolean = true

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PagingViewHolder -> {
                val isFocused = hasFocus
                val isSelected = !isFocused && position == selectedPosition
                holder.itemView.isSelected = isSelected

                val binding = holder.binding
                binding.container.background = if (isSelected) {
                    holder.itemView.context.getDrawable(R.drawable.series_selector)
                } else {
                    holder.itemView.context.getDrawable(android.R.color.transparent)
                }
                // getItem returns null for a placeholder row; only the background and itemView
                // selection state set above are updated then, and the rest keeps what the view
                // showed before.
                val stream = getItem(position)
                stream?.let {
                    binding.titleText.text = it.name
                    binding.titleText.setTextColor(if (isSelected) ContextCompat.getColor(holder.itemView.context,
                        R.color.yellow
                    ) else ContextCompat.getColor(holder.itemView.context,R.color.white))
                    // For the highlighted row the title is made focusable and its selected flag
                    // cleared, then set again 300 ms later on the UI thread, so the title sees a
                    // fresh change to selected.
                    if (isSelected) {
                        binding.titleText.isFocusable = true
                        binding.titleText.isFocusableInTouchMode = true
                        binding.titleText.isSelected = false
                        // Select the title again after a short delay
                        binding.titleText.postDelayed({
                            binding.titleText.isSelected = true
                        }, 300)
                    } else {
                        binding.titleText.isSelected = false
                    }

                    // Load image using Glide
                    val imageUrl = it.stream_icon
                    Glide.with(holder.itemView.context)
                        .load(imageUrl)
                        .placeholder(R.drawable.round_corner_epg)
                        .error(R.drawable.img_failed)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(binding.poster)

                    // Show or hide the favorite icon
                    if (it.is_favorite) {
                        binding.favorite.visibility = View.VISIBLE
                    } else {
                        binding.favorite.visibility = View.GONE
                    }

                    // Update rating
                   val rating = it.rating_5based
                    // Only the exact strings "0", "0.0" and "n/a" show n/a with an empty bar, and
                    // the tint is left as it was; every other value, null included, takes the else
                    // branch.
                    when (rating) {
                        "0", "0.0", "n/a" ->{ // Cover multiple cases
                            binding.ratingText.text = "n/a"
                            binding.ratingBar.progress = 0
                        }
                        else -> {
                            // Update rating bar
                            val ratingValue = it.rating_5based?.let { it.toFloatOrNull()?.times(20)?.toInt() } ?: 0
                            binding.ratingBar.progress = ratingValue

                            // Set rating text
                            binding.ratingText.text = "$ratingValue%"

                            // Set rating bar color
                            binding.ratingBar.progressTintList = when {
                                ratingValue >= 69 -> ContextCompat.getColorStateList(holder.itemView.context, R.color.holo_green)
                                ratingValue < 39 -> ContextCompat.getColorStateList(holder.itemView.context, R.color.red)
                                else -> ContextCompat.getColorStateList(holder.itemView.context, R.color.yellow)
                            }
                        }

                    }
                    holder.itemView.setOnClickListener { _ -> onClick(it) }

                    // Check if the item is new
                    val added = it.added
                    val addedTimestamp = added?.let { it.toLongOrNull() }
                    // added is read as Unix seconds; the badge shows when no more than 7 days
                    // (604800 s) have passed, and a future timestamp also counts as new.
                    val currentTimestamp = System.currentTimeMillis() / 1000 // Current time in seconds

                    val isNew = addedTimestamp?.let {
                        val diff = currentTimestamp - it
                        diff <= TimeUnit.DAYS.toSeconds(7) // Check if the item is added in the last 7 days
                    } ?: false

                    if (isNew) {
                        binding.newBadge.visibility = View.VISIBLE
                        binding.newBadge.text = "NEW"
                    } else {
                        binding.newBadge.visibility = View.GONE
                    }
                }
            }
        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = FragmentPlaylistBinding.inflate(LayoutInflater.from(parent.context), parent)
        return PagingViewHolder(binding)
    }

    fun updateSelectedPosition(position: Int) {
        // Only the previous and new rows are rebound, e.g. moving from 4 to 5 refreshes rows 4 and
        // 5; passing the current index refreshes that row twice.
        val previousPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(previousPosition)
        notifyItemChanged(position)
    }

    inner class PagingViewHolder(val binding: FragmentPlaylistBinding) :
        RecyclerView.ViewHolder(binding.root)

    companion object {
        /**
         * One shared callback instance serves every adapter built from this class.
         */
        val DIFF_CALLBACK: DiffUtil.ItemCallback<MovieStream> = StreamDiffCallback()
    }
}

internal class StreamDiffCallback : DiffUtil.ItemCallback<MovieStream>() {
    override fun areContentsTheSame(oldItem: MovieStream, newItem: MovieStream): Boolean {
        // Contents match only when equals holds and is_favorite agrees, so a changed favorite flag
        // rebinds the row even if equals alone would call the items equal.
        return oldItem == newItem && oldItem.is_favorite == newItem.is_favorite
    }

    override fun areItemsTheSame(oldItem: MovieStream, newItem: MovieStream): Boolean {
        // Identity is stream_id, so an item with the same id but new fields counts as a change to
        // the same row rather than a removal and an insert.
        return oldItem.stream_id == newItem.stream_id
    }
}
