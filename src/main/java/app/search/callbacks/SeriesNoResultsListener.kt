/*
 * Receives the item count when an Android Filter finishes and updates the Search screen's
 * empty-state layouts, count label and list scrolling for the chosen kind.
 */
package app.search.callbacks

import android.widget.Filter
import com.tv.qsmart.screen.search.Search

// kind 0 updates the series empty state; any other kind updates the live results
class SeriesNoResultsListener(private val search: Search,private val kind:Int):Filter.FilterListener{
    override fun onFilterComplete(count:Int){
        if(kind==0){
            search.binding.apply {
                this@SeriesNoResultsListener.search.updateNoResults(count,seriesEmptyLayout)
            }
            return
        }else{
            search.updateCountLabel(count,"live")
            // The live empty layout and scrolling react only while category index 1 is selected,
            // while the label is updated regardless.
            if(search.searchViewModel.categoryIndexLiveData.value==1){
                search.binding.apply {
                    this@SeriesNoResultsListener.search.updateNoResults(count,liveEmptyLayout)
                }
                // With results, passing null clears every pending callback and message on
                // mainHandler, and then a scroll runnable built with 0 is posted after 500 ms, so
                // quick repeats leave just the latest scroll queued.
                if (count > 0) {
                    search.mainHandler.apply {
                        removeCallbacksAndMessages(null)
                        postDelayed(search.createScrollRunnable(0),500)
                    }
                }
            }
            return
        }

    }
}
