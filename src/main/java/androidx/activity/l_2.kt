/*
 * Runs one of several deferred actions chosen by a case number: run casts the target j to the type
 * of branch i and acts on it. Some branches only forward to static helpers of media and Room
 * classes. The emoji branch fetches a font and builds a repository from it, then hands either the
 * result or the error to j.h under the j.d lock and calls j.b() either way. The screen branches
 * rebuild the EPG program list for a chosen day, prefetch guide EPG as the channel selection nears
 * the end of loaded rows, move focus to a row title, or hide the player overlay.
 */
package androidx.activity

import android.os.Trace
import android.view.View
import androidx.appcompat.widget.f1
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.room.AutoCloser
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.RoomTrackingLiveData
import com.google.android.material.textfield.TextInputLayout
import com.tv.qsmart.screen.epg.EpgDataDialog
import com.tv.qsmart.screen.guide.GuideTv
import com.tv.qsmart.screen.live.Live
import com.tv.qsmart.screen.movie_player.MoviePlayerActivity
import ui.epg.EpgNowPlayingAdapter
import ui.epg.EpgTimeAdapter
import app.movies.adapter.StreamPagingAdapter
import kotlin.math.max

class l_2(@JvmField val j: Any, @JvmField val i: Int) : Runnable {
    override fun run() {
        when (i) {
            0 -> {
                m_2.b(j as m_2)
            }

            1 -> {
                (j as f1)?.let { popup ->
                    popup.a()
                }
            }

            2 -> {
                j as androidx.emoji2.text.l_2.b_2
                // If j.h is null under the lock, the run returns before any fetch happens.
                synchronized(j.d) {
                    j.h ?: return
                }
                try {
                    val result = j.d()
                    val resultCode = result.e
                    // A result code of 2 only takes and releases the lock; like any other nonzero
                    // code, it then throws, so it also ends in the failure path.
                    if (resultCode == 2) synchronized(j.d) {}
                    if (resultCode != 0) throw RuntimeException("fetchFonts result is not OK. ($resultCode)")

                    // The two trace sections are nested, and each is closed in its own finally, so
                    // they stay balanced even when building the typeface or the repository throws.
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                    val repo = try {
                        val typeface = e0.e.a.b(j.a, arrayOf(result), 0)

                        val buffer = e0.m_2.e(j.a, result.a)
                        // A null buffer or typeface becomes an exception, so it is reported
                        // through j.h.a like any other failure.
                        if (buffer == null || typeface == null) throw RuntimeException("Unable to open file.")

                        Trace.beginSection("EmojiCompat.MetadataRepo.create")
                        try {
                            androidx.emoji2.text.n_2(typeface, androidx.emoji2.text.m_2.a(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    synchronized(j.d) {
                        // h is read again under the lock, so if it is null by now, the built
                        // repository is dropped without notice.
                        j.h?.b(repo)
                    }
                    // j.b() is called on both the success and the failure path, after every fetch
                    // that got past the first check.
                    j.b()
                } catch (t: Throwable) {
                    synchronized(j.d) {
                        j.h?.a(t)
                    }
                    j.b()
                }
            }

            3 -> {
                DefaultAnalyticsCollector.k(j as DefaultAnalyticsCollector)
            }

            4 -> {
                DownloadHelper.a(j as DownloadHelper)
            }

            5 -> {
                SphericalGLSurfaceView.a(j as SphericalGLSurfaceView)
            }

            6 -> {
                AutoCloser.a(j as AutoCloser)
            }

            7 -> {
                MultiInstanceInvalidationClient.a(j as MultiInstanceInvalidationClient)
            }

            8 -> {
                RoomTrackingLiveData.b(j as RoomTrackingLiveData)
            }

            9 -> {
                (j as TextInputLayout)?.let { l ->
                    l.l.requestLayout()
                }
            }

            10 -> {
                (j as com.google.android.material.timepicker.c_2)?.let { clockHandView ->
                    clockHandView.i()
                }
            }

            11 -> {
                (j as EpgDataDialog)?.let { dialog ->
                    dialog.alertdialogEpgBinding.leftList.adapter?.let { adapter ->
                        adapter as EpgTimeAdapter
                        adapter.items[adapter.selectedPosition].let { item ->
                            // an empty archive day is fetched instead of being shown
                            if (item.listOfEpgData.isEmpty() && dialog.useEpgChannelId && dialog.epgChannelId != null) {
                                // The right list is cleared so the previous program list is not
                                // left on screen while this date's data loads; return@let then
                                // skips building an adapter from the empty list.
                                dialog.alertdialogEpgBinding.rightList.adapter = null
                                // The !! asserts that playList is set; epgChannelId was already
                                // checked against null in the condition above.
                                dialog.viewModel?.loadPortalEpgForDate(dialog.playList!!, dialog.epgChannelId!!, adapter.selectedPosition)
                                return@let
                            }
                            // Otherwise a new adapter starts with the first program selected and
                            // the list scrolled to the top.
                            dialog.alertdialogEpgBinding.rightList.adapter = EpgNowPlayingAdapter(item.listOfEpgData, dialog.useEpgChannelId)
                            dialog.alertdialogEpgBinding.rightList.adapter.let { adapter2 ->
                                adapter2 as EpgNowPlayingAdapter
                                adapter2.selectedPosition = 0

                                adapter2.notifyDataSetChanged()
                                dialog.scrollToPosition(0)
                            }
                        }
                    }
                }
                // Unit makes the branch's value Unit no matter what the let chain returned.
                Unit
            }

            12 -> {
                (j as GuideTv)?.let { fragment ->
                    fragment.playList?.let { p ->
                        val livestreams = fragment.streams
                        // getOrNull turns an out-of-range selectedChanIndex into a no-op instead
                        // of an exception.
                        livestreams.getOrNull(fragment.selectedChanIndex)?.let { item ->
                            fragment.viewModel.ensureEpg(fragment.requireContext(), p, fragment.portalMode, item)

                            // load further rows once the selection nears the end of the loaded ones
                            if (fragment.maxLoadedIndex < fragment.streams.size && (fragment.selectedChanIndex + fragment.smallBatchSize) >= fragment.maxLoadedIndex)
                                // Example: with 100 streams, maxLoadedIndex 40, smallBatchSize 10
                                // and a selection of 32, the check 42 ≥ 40 holds, so prefetchEpg
                                // gets max(40, 30) = 40; with a selection of 50 it gets max(40,
                                // 48) = 48. Once maxLoadedIndex reaches streams.size, no prefetch
                                // starts.
                                fragment.prefetchEpg(
                                    max(
                                        fragment.maxLoadedIndex,
                                        fragment.selectedChanIndex - 2
                                    )
                                )
                        }
                    }
                }
                Unit
            }

            13 -> {
                (j as Live).let { live ->
                    live.refreshChannels()
                }
            }

            14 -> {
                (j as StreamPagingAdapter.PagingViewHolder)?.let { bindingHolder ->
                    bindingHolder.binding.title.requestFocus()
                    // Focus and the selected state are both put on the title view of this row.
                    bindingHolder.binding.title.isSelected = true
                }
            }

            else -> {
                (j as MoviePlayerActivity).let { moviePlayerActivity ->
                    moviePlayerActivity.binding.overlay.visibility = View.GONE
                }
            }
        }
    }
}
