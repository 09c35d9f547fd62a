/*
 * Shows movie streams as poster rows with a title, favorite mark, rating bar and NEW badge, and
 * filters them by name through Filterable. Two arrays are kept: every search runs against
 * allStreams, and the rows show streams, which each published filter result replaces. A row is
 * highlighted only while hasFocus is false and its index equals selectedPosition. Every change to
 * either value triggers a full rebind, and each filter result resets selectedPosition to 0.
 */
package app.movies.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.FragmentPlaylistBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tv.qsmart.R
import com.tv.qsmart.model.MovieStream
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class StreamAdapter(
    listOfUser: Array<MovieStream>,
    hardListOfUser: Array<MovieStream>,
    val onClick: (MovieStream) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    Filterable {
    var selectedPosition: Int = 0
    /**
     * Created on the first getFilter call and reused after that.
     */
    private lateinit var fRecords: StreamFilter
    var streams: Array<MovieStream> = listOfUser
    var allStreams: Array<MovieStream> = hardListOfUser

    /**
     * Starts true, so no row is highlighted until setFocused(false).
     */
    var hasFocus: Boolean = true

    fun setFocused(focused: Boolean) {
        hasFocus = focused
        notifyDataSetChanged()
    }

    fun updateSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val stream = streams[position]
        when (holder) {
            is StreamViewHolder -> {
                val isFocused = hasFocus
                val isSelected = !isFocused && position == selectedPosition
                holder.itemView.isSelected = isSelected
                val binding = holder.binding
                binding.container.background = if (isSelected) {
                    holder.itemView.context.getDrawable(R.drawable.series_selector)
                } else {
                    holder.itemView.context.getDrawable(android.R.color.transparent)
                }

                stream.let {
                    binding.titleText.text = it.name
                    binding.titleText.setTextColor(if (isSelected) ContextCompat.getColor(holder.itemView.context,
                        R.color.yellow
                    ) else ContextCompat.getColor(holder.itemView.context,R.color.white))
                    binding.titleText.isSelected = isSelected

                    val imageUrl = streams[position].stream_icon
                    Glide.with(holder.itemView.context)
                        .load(imageUrl)
                        .placeholder(R.drawable.rounded_main_background)
                        .error(R.drawable.img_failed)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(binding.poster)
                    if (streams[position].is_favorite)
                        binding.favorite.visibility = View.VISIBLE else binding.favorite.visibility = View.GONE
                    // The string is parsed as a float, multiplied by 20 and truncated: "3.6" gives
                    // 72; null or unparsable text gives 0.
                    val ratingValue = streams[position].rating_5based?.let {
                        it.toFloatOrNull()?.times(20)?.toInt()
                    } ?: 0
                    binding.ratingBar.progress = ratingValue
                    // Tint bands: 69 and up is green, below 39 is red and the rest is yellow, so
                    // 72 is green, "2.5" (50) is yellow and "1.5" (30) is red.
                    binding.ratingBar.progressTintList = when {
                        ratingValue >= 69 -> ContextCompat.getColorStateList(
                            holder.itemView.context,
                            R.color.holo_green
                        )
                        ratingValue < 39 -> ContextCompat.getColorStateList(
                            holder.itemView.context,
                            R.color.red
                        )
                        else -> ContextCompat.getColorStateList(holder.itemView.context, R.color.yellow)
                    }
                    holder.itemView.setOnClickListener { onClick(stream) }
                    // Zero, and any negative value such as "-1" (which gives -20), reads N/A
                    // instead of a percent.
                    binding.ratingText.text = if (ratingValue <= 0) "N/A" else "$ratingValue%"


                    val added = streams[position].added
                    // added is read as Unix seconds held in a string; text that is not a whole
                    // number yields null, which means no badge.
                    val addedTimestamp = added?.let { it.toLongOrNull() }
                    val currentTimestamp = System.currentTimeMillis() / 1000 // Current time in seconds

                    // A row is new when at most 604800 seconds (7 days) have passed, e.g. an item
                    // added 3 days ago gives 259200 and shows the badge; a future timestamp gives
                    // a negative difference and also counts as new.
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
        return StreamViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return streams.size
    }

    inner class StreamViewHolder(val binding: FragmentPlaylistBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun getFilter(): Filter {
        if (!::fRecords.isInitialized) {
            fRecords = StreamFilter()
        }
        return fRecords
    }

    private inner class StreamFilter : Filter() {
        /**
         * Per the Filter contract this runs off the UI thread, and it always searches allStreams,
         * so a longer query starts from the full set instead of narrowing the list already shown.
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterResults = FilterResults()
            // A null constraint leaves values unset, so publishResults keeps the current streams
            // but still resets the selection.
            constraint?.let {
                if (it.isEmpty()) {
                    filterResults.values = allStreams
                    filterResults.count = allStreams.size
                } else {
                    val filteredStreams: ArrayList<MovieStream> = ArrayList()
                    for (stream in allStreams) {
                        // Case-insensitive substring match on the name; a stream whose name is
                        // null never matches.
                        if (stream.name?.contains(it, true) == true) {
                            filteredStreams.add(stream)
                        }
                    }
                    filterResults.values = filteredStreams
                    filterResults.count = filteredStreams.size
                }
            }
            return filterResults
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // An empty query hands back allStreams itself as an Array, while a non-empty one hands
            // back an ArrayList that is copied into a new array; any other value leaves streams as
            // it was.
            if (results?.values is Array<*>) streams = results.values as Array<MovieStream> else {
                (results?.values as? ArrayList<MovieStream>)?.let {
                    streams = it.toTypedArray()
                }
            }
            // The old position indexes the old list: the results start at their first poster.
            selectedPosition = 0

            notifyDataSetChanged()
        }
    }
}
