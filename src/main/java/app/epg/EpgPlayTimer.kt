/*
 * Ticks every 100 ms over 10 seconds and updates a countdown label and progress bar in the
 * activity's binding. On finish it hides the next-event banner and plays the entry only if a
 * current stream exists.
 */
package app.epg

import android.os.CountDownTimer
import android.view.View
import com.tv.qsmart.model.EpgData
import com.tv.qsmart.screen.epgplayer.EpgPlayerActivity

// Counts down 10 seconds, then plays the given EPG entry and scrolls the list to it.
class EpgPlayTimer(
    val activity: EpgPlayerActivity,
    val epgData: EpgData
) : CountDownTimer(10_000L, 100L) {

    override fun onTick(millisUntilFinished: Long) {
        // Seconds are floored and then shown plus one, so 9_950 ms reads 10s and 50 ms reads 1s.
        // Progress falls from about 100 toward 0.
        val secs = millisUntilFinished / 1000
        val progress = (millisUntilFinished.toFloat() / 10_000f * 100).toInt()
        activity.binding.tvCountdown.text = "Playing in ${secs + 1}s..."
        activity.binding.pbNextTimer.progress = progress
    }

    override fun onFinish() {
        activity.binding.layNextEvent.visibility = View.GONE
        activity.currentStream?.let { activity.playEpg(epgData, it, false) }
        val idx = activity.epgAdapter.currentList.indexOf(epgData)
        if (idx != -1) activity.binding.rvEpgList.scrollToPosition(idx)
    }
}
