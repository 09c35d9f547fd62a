/*
 * Drives a TV program-guide screen. LiveData from GuideTvViewModel delivers categories, the
 * channels of the selected category, EPG refresh signals and favorite ids, and each observer
 * copies its data into fields before redrawing through refreshGuide and the adapters. The first
 * non-empty channel list also starts a one-time preview of its first channel. When that preview
 * fails in portal mode, onPreviewPlaybackError resolves a fresh stream link and swaps it into the
 * player. setupLists has to run before observeViewModel, because the observers call
 * notifyDataSetChanged on lateinit adapters that only setupLists assigns.
 */
package com.tv.qsmart.screen.guide

import android.content.Context
import android.net.Uri
import android.util.DisplayMetrics
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.screen.live.PortalLinkResolver
import databinding.GuideTvBinding
import kotlinx.coroutines.launch

class GuideTv : Fragment() {

    private val viewModel: GuideTvViewModel by viewModels()
    /**
     * Read by GuideTvRunnable and by the EPG observer, so it has to be assigned before either of
     * them runs.
     */
    lateinit var binding: GuideTvBinding

    // ---- Portal data ----
    private var categories: List<LiveCategory> = emptyList()
    private var streams: List<LiveStream> = emptyList()

    // Category whose channels are currently loaded, -1 when none.
    private var lastLoadedCatIndex = -1
    /**
     * playList, portalMode, previewStream, previewPaused and fsInfoVisible are public because
     * GuideTvRunnable reads or writes them.
     */
    var playList: PlayList? = null
    var portalMode = false
    private var loading = true

    // ---- Channel list state ----
    private var selectedCatIndex = 1

    // ---- EPG / schedule row ----
    // Focused area, e.g. "cat" or "epg".
    private var section = "cat"
    private var selectedChanIndex = 0
    private var selectedProgIndex = 0
    /**
     * While true, EPG refreshes leave focusedProgramIndex where it is instead of resetting it to
     * binding.epgGrid.currentProgramIndex.
     */
    private var programSelectedByUser = false
    private var focusedProgramIndex = 0

    // ---- Live preview / fullscreen ----
    var previewStream: LiveStream? = null
    // Set once a portal link has been re-resolved for the failing preview.
    var previewPaused = false
    /**
     * Makes sure only the first non-empty channel list of this fragment instance calls
     * startPreview; later category loads never do.
     */
    private var firstPreviewStarted = false

    // ---- UI refs ----
    private lateinit var catAdapter: RecyclerView.Adapter<*>
    private lateinit var fsCatAdapter: RecyclerView.Adapter<*>
    private lateinit var fsChanAdapter: RecyclerView.Adapter<*>

    // ---- Fullscreen state ----
    private var fsMode = "off"
    var fsInfoVisible = false

    // ---- Favorites ----
    private var favoriteIds: Set<String> = emptySet()

    // ---- Playing EPG cache ----
    private var playingChannelId: String? = null

    /** Scrolls the target item to the middle of the list. */
    class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Returns milliseconds per pixel. At densityDpi 320, a 640 px scroll takes 2 ms.
            return 1f / displayMetrics.densityDpi
        }

        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            // Returns the offset that puts the view's center on the box's center. For a box of
            // 0..1000 and a view of 800..900, this gives 500 - 850 = -350.
            return (boxEnd - boxStart) / 2 + boxStart - ((viewEnd - viewStart) / 2 + viewStart)
        }

        /**
         * With SNAP_TO_ANY, calculateDtToFit's centering result is used whichever direction the
         * scroll goes.
         */
        override fun getVerticalSnapPreference(): Int = SNAP_TO_ANY
    }

    // ------------------------------------------------------------------
    // Setup
    // ------------------------------------------------------------------

    private fun setupLists() {
        // The main category list marks its selection only while it has focus; the fullscreen one always does.
        catAdapter = CategoryAdapter { section == "cat" }
        fsCatAdapter = CategoryAdapter { true }
        fsChanAdapter = ChannelAdapter()
    }

    private fun observeViewModel() {
        viewModel.categories.observe(viewLifecycleOwner) { cats ->
            categories = cats
            catAdapter.notifyDataSetChanged()
            fsCatAdapter.notifyDataSetChanged()
            if (cats.isNotEmpty()) {
                // Prefers the second category when there is more than one. With 3 categories,
                // index 1 is selected; with exactly 1, index 0.
                selectCategory(if (cats.size > 1) 1 else 0, true, false)
            } else {
                // With no categories, no channel load follows, so loading is cleared here to let
                // the guide redraw as empty.
                loading = false
                refreshGuide(false)
            }
        }

        viewModel.channels.observe(viewLifecycleOwner) { (_, list) ->
            streams = list
            loading = false
            // An empty result records no loaded category, so the next selection cannot be mistaken
            // for one that is already loaded.
            lastLoadedCatIndex = if (list.isNotEmpty()) selectedCatIndex else -1
            selectedChanIndex = 0
            selectedProgIndex = 0
            fsChanAdapter.notifyDataSetChanged()
            if (list.isNotEmpty()) {
                scrollChannelsTo(0)
                focusChannel(0, false)
                if (!firstPreviewStarted) {
                    firstPreviewStarted = true
                    startPreview(list[0])
                }
            } else {
                refreshGuide(false)
                updateProgramInfo()
            }
        }

        viewModel.epgUpdates.observe(viewLifecycleOwner) {
            val streamId = streams.getOrNull(selectedChanIndex)?.stream_id
            val hasEpg = streamId != null && viewModel.epgCache.containsKey(streamId)
            // The focus is moved only when the user has not picked a program, the cache holds this
            // channel's EPG, and focus is outside the EPG row.
            if (!programSelectedByUser && hasEpg && section != "epg") {
                focusedProgramIndex = binding.epgGrid.currentProgramIndex(streams.getOrNull(selectedChanIndex))
            }
            refreshGuide(false)
            updateProgramInfo()
            if (fsMode != "off") {
                fsChanAdapter.notifyDataSetChanged()
            }
        }

        viewModel.favoriteIds.observe(viewLifecycleOwner) { set ->
            favoriteIds = set
            refreshGuide(false)
            if (fsMode != "off") {
                fsChanAdapter.notifyDataSetChanged()
            }
        }
    }

    // ------------------------------------------------------------------
    // Preview
    // ------------------------------------------------------------------

    /** Re-resolves the portal link of the failing preview and plays it if the channel is still the same. */
    fun onPreviewPlaybackError(list: PlayList, cmd: String, streamId: String?) {
        viewLifecycleOwner.lifecycleScope.launch {
            // A thrown exception is turned into null, so it takes the same path as an empty link.
            val link = try {
                viewModel.portalRepository.resolveStreamLink(requireContext(), list, cmd)
            } catch (e: Exception) {
                null
            }
            // The coroutine suspends while resolving. If the user switched channels in the
            // meantime, the stale link is dropped.
            if (playingChannelId != streamId) return@launch
            if (link.isNullOrEmpty()) {
                updateFullscreenUi(true)
            } else {
                val player = requirePlayer()
                // Unescapes JSON-style slashes, so "a\/b" becomes "a/b".
                val cleanLink = link.replace("\\/", "/")
                // Falls back to the unescaped link when PortalLinkResolver.resolve returns null.
                val url = PortalLinkResolver.resolve(cleanLink) ?: cleanLink
                try {
                    player.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
                    player.prepare()
                    player.playWhenReady = true
                } catch (e: Exception) {
                    e.message
                }
            }
        }
    }
}
