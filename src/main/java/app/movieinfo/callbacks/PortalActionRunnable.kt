/*
 * Runnable that carries out one deferred UI step on a PortalMovieInfo screen, chosen by an integer
 * type code.
 */
package app.movieinfo.callbacks

import android.view.View
import com.tv.qsmart.screen.movieinfo.PortalMovieInfo

class PortalActionRunnable(private val info: PortalMovieInfo, private val type: Int) : Runnable {
    override fun run() {

        // Codes 0 and 1 do the same scroll; any code other than 0 to 3 hides the title logo.
        when(type){
            0 -> info.scrollMainListToSelected()
            1 -> info.scrollMainListToSelected()
            2 -> info.selectCurrentItem(true, null)
            // Re-emit the current value to notify observers again
            3 -> info.viewModel.selectedTab.setValue(info.viewModel.selectedTab.value)
            else -> info.binding.ivTitleLogo.visibility = View.GONE

        }
    }
}
