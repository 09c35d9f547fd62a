/*
 * Shows live streams as cards with number, name, icon, category and cached EPG details, and
 * filters them by name. listOfStreams is what is displayed. hardListOfStreams is the full set that
 * every filter pass searches, so narrowing or widening a query always starts from all streams.
 * StreamFilter builds its results off the main thread, then publishResults swaps listOfStreams and
 * redraws. showAll and selectedPosition decide which card gets the selected style. epgCache is
 * filled by callers, keyed by stream id, and read during binding.
 */
package com.tv.qsmart.screen.search.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tv.qsmart.R
import com.tv.qsmart.model.EpgData
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.databinding.CardLiveStreamBinding
import java.text.SimpleDateFormat
import java.util.Locale

class SearchLiveStreamAdapter(
    var listOfStreams: Array<LiveStream>,
    private val hardListOfStreams: Array<LiveStream>,
    var liveCategoryPayload: List<LiveCategory>,
    val onclick: (LiveStream) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * No position equals -1, so with this value ivPlay stays hidden in onBindViewHolder.
     */
    private val highlightedPosition: Int = -1
    private val showEpg: Boolean = true
    var selectedPosition = 0
        private set
    var selectionRestored = false
    private var streamFilter: StreamFilter? = null
    private var showAll = true
    /**
     * Keys are Any?, so a lookup with stream.stream_id only hits if callers inserted keys of the
     * same type and value.
     */
    val epgCache = mutableMapOf<Any?, EpgData>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = CardLiveStreamBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return StreamViewHolder(binding)
    }

    override fun getItemCount(): Int = listOfStreams.size

    /**
     * Works in three passes: named entities, then numeric entities, then mis-decoded UTF-8
     * sequences. Because "&amp;" is replaced before numeric decoding, "&amp;#39;" ends up as "'".
     */
    private fun decodeHtmlEntities(input: String?): String {
        if (input.isNullOrEmpty()) return ""

        // 1. Specific common entities often found in EPG data
        val preProcessed = input.replace("&#039;", "'")
            .replace("&apos;", "'")
            .replace("&quot;", "\"")
            .replace("&amp;", "&")
            .replace("&lt;", "<")
            .replace("&gt;", ">")

        // 2. Generic Numeric Entity Decoding using Regex
        return "&#(\\d+);".toRegex().replace(preProcessed) {
            val code = it.groupValues[1].toIntOrNull()
            // Digit runs too long for an Int give null and leave the entity text unchanged. toChar
            // keeps only the low 16 bits, so only codes up to 65535 decode exactly; "&#38;" gives
            // "&".
            if (code != null) code.toChar().toString() else it.value
        }
            // 3. Common UTF-8 mojibake / invalid sequences (often starting with â€™ or Â)
            .replace("â€™", "’")
            .replace("â€˜", "‘")
            .replace("â€œ", "“")
            .replace("â€“", "–")
            .replace("â€”", "—")
            .replace("â€¢", "•")
            .replace("â€¦", "…")
            .replace("â€", "”")
            .replace("Â", "")
            .trim()
    }

    /**
     * Returns up to radius items on each side of the clamped selection, trimmed at the array ends.
     * For example, with size 10, selected 8 and radius 3, the range is 5 to 9. With an empty list,
     * the range is 0 until 0, which gives an empty array.
     */
    fun getNearbyStreams(radius: Int): Array<LiveStream> {
        val selected = minOf(selectedPosition, listOfStreams.size - 1)
        return listOfStreams.copyOfRange(
            if (selected - radius >= 0) selected - radius else 0,
            (if (selected + radius < listOfStreams.size) selected + radius else listOfStreams.size - 1) + 1
        )

    }

    /**
     * Redraws only when the value actually changes, since each redraw rebinds every card.
     */
    fun setShowAll(showAll: Boolean) {
        if (this.showAll != showAll) {
            this.showAll = showAll
            notifyDataSetChanged()
        }
    }

    /**
     * Notifies the whole set so that both the previously selected card and the new one are
     * restyled.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    inner class StreamViewHolder(val binding: CardLiveStreamBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * The filter is created once and then reused for every later call.
     */
    override fun getFilter(): Filter {
        if (streamFilter == null) {
            streamFilter = StreamFilter()
        }
        return streamFilter as StreamFilter
    }

    inner class StreamFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            if (constraint != null) {
                // An empty constraint returns the full Array, while a non-empty one returns an
                // ArrayList. publishResults tells these two cases apart by type.
                if (constraint.isEmpty()) {
                    results.values = hardListOfStreams
                    results.count = hardListOfStreams.size
                } else {
                    val l = ArrayList<LiveStream>()
                    for (stream in hardListOfStreams) {
                        // Matching is a case-insensitive substring test on the stream name.
                        if (stream.name.contains(constraint, true)) {
                            l.add(stream)
                        }
                    }
                    results.values = l
                    results.count = l.size
                }
            }
            return results
        }

        override fun publishResults(constraint: CharSequence?, filterResults: FilterResults?) {
            if (filterResults?.values !is Array<*>) {
                listOfStreams = (filterResults?.values as ArrayList<LiveStream>).toTypedArray()
            } else {
                listOfStreams = filterResults.values as Array<LiveStream>
            }
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val stream = listOfStreams[position]
        val viewHolder = holder as StreamViewHolder

        val binding = viewHolder.binding
        // The selected style applies only when showAll is false and this position is the selected
        // one.
        if (!showAll && position == selectedPosition) {
            viewHolder.itemView.background = ContextCompat.getDrawable(
                viewHolder.itemView.context,
                R.drawable.series_selector
            )
            viewHolder.binding.textTitle.typeface = ResourcesCompat.getFont(
                viewHolder.itemView.context,
                R.font.robotoregular
            )

            viewHolder.binding.tvNumber.typeface = ResourcesCompat.getFont(
                viewHolder.itemView.context,
                R.font.robotomedium
            )
        } else {
            viewHolder.itemView.background = ContextCompat.getDrawable(
                viewHolder.itemView.context,
                R.drawable.search_card_selector
            )
            viewHolder.binding.textTitle.typeface = ResourcesCompat.getFont(
                viewHolder.itemView.context,
                R.font.robotolight
            )
        }

        binding.apply {
            ivArchive.visibility = if (stream.tv_archive == 1) View.VISIBLE else View.GONE
            ivPlay.visibility = if (showEpg && position == highlightedPosition) View.VISIBLE else View.GONE
            textTitle.text = stream.name
            // The shown number is the 1-based adapter position, so numbers change after filtering.
            tvNumber.text = (viewHolder.position + 1).toString()
            Glide
                .with(viewHolder.itemView.context)
                .load(stream.stream_icon)
                .into(icon)

            viewHolder.itemView.setOnClickListener { onclick(stream) }


            // update category
            val category = liveCategoryPayload.find { it.category_id == stream.category_id }?.category_name
            epgCategory.text= category ?: ""
            // Zet EPG als beschikbaar
            val epgData = epgCache[stream.stream_id]
            if (epgData != null) {
                epgInfo.text = decodeHtmlEntities(epgData.title)
                // stop takes precedence over end when both are present.
                val endTime = epgData.stop ?: epgData.end
                val startTime = epgData.start
                if (startTime != null && endTime != null) {
                    // The expected input looks like yyyy-MM-dd HH:mm:ss. The output is the start's
                    // month and day, then start and end times in 12-hour form.
                    val epgFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    val dateFormat = SimpleDateFormat("MMM dd", Locale.getDefault())
                    val timeFormat = SimpleDateFormat("h:mm a", Locale.getDefault())

                    // runCatching turns a parse failure into null, which leaves the time text
                    // empty instead of crashing the bind.
                    val startDate = runCatching { epgFormat.parse(startTime) }.getOrNull()
                    val endDate = runCatching { epgFormat.parse(endTime) }.getOrNull()

                    epgTime.text = if (startDate != null && endDate != null) {
                        "${dateFormat.format(startDate)}, ${timeFormat.format(startDate)} - ${
                            timeFormat.format(
                                endDate
                            )
                        }"
                    } else ""
                } else {
                    epgTime.text = ""
                }
                epgDescription.text = decodeHtmlEntities(epgData.description)

            } else {
                // Clears every EPG field so that a recycled card does not show the previous
                // stream's programme.
                epgInfo.text = ""
                epgTime.text = ""
                epgDescription.text = ""
            }
        }
    }

    companion object {
        const val VIEW_TYPE = 0
    }
}
