/*
 * Listens to an ExoPlayer for the episode player activity and writes its state into that
 * activity's fields and views. When the player is ready, it records the duration and may show the
 * resume prompt. When playback ends, it moves on to the next episode. An HTTP 405 error switches
 * playback to VLC once. Track and video size changes set the subtitle and audio buttons and the
 * quality label.
 */
package app.ui.guide

import android.view.View
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.datasource.HttpDataSource
import com.tv.qsmart.screen.epidsode_player.EpisodePlayerActivity
import com.tv.qsmart.util.ApiEndpoint

class EpisodePlayerListener(private val activity: EpisodePlayerActivity) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            activity.binding.errorView.visibility = View.GONE
            activity.isActive = true
            // The player reports a negative unset value while the duration is unknown, so only a
            // positive duration is used.
            val d = activity.exoPlayer?.duration ?: 0L
            if (d > 0) {
                // Integer division drops the milliseconds: 2,705,900 ms becomes 2705 s.
                activity.durationSeconds = d / 1000
                activity.durationText = ApiEndpoint.formatDuration(d)
                activity.binding.tvTime.text =
                    "${ApiEndpoint.formatDuration(activity.exoPlayer?.currentPosition ?: 0L)} / ${activity.durationText}"
                if ((activity.resumeProgress) != null) activity.applyResumePrompt()
            }
        }
        // At the end of an episode the next one of the season plays.
        if (playbackState == Player.STATE_ENDED) activity.playNextEpisode()
    }

    override fun onPlayerError(error: PlaybackException) {
        val cause = error.cause
        val is405 = cause is HttpDataSource.InvalidResponseCodeException && cause.responseCode == 405
        // useVlc is set below, so this fallback runs at most once. After that, any error just
        // shows errorView.
        if (is405 && !activity.useVlc) {
            val url = activity.streamUrl
            if (url != null) {
                // Any exception from shutting down the failing player is swallowed, so that the
                // switch to VLC still goes ahead.
                try {
                    activity.exoPlayer?.stop(); activity.exoPlayer?.clearMediaItems(); activity.exoPlayer?.release()
                } catch (_: Exception) {
                }
                // The field is cleared, so later exoPlayer?. calls in the activity are skipped.
                activity.exoPlayer = null
                activity.useVlc = true
                val dm = android.util.DisplayMetrics()
                activity.windowManager.defaultDisplay.getMetrics(dm)
                activity.setupVlc(dm)
                activity.playUrl(url)
                // The progress updater is posted again so the time display keeps moving under VLC.
                activity.uiHandler.post(activity.progressUpdater)
                return
            }
        }
        activity.binding.errorView.visibility = View.VISIBLE
    }

    override fun onTracksChanged(tracks: Tracks) {
        super.onTracksChanged(tracks)
        // This looks at the group length, while the counts below use the media track group length.
        val hasText = tracks.groups.any { it.type == C.TRACK_TYPE_TEXT && it.length > 0 }
        activity.binding.subtitleView.visibility = if (hasText) View.VISIBLE else View.GONE
        activity.binding.subtitleTrackLayout.visibility = View.VISIBLE
        activity.binding.audioTrackLayout.visibility = View.VISIBLE
        val textTracks = tracks.groups.count { it.type == C.TRACK_TYPE_TEXT && it.mediaTrackGroup.length > 0 }
        val audioTracks = tracks.groups.count { it.type == C.TRACK_TYPE_AUDIO && it.mediaTrackGroup.length > 0 }
        // With more than one subtitle or audio track, the buttons are fully opaque. Otherwise they
        // stay visible but dimmed to alpha 0.1.
        if (textTracks > 1 || audioTracks > 1) {
            activity.viewModel.trackButtonsVisibility = View.VISIBLE
            activity.binding.subtitleTrackLayout.alpha = 1f
            activity.binding.audioTrackLayout.alpha = 1f
        } else {
            activity.binding.subtitleTrackLayout.apply { visibility = View.VISIBLE; alpha = 0.1f }
            activity.binding.audioTrackLayout.apply { visibility = View.VISIBLE; alpha = 0.1f }
        }
    }

    override fun onVideoSizeChanged(size: VideoSize) {
        val h = size.height
        // The height alone picks the label: 2160 gives UHD, 1080 gives FHD, 720 gives HD and 480
        // gives SD.
        val res = when {
            h >= 1600 -> "UHD"
            h >= 721 -> "FHD"
            h >= 600 -> "HD"
            h > 0 -> "SD"
            else -> null
        }
        // A height of zero or less leaves the label as it was.
        if (res != null) {
            activity.binding.tvQuality.text = res
            activity.binding.tvQuality.visibility = View.VISIBLE
        }
    }
}
