/*
 * A posted task that takes one of two actions. Mode 0 hides the scroll view. Any other mode
 * focuses the episode list and then the row at the view model's episode index, which defaults to
 * 0.
 */
package app.ui.guide

import android.view.View
import com.tv.qsmart.screen.epidsode_player.EpisodePlayerActivity

class EpisodeViewRunnable(private val activity: EpisodePlayerActivity, val mode: Int) : Runnable {
    override fun run() {
        when (this.mode) {
            0 -> {
                activity.binding.scrollView.visibility = View.GONE
            }
            else -> {
                activity.binding.rvEpisodes.requestFocus()
                val pos = activity.viewModel.episodeIndex.value ?: 0
                val mVH = activity.binding.rvEpisodes.findViewHolderForAdapterPosition(pos)
                // The holder is null when that row is not laid out. In that case focus stays on
                // the list itself.
                mVH?.itemView?.requestFocus()
            }
        }
    }
}
