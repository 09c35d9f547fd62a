/*
 * RecyclerView adapter that shows series cards for a search screen, narrows them by name and
 * highlights one card. The filter always searches the fixed hardListOfSeries, and publishResults
 * swaps the shown listOfSeries and redraws every row. Callers set the highlight through
 * setSelectedIndex and setNoSelection, and onBindViewHolder reads both when it picks a card
 * background. Each bind fills the title, cover, category, year, episodes, rating, genre and NEW
 * badge from one SeriesStream, and a click hands that item to onclick.
 */
package app.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.databinding.ItemSearchSeriesCardBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tv.qsmart.R
import com.tv.qsmart.model.SeriesCategory
import com.tv.qsmart.model.SeriesStream
import java.util.Locale
import java.util.concurrent.TimeUnit

class SeriesSearchAdapter(
   var listOfSeries: Array<SeriesStream>,
   val hardListOfSeries: Array<SeriesStream>,
   var categories: List<SeriesCategory>,
   val onclick: (SeriesStream) -> Unit
) : RecyclerView.Adapter<SeriesSearchAdapter.SeriesViewHolder>(),
   Filterable {

    /**
     * Adapter position to highlight; it is drawn only while noSelection is false.
     */
    private var currentIndex = 0
    val selectedIndex get() = currentIndex
    private var noSelection = true
    
    /**
     * Redraws only when the flag actually changes, so repeated calls with the same value do
     * nothing.
     */
    fun setNoSelection(noSelection: Boolean) {
        if (this.noSelection != noSelection) {
            this.noSelection = noSelection
            notifyDataSetChanged()
        }
    }

    /**
     * Unlike setNoSelection, this rebinds all rows even when the index is unchanged.
     */
    fun setSelectedIndex(index: Int) {
        currentIndex = index
        notifyDataSetChanged()
    }

    /**
     * Created on the first getFilter call and reused afterwards, so every query goes through one
     * Filter instance.
     */
    private var seriesFilter: SeriesFilter? = null

    @Suppress("UNCHECKED_CAST")
    override fun getFilter(): Filter {
        return seriesFilter ?: SeriesFilter().also { seriesFilter = it }
    }

    @Suppress("UNCHECKED_CAST")
    private inner class SeriesFilter : Filter() {
        /**
         * A null constraint returns empty results, so publishResults leaves the list as it is but
         * still redraws. An empty constraint restores the full list. Otherwise names are matched
         * as case-insensitive substrings, so "break" matches "Breaking Bad", and a null name never
         * matches.
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val result = FilterResults()
            if (constraint != null) {
                if (constraint.isEmpty()) {
                    result.values = hardListOfSeries
                    result.count = hardListOfSeries.size
                } else {
                    val searchResults = ArrayList<SeriesStream>()
                    for (c in hardListOfSeries) {
                        if (c.name?.contains(constraint, true) == true) {
                            searchResults.add(c)
                        }
                    }
                    result.values = searchResults
                    result.count = searchResults.size
                }
            }
            return result
        }

        /**
         * Accepts both shapes that performFiltering produces: an ArrayList from a search, or the
         * hardListOfSeries array itself when the list is restored, which listOfSeries then
         * references directly.
         */
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            val values = results?.values
            if (values is ArrayList<*>) {
                listOfSeries = (values as ArrayList<SeriesStream>).toTypedArray()
            } else if (values is Array<*>) {
                listOfSeries = values as Array<SeriesStream>
            }
            notifyDataSetChanged()
        }
    }

    class SeriesViewHolder(val binding: ItemSearchSeriesCardBinding) :
        RecyclerView.ViewHolder(binding.root) {
        companion object {
            const val VIEW_TYPE = 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeriesViewHolder {
        return SeriesViewHolder(
            ItemSearchSeriesCardBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = listOfSeries.size

    // A series counts as new when it was modified within the last three days
    private fun isNew(lastModified: String?): Boolean {
        // last_modified is read as epoch seconds, and a missing or non-numeric value means not
        // new. Three days is 259200 s, so a series changed 200000 s ago gets the badge. A
        // timestamp in the future gives a negative gap and also counts as new.
        val modified = lastModified?.toLongOrNull() ?: return false
        return System.currentTimeMillis() / 1000 - modified <= TimeUnit.DAYS.toSeconds(3L)
    }

    override fun onBindViewHolder(holder: SeriesViewHolder, position: Int) {
        val binding = holder.binding
        // noSelection hides the highlight even on the row at currentIndex.
        val isSelected = !noSelection && position == currentIndex

        // Update UI state
        binding.container.background = if (isSelected) {
            ContextCompat.getDrawable(holder.itemView.context, R.drawable.series_selector)
        } else {
            ContextCompat.getDrawable(holder.itemView.context, R.drawable.search_card_selector)
        }
        // Sets the view's selected state as well, so selector drawables react to it.
        holder.itemView.isSelected = isSelected

        val json = listOfSeries[position]
        binding.textTitle.text = json.name

        // DiskCacheStrategy.ALL keeps both the original and the resized image in Glide's disk
        // cache.
        Glide.with(holder.itemView.context)
            .load(json.cover)
            .placeholder(R.drawable.rounded_main_background)
            .error(R.drawable.error_place_holder)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(binding.icon)

        // เปิดเผยชื่อหมวดที่หา portalCategoryName ไม่เจอ
        val portalCat = try {
            // Looks up a public field by name through reflection. Class.getField throws
            // NoSuchFieldException when no such field exists, and the catch turns that into null
            // so the lookup below takes over.
            val f = SeriesStream::class.java.getField("portalCategoryName")
            f?.get(json) as? String
        } catch (e: Exception) {
            null
        }

        // The first non-empty choice wins: the reflected name, then the name of the category whose
        // trimmed category_id equals the trimmed id, then "". For example, " 12 " matches a
        // category with id "12".
        val categoryName = portalCat?.takeIf { it.isNotEmpty() }
            ?: json.category_id
                ?.trim()
                ?.takeIf { it.isNotEmpty() && categories.isNotEmpty() }
                ?.let { id -> categories.firstOrNull { it.category_id?.trim() == id }?.category_name }
            ?: ""

        binding.textCategory.text = categoryName
        binding.textCategory.visibility = if (categoryName.isNullOrEmpty()) View.GONE else View.VISIBLE

        // ดึงข้อมูลปี
        val year = json.releaseDate?.split("-")?.firstOrNull() ?: ""
        // Takes the text before the first dash, so "2019-05-01" gives "2019", and a value with no
        // dash is shown whole.
        binding.textYear.text = year
        binding.textYear.visibility = if (year.isNullOrEmpty()) View.GONE else View.VISIBLE

        // ตอน
        val episodeRuntime = json.episode_run_time
        binding.textEpisodes.apply {
            // A run time of "0" counts as absent and hides the view.
            if (!episodeRuntime.isNullOrEmpty() && episodeRuntime != "0") {
                text = episodeRuntime
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        // คะแนน
        val ratingValue = json.rating?.toFloatOrNull() ?: 0.0f
        binding.apply {
            if (ratingValue > 0) {
                // Locale.US forces a dot as the decimal separator, so 7.25 shows as "7.3". A
                // missing, non-numeric or non-positive rating hides the whole rating layout.
                textRating.text = String.format(Locale.US, "%.1f", ratingValue)
                layoutRating.visibility = View.VISIBLE
            } else {
                layoutRating.visibility = View.GONE
            }
        }

        // Falls back to the category name when genre is null or empty.
        binding.textGenre.text = json.genre?.takeIf { it.isNotEmpty() } ?: categoryName
        binding.textGenre.visibility = if (binding.textGenre.text.isNullOrEmpty()) View.GONE else View.VISIBLE

        val isNewSeries = isNew(json.last_modified)
        binding.contentBadge.apply {
            if (isNewSeries) {
                visibility = View.VISIBLE
                text = "NEW"
            } else {
                visibility = View.GONE
            }
        }

        // Set again on every bind, so a recycled view reports the series it currently shows.
        holder.itemView.setOnClickListener {
            onclick.invoke(json)
        }
    }


}
