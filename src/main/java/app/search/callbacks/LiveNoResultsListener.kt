/*
 * Receives the item count when an Android Filter finishes and updates the Search screen's
 * empty-state layouts and count label for the chosen kind.
 */
package app.search.callbacks

import android.widget.Filter
import com.tv.qsmart.screen.search.Search

// kind 0 updates the live empty state; any other kind updates the movie results
class LiveNoResultsListener(private val search: Search,private val kind:Int):Filter.FilterListener{
    override fun onFilterComplete(count:Int){
        if(kind==0){
            search.binding.apply {
                this@LiveNoResultsListener.search.updateNoResults(count,liveEmptyLayout)
            }
            return
        }else{
            search.updateCountLabel(count,"movies")
            // The count label is updated every time, but the movies empty layout changes only
            // while category index 3 is selected.
            if(search.searchViewModel.categoryIndexLiveData.value==3){
                search.binding.apply {
                    this@LiveNoResultsListener.search.updateNoResults(count,moviesEmptyLayout)
                }
            }
            return
        }

    }
}
