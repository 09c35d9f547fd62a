/*
 * Shows movie search results in a RecyclerView and narrows them by name through an Android Filter.
 * The filter always searches the fixed full list passed at construction and publishes its matches
 * into listOfMovies. getItemCount and onBindViewHolder read that list. Row highlighting depends on
 * two pieces of state set from outside, hideSelection and selectedPosition, and changing them
 * redraws every row.
 */
package app.search

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.databinding.ItemSearchMovieCardBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tv.qsmart.R
import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.model.MovieStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class MovieSearchAdapter(
    var listOfMovies: Array<MovieStream>,
    private val hardListOfMovies: Array<MovieStream>,
    var categories: List<MovieCategory>,
    val onclick: (MovieStream) -> Unit,
) :
    RecyclerView.Adapter<MovieSearchAdapter.MovieViewHolder>(), Filterable {
    /**
     * While true, no row is drawn as selected, whatever selectedPosition holds.
     */
    private var hideSelection = true
    var selectedPosition = 0
        private set

    fun setHideSelection(hideSelection: Boolean) {
        // Redraws only when the flag actually changes, unlike setSelectedPosition, which always
        // redraws.
        if (this.hideSelection != hideSelection) {
            this.hideSelection = hideSelection
            notifyDataSetChanged()
        }
    }

    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        // The filter is created on the first request and reused for every later query.
        if (!::fRecords.isInitialized) {
            fRecords = MovieFilter()
        }
        return fRecords
    }

    private lateinit var fRecords: MovieFilter

    inner class MovieFilter :
        Filter() {
        /**
         * Android runs this on a worker thread and passes the result to publishResults on the main
         * thread. Each query scans hardListOfMovies, not the current results, so shortening a
         * query widens the list again. A null constraint leaves values null.
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterResults = FilterResults()
            if (constraint != null) {
                val query: String = constraint.toString()
                if (query.isEmpty()) {
                    filterResults.values = hardListOfMovies
                    filterResults.count = hardListOfMovies.size
                } else {
                    val tempList = ArrayList<MovieStream>()
                    for (movies in hardListOfMovies) {
                        // Movies without a name are skipped. Matching is a case-insensitive
                        // substring test, so "man" matches "Batman".
                        val vod: String = movies.name ?: continue
                        if (vod.contains(query, ignoreCase = true)) tempList.add(movies)
                    }
                    filterResults.values = tempList
                    filterResults.count = tempList.size
                }
            }
            return filterResults
        }

        @Suppress("UNCHECKED_CAST")
        @SuppressLint("NotifyDataSetChanged")
        override fun publishResults(contraint: CharSequence?, results: FilterResults?) {
            // An ArrayList comes from a non-empty query and an Array from an empty one. When
            // values is null, as with a null constraint, the current list is kept but still
            // redrawn.
            if (results?.values is ArrayList<*>) {
                listOfMovies = (results!!.values as ArrayList<MovieStream>).toTypedArray()
            } else if (results?.values is Array<*>) {
                listOfMovies = results!!.values as Array<MovieStream>
            }
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieViewHolder {
        val binding: ItemSearchMovieCardBinding =
            ItemSearchMovieCardBinding.bind(
                LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_search_movie_card,
                    parent,
                    false,
                ),
            )
        return MovieViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: MovieViewHolder,
        position: Int,
    ) {
        // Example: with hideSelection false and selectedPosition 2, only row 2 gets
        // series_selector and the selected state.
        val isSelected = !hideSelection && position == selectedPosition

        if (isSelected) {
            holder.binding.container.setBackground(
                androidx.core.content.ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.series_selector),
            )
        } else {
            holder.binding.container.setBackground(
                androidx.core.content.ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.search_card_selector),
            )
        }
        holder.itemView.setSelected(isSelected)

        // publishResults replaces listOfMovies, so position indexes the latest filter result.
        val movie = listOfMovies[position]

        // 1. Title
        holder.binding.textTitle.setText(movie.name)

        // 2. Poster
        Glide.with(holder.itemView.getContext())
            .load(movie.stream_icon)
            .placeholder(R.drawable.rounded_main_background)
            .error(R.drawable.error_place_holder)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.binding.icon)

        // 3. Category
        var categoryName: String? = null
        // Ids are compared after trimming, and the first matching category wins. A movie with no
        // category_id never matches, which leaves the label empty and hidden.
        for (cat in categories) if (cat.category_id.trim() == movie.category_id?.trim()) {
            categoryName = cat.category_name
            break
        }
        holder.binding.textCategory.setText(categoryName ?: "")
        holder.binding.textCategory.setVisibility(if (!categoryName.isNullOrEmpty()) View.VISIBLE else View.GONE)

        // 4. Year
        var year = ""
        // portalYear is preferred; the added value is used only when portalYear is null or empty.
        val portalYear = movie.portalYear
        if (portalYear != null && !portalYear.isEmpty()) {
            year = portalYear
        } else {
            val timestamp = movie.added?.toLongOrNull()
            if (timestamp != null && timestamp > 0) {
                try {
                    val sdf: SimpleDateFormat = SimpleDateFormat("yyyy", Locale.US)
                    // added is read as seconds and multiplied by 1000 to get milliseconds for
                    // Date, and the year is formatted in the device's default time zone.
                    // Non-numeric or non-positive values leave the year empty and hidden.
                    year = sdf.format(Date(timestamp * 1000))
                } catch (_: java.lang.Exception) {
                }
            }
        }
        holder.binding.textYear.setText(year)
        holder.binding.textYear.setVisibility(if (year.isNotEmpty()) View.VISIBLE else View.GONE)

        // 5. Duration
        val durationMinutes = if (movie.portalRuntime != null) movie.portalRuntime as Int else 0
        if (durationMinutes > 0) {
            // Example: 135 minutes gives "2h 15m", while 45 gives "45m" with no hours part.
            val hours = durationMinutes / 60
            val minutes = durationMinutes % 60
            val dStr = (if (hours > 0) hours.toString() + "h " else "") + minutes + "m"
            holder.binding.textDuration.setText(dStr)
            holder.binding.textDuration.setVisibility(View.VISIBLE)
        } else {
            holder.binding.textDuration.setVisibility(View.GONE)
        }

        // 6. Rating (5.0 -> 10.0)
        val ratingVal = movie.rating_5based?.toFloatOrNull()
        val rating = ratingVal ?: 0f
        if (rating > 0) {
            // The 5-based value is doubled onto a 10-point scale with one decimal, so "3.5" shows
            // as 7.0. A missing or unparsable value counts as 0 and hides the whole rating block.
            val displayRating = String.format(Locale.US, "%.1f", rating * 2)
            holder.binding.textRating.setText(displayRating)
            holder.binding.layoutRating.setVisibility(View.VISIBLE)
        } else {
            holder.binding.layoutRating.setVisibility(View.GONE)
        }

        // 7. Genre
        val genre = movie.portalGenres
        // A null or empty genre leaves the label blank and hidden.
        holder.binding.textGenre.setText(if (genre != null) genre else "")
        holder.binding.textGenre.setVisibility(if (genre != null && !genre.isEmpty()) View.VISIBLE else View.GONE)

        // Click Handler
        holder.itemView.setOnClickListener { onclick(movie) }
    }

    /**
     * Counts the filtered list, not hardListOfMovies.
     */
    override fun getItemCount(): Int {
        return listOfMovies.size
    }

    inner class MovieViewHolder(val binding: ItemSearchMovieCardBinding) :
        RecyclerView.ViewHolder(binding.getRoot())
}
