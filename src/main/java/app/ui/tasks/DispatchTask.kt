/*
 * Runs one deferred action chosen by an integer code, casting the two stored objects to the types
 * that action needs. Codes 1 to 5 pass the pair unchanged to static calls on Media3 and Room
 * classes. Code 6 reveals an EPG item's description, 7 starts libVLC playback in the full-screen
 * activity, 8 loads that activity's EPG and 9 relaunches from settings. Every other code shows a
 * bitmap on the VPN screen. A pair that does not match its code's expected types fails with a
 * ClassCastException inside run.
 */
package app.ui.tasks

import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioTrack
import android.net.Uri
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.View

import androidx.media3.common.util.ConditionVariable
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.video.VideoRendererEventListener
import androidx.room.TransactionExecutor

import app.fullvideo.PlaybackCheckTask

import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.screen.fullvideo.FullScreenVideoActivity
import com.tv.qsmart.screen.setting.SettingFragment
import com.tv.qsmart.screen.vpn.VpnSwitchActivity

import ui.epg.EpgNowPlayingAdapter

import logging.AppLogger

/**
 * Runnable that performs one of several deferred actions, selected by [kind],
 * on the two objects it was created with.
 */
class DispatchTask ( val first: Any?, val kind: Int, val second: Any?) : Runnable {
    override fun run() {

        // Each branch casts first and second separately, so the argument order at construction
        // must match the branch; the fallback branch expects the bitmap first and the activity
        // second.
        when (kind) {
            1 -> AudioRendererEventListener.EventDispatcher.f(
                first as AudioRendererEventListener.EventDispatcher,
                second as DecoderCounters
            )

            2 -> DefaultAudioSink.a(first as AudioTrack, second as ConditionVariable)
            3 -> DrmSessionEventListener.EventDispatcher.e(
                first as DrmSessionEventListener.EventDispatcher,
                second as DrmSessionEventListener
            )
            4 -> VideoRendererEventListener.EventDispatcher.i(
                first as VideoRendererEventListener.EventDispatcher,
                second as DecoderCounters
            )
            5 -> TransactionExecutor.a(first as Runnable, second as TransactionExecutor)
            6 -> {
                val holder = first as EpgNowPlayingAdapter.NowPlayingViewHolder
                val adapter = second as EpgNowPlayingAdapter
                // The check happens when the task runs. If the holder has been rebound to another
                // row or the selection has moved, the description stays hidden.
                if (holder.bindingAdapterPosition == adapter.selectedPosition) {
                    val autoTransition = AutoTransition()
                    // The 250 ms transition must begin before the visibility change so it captures
                    // both the old and the new layout.
                    autoTransition.setDuration(250)
                    TransitionManager.beginDelayedTransition(holder.binding.root, autoTransition)
                    holder.binding.descriptionTxt.visibility = View.VISIBLE
                }
            }
            7 -> {
                val activity = first as FullScreenVideoActivity
                val playUrl = second as String
                try {
                    // Replaces the activity's player reference with a new libVLC player built on
                    // the activity's shared instance.
                    activity.vlcPlayer =
                        org.videolan.libvlc.MediaPlayer(activity.vlc)


                    activity.vlcPlayer?.setEventListener(activity.vlcEventListener)
                    // The video output is sized to the full display, then bound to the player
                    // view; attachViews comes after both the size and the view are set.
                    val dm = DisplayMetrics()
                    activity.windowManager.defaultDisplay.getMetrics(dm)
                    val vlcOut = activity.vlcPlayer?.getVLCVout()
                    vlcOut?.setWindowSize(dm.widthPixels, dm.heightPixels)
                    vlcOut?.setVideoView(activity.binding.playerView)
                    vlcOut?.attachViews()

                    val media = org.videolan.libvlc.Media(
                        activity.vlc,
                        Uri.parse(playUrl)
                    )
                    // These options apply only to this media item: 800 ms network caching, zero
                    // caching for file, live and disc input, HTTP reconnect, RTSP over TCP and no
                    // title overlay.
                    media.addOption(":http-user-agent=Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG254")
                    media.addOption(":http-reconnect")
                    media.addOption(":http-forward-cookies")
                    media.addOption(":access=http")
                    media.addOption(":network-caching=800")
                    media.addOption(":file-caching=0")
                    media.addOption(":live-caching=0")
                    media.addOption(":disc-caching=0")
                    media.addOption(":rtsp-tcp")
                    media.addOption(":no-video-title-show")
                    media.addOption(":clock-jitter=0")
                    media.addOption(":clock-synchro=0")
                    activity.vlcPlayer?.setMedia(media)
                    // setMedia keeps its own libVLC reference, so the local handle is released
                    // right away.
                    media.release()

                    activity.vlcPlayer?.play()

                    // After 3000 ms, PlaybackCheckTask runs on the main handler with this
                    // activity.
                    activity.mainHandler.postDelayed(PlaybackCheckTask(activity), 3000)
                } catch (e: Exception) {
                    AppLogger.logger
                    Log.e("DispatchTask", "Failed to start playback", e)
                }
            }
            8 -> {
                FullScreenVideoActivity.loadEpgForStream(
                    first as FullScreenVideoActivity,
                    second as LiveStream
                )
            }
            9 -> {
              val fragment=  first as SettingFragment
                val intent = second as Intent
                fragment.startActivity(intent)
                fragment.activity?.finish()
                // Ends the whole process with status 0 right after requesting the new activity, so
                // all in-memory state is dropped.
                Runtime.getRuntime().exit(0)
            }
            else -> {
                // Reached for any kind outside 1 to 9; a null bitmap leaves the image as it was.
                val bitmap = first as Bitmap?
                val activity = second as VpnSwitchActivity
                if (bitmap != null) {
                    activity.ui.image.setImageBitmap(bitmap)
                    // The background is cleared only after a bitmap has been set, so only the
                    // bitmap remains visible.
                    activity.ui.image.background = null
                }
            }
        }
    }
}
