/*
 * Receives the item count when an Android Filter finishes and updates the Search screen's
 * empty-state layouts and count label for the chosen kind.
 */
package app.search.callbacks

import android.widget.Filter
import com.tv.qsmart.screen.search.Search

// kind 0 updates the movie empty state; any other kind updates the series results
class MoviesNoResultsListener(private val search: Search,private val kind:Int):Filter.FilterListener{
    override fun onFilterComplete(count:Int){
        if(kind==0){
            search.binding.apply {
                this@MoviesNoResultsListener.search.updateNoResults(count,moviesEmptyLayout)
            }
            return
        }else{
            search.updateCountLabel(count,"series")
            // The series count label is always refreshed, but the series empty layout is touched
            // only while category index 2 is selected.
            if(search.searchViewModel.categoryIndexLiveData.value==2){
                search.binding.apply {
                    this@MoviesNoResultsListener.search.updateNoResults(count,seriesEmptyLayout)
                }
            }
            return
        }

    }
}
