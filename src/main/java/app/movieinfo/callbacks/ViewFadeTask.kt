/*
 * Runnable that, for kinds 0 to 2, animates a view back to full opacity and zero horizontal offset
 * over 500 ms after the given delay; any other kind treats target as a Media3 audio
 * EventDispatcher and passes delay to positionAdvancing.
 */
package app.movieinfo.callbacks

import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.media3.exoplayer.audio.AudioRendererEventListener

/**
 * target must match the kind, a View for kinds 0 to 2 and an EventDispatcher otherwise, or the
 * cast throws ClassCastException.
 */
class ViewFadeTask(val target: Any, val delay: Long, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> { // MovieInfo reveal
                (target as View).animate().alpha(1f).translationX(0f)
                    .setDuration(500).setStartDelay(delay).setInterpolator(DecelerateInterpolator()).start()
            }
            1 -> { // PortalSeriesInfo reveal
                (target as View).animate().alpha(1f).translationX(0f)
                    .setDuration(500).setStartDelay(delay).setInterpolator(DecelerateInterpolator()).start()
            }
            2 -> { // SeriesInfo reveal
                (target as View).animate().alpha(1f).translationX(0f)
                    .setDuration(500).setStartDelay(delay).setInterpolator(DecelerateInterpolator()).start()
            }
            else -> {
                (target as AudioRendererEventListener.EventDispatcher).positionAdvancing(delay)
            }
        }
    }
}
