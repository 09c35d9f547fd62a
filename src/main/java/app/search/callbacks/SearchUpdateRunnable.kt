package app.search.callbacks

import android.view.View
import com.tv.qsmart.screen.search.PortalSearch

/**
 * Mode 0 shows the portal search's progress indicator while a search or preload runs and hides
 * it when isSearching is false or null.
 */
class SearchUpdateRunnable(
    private val fragment: PortalSearch,
    private val isSearching: Boolean?,
    private val mode: Int
) : Runnable {
    override fun run() {
        if (mode == 0) {
            fragment.binding.progressBar.visibility = if (isSearching == true) View.VISIBLE else View.GONE
        }
    }
}
