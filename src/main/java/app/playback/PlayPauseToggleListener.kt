package app.playback

import android.view.KeyEvent
import android.widget.CompoundButton

import com.google.android.material.chip.Chip
import com.tv.qsmart.screen.epidsode_player.EpisodePlayerActivity

/**
 * Check-change listener with two uses, chosen by [kind]:
 * 0 forwards the event to the chip's own listener; any other value pauses the
 * episode player when checked and resumes it when unchecked.
 */
class PlayPauseToggleListener(
    val target: KeyEvent.Callback,
    val kind: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (kind) {

            0 -> {
                // The cast throws ClassCastException unless target is a Chip whenever kind is 0,
                // so callers must pass the two together.
                val chip = target as Chip
                // When q is null the event is dropped without forwarding.
                chip.q?.onCheckedChanged(button, isChecked)
            }

            //   isChecked=true  → pause playing
            //   isChecked=false → resume playing
            else -> {
                val activity = target as EpisodePlayerActivity
                if (isChecked) {
                    // useVlc decides which single player is paused or resumed; the other player is
                    // never touched here.
                    if (activity.useVlc) {
                        activity.vlcPlayer?.pause()
                    } else {
                        activity.exoPlayer?.pause()
                    }
                } else {
                    if (activity.useVlc) {
                        activity.vlcPlayer?.play()
                    } else {
                        activity.exoPlayer?.play()
                    }
                }
            }
        }
    }
}
