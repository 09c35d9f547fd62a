package movieplayer

import android.widget.CompoundButton
import com.tv.qsmart.screen.movie_player.MoviePlayerActivity

/** The play/pause toggle: checked pauses the engine in use, unchecked resumes it. */
class ToggleListener(private val activity: MoviePlayerActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        activity.paused = isChecked
        if (isChecked) {
            if (activity.useVlc) activity.vlcPlayer?.pause() else activity.exoPlayer?.pause()
        } else {
            if (activity.useVlc) activity.vlcPlayer?.play() else activity.exoPlayer?.play()
        }
    }
}
