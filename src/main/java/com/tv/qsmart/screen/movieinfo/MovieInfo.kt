/*
 * Runs a TV movie detail screen that is driven by the D-pad. It shows a horizontal row of streams
 * (rv), optional trailer, media and cast rows, and a button area with watch (browser), start over
 * and favourite. Data comes from the intent and StreamHolder into the view model, and LiveData
 * observers rebuild the stream adapter, update the playback state and highlight the buttons.
 * dispatchKeyEvent moves focus between the rows by hand, top to bottom: buttons, trailers, media,
 * cast, then the stream row. In that scheme selectedTab 0 means the button area, 1 means the
 * stream row, and pageNumber indexes the highlighted button. scrollToView animates the vertical
 * NestedScrollView, scrollToPosition nudges a horizontal list so its item sits fully inside the
 * padding, and pendingFocusId carries trailer focus across a trip to an external viewer.
 */
package com.tv.qsmart.screen.movieinfo

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.tv.qsmart.R
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.repository.NetworkService
import com.tv.qsmart.screen.movie_player.MoviePlayerActivity
import com.tv.qsmart.util.ApiEndpoint
import com.tv.qsmart.util.Endpoints
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import app.di.HiltMovieInfoBase
import app.movieinfo.callbacks.MovieInfoTask
import app.movieinfo.callbacks.MovieStreamCallback
import app.movieinfo.callbacks.Selectable
import app.binding.MovieInfoBinding
import app.session.SessionPlayList
import shared.StreamHolder
import app.movies.MovieListener

/**
 * Hilt injects sessionPlayList during super.onCreate, so onCreate reads it only after that call.
 */
@AndroidEntryPoint
class MovieInfo : HiltMovieInfoBase() {

    /**
     * The view model is scoped to this activity through viewModels(), so its LiveData and
     * currentPage outlive configuration changes.
     */
    val viewModel: MovieInfoViewModel by viewModels()

    /**
     * All delayed work here, the navigation reset and the scroll check, is posted on the main
     * looper and runs on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * A value of -1 tells openPlayer to use the adapter's selectedPosition instead. onCreate sets
     * it from the intent (or 0), and playSelectedStream resets it to -1.
     */
    private var selectedIndex: Int = -1

    @Inject
    lateinit var sessionPlayList: SessionPlayList

    lateinit var binding: MovieInfoBinding
    /**
     * The stream whose details are shown. The movieStreams observer replaces it with the list's
     * entry that has the same stream_id.
     */
    var stream: MovieStream? = null
    private var playList: PlayList? = null
    private var streamId: Int? = null
    /**
     * Used only to compute the remaining-time text in updatePlaybackState. At 0 the text is
     * cleared.
     */
    var durationSeconds: Long = 0

    var items: List<MediaAdapter.Media2> = emptyList()

    /**
     * Ends the fast-navigation window that dispatchKeyEvent opens on each LEFT or RIGHT press.
     */
    private val resetNavigationRunnable = Runnable { isNavigating = false }

    /**
     * Set just before a trailer is opened externally, and read and cleared once in onResume to put
     * focus back on the same trailer.
     */
    private var pendingFocusId: Int? = null
    private var pendingScrollPosition = 0
    /**
     * Picks the trailer opened on OK. An index outside the trailer list makes getOrNull return
     * null, so nothing opens.
     */
    var selectedTrailerIndex = 0

    /**
     * The OkHttpClient is built only on the first access to httpClient.value.
     */
    val httpClient = lazy {
        OkHttpClient()
    }
    val baseUrl: String = Endpoints.local("https://media-api.example:8080/v1/tmdb")
    var loadJob: Job? = null
    /**
     * While true, setAnimatedText and the stream row's reveal animation skip their animations, so
     * repeated LEFT and RIGHT presses update the text instantly.
     */
    var isNavigating = false
    private var lastQuery: String? = null


    /**
     * Every ACTION_DOWN first updates isNavigating, and only down events with a focused view are
     * routed further. Returning true consumes the key, so the framework's own focus search does
     * not move focus a second time.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                isNavigating = true
                // Removing the pending reset before posting it again extends the window on each
                // press. Presses at 0 ms and 300 ms clear isNavigating at 800 ms, not at 500 ms.
                handler.removeCallbacks(resetNavigationRunnable)
                handler.postDelayed(resetNavigationRunnable, 500L)
            } else if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP || event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                isNavigating = false
            }
        }
        // Key-up events, and any key pressed while nothing has focus, get the default handling.
        if (event.action != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event)
        val focused = currentFocus ?: return super.dispatchKeyEvent(event)

        // 1. Handle Horizontal/Selectable Items
        if ((hasAncestorWithId(R.id.rv, focused) || hasAncestorWithId(R.id.rv_media, focused) ||
                hasAncestorWithId(R.id.rv_trailers, focused) || hasAncestorWithId(R.id.rv_cast, focused)) &&
            (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
        ) {
            // The stream row moves the adapter's selection instead of Android focus, clamped to
            // the list. With 5 items and item 4 selected, RIGHT gives a target of 5, which is
            // clamped to 4, so nothing changes.
            when {
                hasAncestorWithId(R.id.rv, focused) -> {
                    val dir = if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) -1 else 1
                    val rv = binding.rv; val adapter = rv.adapter as? MovieListener
                    if (adapter != null && adapter.itemCount > 0) {
                        val target = (adapter.selectedPosition + dir).coerceIn(0, adapter.itemCount - 1)
                        if (target != adapter.selectedPosition) {
                            adapter.updateSelection(target)
                            // stopScroll cancels a smooth scroll still running from an earlier
                            // press so it cannot carry the list past the new target.
                            rv.stopScroll()

                            // Jump the list to the new item right away
                            rv.scrollToPosition(target)
                            // Posted so the edge correction measures the item after the jump has
                            // been laid out.
                            rv.post { scrollToPosition(target, rv) }

                            // The check is rescheduled on every press, so it runs once, 350 ms
                            // after the last press, to settle the row on the final selection.
                            handler.removeCallbacks(scrollCheckRunnable)
                            handler.postDelayed(scrollCheckRunnable, 350L)
                        }
                    }
                }
                else -> {
                    // Any focused row other than trailers and media is taken to be the cast row,
                    // because the enclosing check has already limited the ancestors to these four
                    // lists.
                    val rv = when {
                        hasAncestorWithId(R.id.rv_media, focused) -> binding.rvMedia
                        hasAncestorWithId(R.id.rv_trailers, focused) -> binding.rvTrailers
                        else -> binding.rvCast
                    }
                    val adapter = rv.adapter as? Selectable
                    if (adapter != null) {
                        val dir = if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) -1 else 1
                        // The adapter moves its own selection. The position is read back
                        // afterwards and scrolled into view after the next layout.
                        adapter.moveSelection(dir, rv)
                        val focusedPos = adapter.getSelectedPosition()
                        rv.post { scrollToPosition(focusedPos, rv) }
                    }
                }
            }
            return true
        }

        // 2. Handle OK/Enter
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER) {
            when {
                // OK on the stream row loads that stream's details through playSelectedStream, not
                // the player. It then resets the page to the top, lowers selectedTab by one (1
                // becomes 0, and its observer highlights the row and scrolls to the browser) and
                // hands focus to the browser button.
                hasAncestorWithId(R.id.rv, focused) -> {
                    handler.removeCallbacks(scrollCheckRunnable)
                    playSelectedStream()

                    binding.nestedScrollView.scrollTo(0, 0)
                    val current = viewModel.selectedTab.value ?: 0
                    if (current > 0) viewModel.selectedTab.postValue(current - 1)
                    binding.rv.clearFocus()
                    // Posted so the focus request runs after clearFocus has finished processing in
                    // the current event.
                    binding.browser.post { binding.browser.requestFocus() }
                    return true
                }
                // The site name is compared in lowercase. Only YouTube and Vimeo trailers produce
                // a URL, and any other site consumes the key without doing anything.
                hasAncestorWithId(R.id.rv_trailers, focused) -> {
                    val adapter = binding.rvTrailers.adapter as? TrailerAdapter
                    adapter?.items?.getOrNull(selectedTrailerIndex)?.let { trailer ->
                        val url = when (trailer.site.lowercase()) {
                            "youtube" -> "https://www.youtube.com/watch?v=${trailer.key}"
                            "vimeo" -> "https://vimeo.com/${trailer.key}"
                            else -> null
                        }
                        if (url != null) {
                            // The row and position are stored before leaving so onResume can
                            // restore focus when the viewer returns.
                            pendingFocusId = R.id.rv_trailers
                            pendingScrollPosition = selectedTrailerIndex
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        }
                    }
                    return true
                }
                hasAncestorWithId(R.id.favourite, focused) -> {
                    // performClick runs the same listener set in onCreate, so the remote's OK and
                    // a direct click toggle the favourite the same way.
                    binding.btnFavourite.performClick();
                    return true
                }
                hasAncestorWithId(R.id.btn_start_over, focused) -> {
                    binding.btnStartOver.performClick();
                    return true
                }
                // OK on the watch button opens the player without the from_start flag.
                binding.browser.hasFocus() -> {
                    openPlayer(false);
                    return true
                }
            }
        }

        // 3. Vertical DOWN logic
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            when {
                // DOWN from the button area goes to the first visible section in the order
                // trailers, media, cast. When none of them is visible it goes straight to the
                // stream row.
                binding.browser.hasFocus() || hasAncestorWithId(R.id.favourite, focused) || hasAncestorWithId(R.id.btn_start_over, focused) -> {
                    when {
                        binding.sectionTrailers.visibility == View.VISIBLE -> updateSectionAndScroll(binding.rvTrailers)
                        binding.sectionMedia.visibility == View.VISIBLE -> updateSectionAndScroll(binding.rvMedia)
                        binding.sectionCast.visibility == View.VISIBLE -> updateSectionAndScroll(binding.rvCast)
                        else -> {
                            // postValue delivers the tab change later, so the focus move is posted
                            // to run after that change.
                            viewModel.selectedTab.postValue(1)
                            handler.post { focusSelectedItem() }
                        }
                    }
                    return true
                }
                // From trailers, DOWN skips any hidden section: media if visible, otherwise cast,
                // otherwise the stream row.
                hasAncestorWithId(R.id.rv_trailers, focused) -> {
                    when {
                        binding.sectionMedia.visibility == View.VISIBLE -> updateSectionAndScroll(binding.rvMedia)
                        binding.sectionCast.visibility == View.VISIBLE -> updateSectionAndScroll(binding.rvCast)
                        else -> {
                            viewModel.selectedTab.postValue(1)
                            handler.post {
                                scrollToView(binding.rv, null)
                            }
                        }
                    }
                    return true
                }
                hasAncestorWithId(R.id.rv_media, focused) -> {
                    if (binding.sectionCast.visibility == View.VISIBLE) {
                        updateSectionAndScroll(binding.rvCast)
                    } else {
                        viewModel.selectedTab.postValue(1)
                        handler.post { scrollToView(binding.rv, null) }
                    }
                    return true
                }
                hasAncestorWithId(R.id.rv_cast, focused) -> {
                    viewModel.selectedTab.postValue(1)
                    handler.post { scrollToView(binding.rv, null) }
                    return true
                }
                // The stream row is the bottom row, so DOWN there is consumed to keep focus from
                // leaving it.
                hasAncestorWithId(R.id.rv, focused) -> return true
            }
        }

        // 4. Vertical UP logic
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            when {
                // UP walks the same order in reverse: cast, media, trailers, and finally the
                // button area. Hidden sections are skipped.
                hasAncestorWithId(R.id.rv, focused) -> {
                    when {
                        binding.sectionCast.visibility == View.VISIBLE -> updateSectionAndScroll(binding.rvCast)
                        binding.sectionMedia.visibility == View.VISIBLE -> updateSectionAndScroll(binding.rvMedia)
                        binding.sectionTrailers.visibility == View.VISIBLE -> updateSectionAndScroll(binding.rvTrailers)
                        else -> {
                            viewModel.selectedTab.postValue(0)
                            // Unlike the DOWN paths, the browser is scrolled to at once instead of
                            // through a posted call.
                            scrollToView(binding.browser, null)
                        }
                    }
                    return true
                }
                hasAncestorWithId(R.id.rv_cast, focused) -> {
                    when {
                        binding.sectionMedia.visibility == View.VISIBLE -> updateSectionAndScroll(binding.rvMedia)
                        binding.sectionTrailers.visibility == View.VISIBLE -> updateSectionAndScroll(binding.rvTrailers)
                        else -> {
                            viewModel.selectedTab.postValue(0)
                            scrollToView(binding.browser, null)

                        }
                    }
                    return true
                }
                hasAncestorWithId(R.id.rv_media, focused) -> {
                    if (binding.sectionTrailers.visibility == View.VISIBLE) {
                        updateSectionAndScroll(binding.rvTrailers)
                    } else {
                        viewModel.selectedTab.postValue(0)
                        scrollToView(binding.browser, null)
                    }
                    return true
                }
                hasAncestorWithId(R.id.rv_trailers, focused) -> {
                    viewModel.selectedTab.postValue(0)
                    scrollToView(binding.browser, null)
                    return true
                }
            }
        }

        // 5. Move between the action buttons
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Outside the rows, LEFT and RIGHT step pageNumber while the button area is active,
            // clamped to the range 0 to viewModel.currentPage. With the start-over button shown,
            // currentPage is 2, so the pages are browser 0, start over 1 and favourite 2. The
            // event still reaches the default handling afterwards.
            if (viewModel.selectedTab.value == 0) {
                val current = viewModel.pageNumber.value
                if (current != null && current > 0) viewModel.pageNumber.postValue(current - 1)
            }
        }
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (viewModel.selectedTab.value == 0) {
                val current = viewModel.pageNumber.value
                if (current != null && current < viewModel.currentPage) viewModel.pageNumber.postValue(current + 1)
            }
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * Focuses currentView and animates the vertical scroll view. When recyclerView (a section
     * container) is given, that section's top is aligned near the top of the viewport. Otherwise
     * the view is kept inside the viewport with 40 px of padding.
     */
    fun scrollToView(currentView: View, recyclerView: View?) {
        // A view that already holds focus causes no scroll at all.
        if (currentView.hasFocus()) return // already focused

        val scrollView = binding.nestedScrollView
        // The start position is read before requestFocus, so the animation begins from the offset
        // the user saw before the focus change.
        val startScrollY = scrollView.scrollY

        currentView.requestFocus()
        val lastTargetScrollY: Int

        if (recyclerView != null){
            val rect = Rect()
            recyclerView.getDrawingRect(rect)
            // The rect is mapped into binding.scrolling coordinates, and its top is then compared
            // with scrollY and used as a scroll offset.
            binding.scrolling.offsetDescendantRectToMyCoords(recyclerView, rect)

            // The section lands 4 px below the viewport top. A section top of 1204 gives 1200, and
            // a top of 2 is clamped to 0.
            lastTargetScrollY = (rect.top-4).coerceAtLeast(0)
        }else {

            // Keep the focused view inside the visible area with padding
            val padding = 40   // controls extra top/bottom padding
            val rect = Rect()
            currentView.getDrawingRect(rect)
            binding.scrolling.offsetDescendantRectToMyCoords(currentView, rect)

            val scrollViewHeight = scrollView.height
            val viewTop = rect.top
            val viewBottom = rect.bottom

            // Example with scrollY 500 and a height of 1000: a view spanning 480 to 700 is above
            // 540, giving a target of 440. A view spanning 1300 to 1500 is past 1460, giving 1500
            // - 1000 + 40 = 540. Anything in between leaves the offset unchanged.
            lastTargetScrollY = when {
                // Above visible area
                viewTop < startScrollY + padding -> {
                    (viewTop - padding).coerceAtLeast(0)
                }
                // Below visible area
                viewBottom > startScrollY + scrollViewHeight - padding -> {
                    viewBottom - scrollViewHeight + padding
                }
                // Already fully visible with padding inside bounds
                else -> {
                    startScrollY
                }
            }
        }

        // Posted so the animation starts after the layout triggered by the focus change. If the
        // target equals the captured start, nothing runs.
        scrollView.post {
            if (lastTargetScrollY == startScrollY) return@post   // no scroll needed

            // A 220 ms decelerating animation sets scrollY on each frame. onCreate disables the
            // scroll view's own smooth scrolling.
            ValueAnimator.ofInt(startScrollY, lastTargetScrollY).apply {
                duration = 220
                interpolator = DecelerateInterpolator()

                addUpdateListener {
                    scrollView.scrollTo(0, it.animatedValue as Int)
                }
                start()
            }
        }
    }

    /**
     * The selected position is read when the runnable runs, not when it was posted, so it always
     * scrolls to the latest selection.
     */
    private val scrollCheckRunnable = Runnable {
        (binding.rv.adapter as? MovieListener)?.let { scrollToPosition(it.selectedPosition, binding.rv) }
    }

    /**
     * Walks up the parent chain starting with start itself. It stops at the first parent that is
     * not a View, and a null start returns false.
     */
    fun hasAncestorWithId(viewId: Int, start: View?): Boolean {
        var v = start
        while (v != null) {
            if (v.id == viewId) return true
            v = v.parent as? View
        }
        return false
    }

    /**
     * Glide refuses loads for a destroyed activity, so late calls are dropped.
     */
    fun loadPoster(posterPath: String?, clear: Boolean) {
        if (isDestroyed || isFinishing) return // safely bail out
        // With clear set and no path, as playSelectedStream calls it, the backdrop is simply
        // blanked until new details arrive.
        if (clear) {
            // Cancel and clear previous load to avoid showing old image
            Glide.with(this).clear(binding.ivBack)
            binding.ivBack.setImageResource(android.R.color.transparent)
        }
        if (posterPath.isNullOrEmpty()) return

        // The new poster fades in over 500 ms.
        Glide.with(this)
            .load(posterPath)
            .transition(DrawableTransitionOptions.withCrossFade(500))
            .into(binding.ivBack)
    }
    /** As setupAdapters(), then fills the cast row and shows it when it has entries. */
    fun setupAdapters(cast: List<CastAdapter.Cast>) {
        // The media and trailer rows stay empty and hidden. Only the cast row gets data and may
        // become visible.
        setupAdapters()
        binding.rvCast.adapter = CastAdapter(cast)
        updateSectionVisibility(binding.sectionCast, binding.rvCast)
    }

    /**
     * Every row gets an empty adapter instead of none, so the itemCount checks in the navigation
     * code see 0 and skip these rows.
     */
    fun setupAdapters() {
        // Start with empty lists
        binding.rvMedia.adapter = MediaAdapter(emptyList())
        binding.rvCast.adapter = CastAdapter(emptyList())
        binding.rvTrailers.adapter = TrailerAdapter(emptyList())

        // Hidden until they have content
        binding.sectionMedia.visibility = View.GONE
        binding.sectionCast.visibility = View.GONE
        binding.sectionTrailers.visibility = View.GONE
    }

    // Shows a section only when its list has items
    fun updateSectionVisibility(section: LinearLayout, rv: RecyclerView) {
        // A missing adapter counts as an empty list and hides the section.
        section.visibility = if ((rv.adapter?.itemCount ?: 0) == 0) View.GONE else View.VISIBLE
    }

    fun postAdapterUpdate(rv: RecyclerView) {
        // The layout request is posted so it runs after the adapter swap has been processed.
        rv.post { rv.requestLayout() }
    }

    val focusRunnable = MovieInfoTask(this, 2)

    /** Backdrop URL of the focused media item, loaded by MovieInfoTask kind 2. */
    var pendingTitle: String? = null

    /**
     * An empty list returns without moving focus. The key handler still returns true, so focus
     * stays where it was.
     */
    private fun updateSectionAndScroll(rv: RecyclerView) {
        if ((rv.adapter?.itemCount ?: 0) == 0) return

        // 1. Identify the section container based on RecyclerView ID
        val section: LinearLayout? = when (rv.id) {
            R.id.rv -> binding.sectionWatch
            R.id.rv_media -> binding.sectionMedia
            R.id.rv_cast -> binding.sectionCast
            R.id.rv_trailers -> binding.sectionTrailers
            else -> null
        }

        // 2. Select item 0 (so the focus highlight moves)
        val adapter = rv.adapter
        // Selectable adapters clear their selection, while the stream row's adapter selects item
        // 0.
        if (adapter is Selectable) {
            adapter.clearSelection()
        } else if (adapter is MovieListener){
            adapter.updateSelection(0)
        }

        // The list is rewound to its first item before it is focused.
        rv.scrollToPosition(0)

        // 3. Wait for layout to be ready, then focus the list and bring its section into view
        rv.post { scrollToView(rv, section) }
    }

    // Scrolls the stream list to its selected item and gives it focus
    fun focusSelectedItem() {
        val rv = binding.rv
        val adapter = rv.adapter as? MovieListener
        if (adapter == null || adapter.itemCount == 0) return

        // A negative selectedPosition falls back to the first item.
        val index = adapter.selectedPosition.takeIf { it >= 0 } ?: 0

        rv.scrollToPosition(index)
        rv.post {
            // Focus is requested only when the holder for that index exists after the posted
            // layout. Otherwise focus stays unchanged.
            val holder = rv.findViewHolderForAdapterPosition(index)
            holder?.itemView?.let {
                rv.requestFocus() // Give focus back to RV
            }
        }
    }

    /**
     * Switches the screen to the selected stream without opening the player. It stores the stream,
     * blanks the backdrop, refreshes the favourite state and requests VOD info, whose answer
     * reaches movieInfoState through MovieStreamCallback.
     */
    fun playSelectedStream() {
        val adapter = binding.rv.adapter as? MovieListener ?: return
        val selected = adapter.selectedStream()
        streamId = selected.stream_id
        stream = selected
        // From here on, openPlayer follows the adapter's selection instead of the intent's index.
        selectedIndex = -1
        loadPoster(null, true)
        stream?.let {
            viewModel.checkFavoriteStatus(it.stream_id)
        }
        // With no current playlist, no details request is made.
        playList?.let { pl ->
            val url = ApiEndpoint.vodInfoUrl(pl, selected.stream_id)
            (viewModel.repository as NetworkService).getMovieInfo(url, MovieStreamCallback(viewModel))
        }
    }

    /**
     * progress is treated as a percentage. Example: progress 25 with 7200 s gives (1 - 0.25) *
     * 7200 = 5400 s, shown as "1h 30m remaining". currentPage becomes 2 when start over is shown
     * (three buttons) and 1 when it is hidden (two buttons).
     */
    fun updatePlaybackState() {
        val current = stream ?: return
        if (current.progress > 0f) {
            binding.tvWatchText.text = "Resume"
            binding.btnStartOver.visibility = View.VISIBLE
            binding.btnStartOver.background = ContextCompat.getDrawable(this, R.drawable.round_corner_series_info_gray)
            binding.resumeProgressLayout.visibility = View.VISIBLE
            // The bar gets the truncated percentage, so 42.9 becomes 42.
            binding.pbResume.progress = current.progress.toInt()
            if (durationSeconds > 0L) {
                // Progress is capped at 100 so the remaining time cannot go negative. 59 s or less
                // shows as 0m.
                val remaining = ((1 - current.progress.coerceAtMost(100f) / 100) * durationSeconds).toLong()
                val hours = remaining / 3600
                val minutes = remaining % 3600 / 60
                val remainingText = (if (hours > 0L) "${hours}h " else "") + "${minutes}m remaining"
                binding.tvResumeTime.text = remainingText
            } else {
                binding.tvResumeTime.text = ""
            }
            try {
                viewModel.currentPage = 2
            } catch (e: Exception) {
            }
        } else {
            binding.tvWatchText.text = "Watch"
            binding.btnStartOver.visibility = View.GONE
            binding.resumeProgressLayout.visibility = View.GONE
            try {
                viewModel.currentPage = 1
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Publishes the whole stream list in StreamHolder.streams and passes an index into that array.
     * startFromBeginning adds the from_start flag.
     */
    fun openPlayer(startFromBeginning: Boolean) {
        val adapter = binding.rv.adapter as? MovieListener
        // Without the stream adapter, nothing is opened.
        val items = adapter?.items ?: return
        // The intent's index is used until playSelectedStream resets selectedIndex to -1.
        val index = if (selectedIndex == -1) adapter.selectedPosition else selectedIndex
        StreamHolder.streams = items.toTypedArray()
        val intent = Intent(this, MoviePlayerActivity::class.java).apply {
            putExtra("streamIndex", index)
            // Add a boolean flag to force start from beginning
            if (startFromBeginning) putExtra("from_start", true)
        }
        startActivity(intent)
    }


    /**
     * Scrolls a horizontal list so the item at position fits between its start and end padding.
     * Lists without a LinearLayoutManager are left alone.
     */
    fun scrollToPosition(position: Int, recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return

        val targetView = layoutManager.findViewByPosition(position)

        if (targetView == null) {
            // Case 1: View is off-screen
            recyclerView.scrollToPosition(position)

            // After the scroll starts, wait for the view to be created and pull the edge
            recyclerView.post {
                recyclerView.findViewHolderForAdapterPosition(position)?.let { holder ->
                    val itemView = holder.itemView
                    val visibleStart = recyclerView.paddingStart
                    val visibleEnd = recyclerView.width - recyclerView.paddingEnd

                    // Only correct if the item is overflowing after focus change
                    if (itemView.left < visibleStart ||
                        itemView.right > visibleEnd
                    ) {
                        recyclerView.scrollToPosition(position)
                    }
                }
            }
            return
        }

        // Case 2: View is already drawn/measured
        val visibleStart = recyclerView.paddingStart
        val visibleEnd = recyclerView.width - recyclerView.paddingEnd
        val left = targetView.left
        val right = targetView.right

        // Scroll only if the focused item overflows
        when {
            // Example: with paddingStart 48, an item whose left is 20 scrolls by -28. With a width
            // of 1920 and paddingEnd 48 the end is 1872, so an item whose right is 1900 scrolls by
            // 28.
            left < visibleStart -> {
                // Scroll left to pull the focused item fully into view
                val scrollAmount = left - visibleStart
                recyclerView.smoothScrollBy(scrollAmount, 0)
            }
            right > visibleEnd -> {
                // Scroll right to pull the focused item fully into view
                val scrollAmount = right - visibleEnd
                recyclerView.smoothScrollBy(scrollAmount, 0)
            }
        }
        // If the item is already fully visible, do nothing
    }


    /**
     * Nested scrolling is disabled so the horizontal lists don't take part in the vertical scroll
     * view's scrolling. Without an item animator, notifyDataSetChanged redraws without change
     * animations. Disabling clipping lets items draw past the padding and the list bounds.
     */
    fun setupRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.itemAnimator = null
        recyclerView.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        recyclerView.clipToPadding = false
        recyclerView.clipChildren = false
    }

    fun setAnimatedText(textView: TextView, newText: String?) {
        // Blank text and text equal to what is already shown are ignored, so repeated updates
        // don't restart the animation.
        if (newText.isNullOrBlank() || newText == textView.text) return

        // During rapid navigation any running animation is cancelled and alpha and offset are
        // reset before the instant update.
        if (isNavigating) {
            textView.animate().cancel()
            textView.alpha = 1f
            textView.translationX = 0f
            textView.text = newText // Instant update for speed
        } else {
            // Otherwise the text fades in while sliding 100 px from the right over 400 ms.
            textView.alpha = 0f
            textView.translationX = 100f
            textView.text = newText
            textView.animate()
                .alpha(1f)
                .translationX(0f)
                .setDuration(400)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The binding must be inflated before any setup below, because every helper goes through
        // binding.
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.drawable.background_main)


        binding = MovieInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The whole screen fades in over 600 ms.
        binding.root.alpha = 0f
        binding.root.animate()
            .alpha(1f)
            .setDuration(600)
            .start()

        // Setup RecyclerViews
        binding.nestedScrollView.isSmoothScrollingEnabled = false

        setupRecyclerView(binding.rv)
        setupRecyclerView(binding.rvTrailers)
        setupRecyclerView(binding.rvMedia)
        setupRecyclerView(binding.rvCast)


        // Each of the four lists gets its own MovieInfoAttachListener bound to that list and this
        // activity.
        binding.rvMedia.addOnChildAttachStateChangeListener(MovieInfoAttachListener( binding.rvMedia,this))
        binding.rvTrailers.addOnChildAttachStateChangeListener(MovieInfoAttachListener( binding.rvTrailers,this))

        binding.rv.addOnChildAttachStateChangeListener(MovieInfoAttachListener( binding.rv,this))
        binding.rvCast.addOnChildAttachStateChangeListener(MovieInfoAttachListener( binding.rvCast,this))

        // playList may be null, in which case no VOD details are requested.
        playList = sessionPlayList.currentPlayList
        // A list left in StreamHolder drives the stream row. Without one, the row shows only the
        // single stream from the intent.
        val rememberedItems = StreamHolder.streams

        // 1. Get Data from Intent
        val extras = intent.extras
        // Without extras, stream and streamId stay null and no list is loaded here. onResume then
        // has nothing to load either.
        if (extras != null) {
            // The as? cast turns a missing extra or one of the wrong type into null.
            stream = extras.getSerializable("movieStream") as? MovieStream
            // This local value shadows the field, which is assigned explicitly through
            // this.selectedIndex.
            val selectedIndex = extras.getInt("MOVIE_STREAM_INDEX", 0)
            streamId = stream?.stream_id

            extras.getString("categoryName")?.let {
                // Only a non-blank category name replaces the tvWatch text.
                if (!it.isNullOrEmpty() && !it.isBlank())
                    binding.tvWatch.text = it
            }
            // 2. Initialize the stream list
            if (rememberedItems != null) {
                viewModel.loadMovieStreams(rememberedItems.toList())


                this.selectedIndex = selectedIndex
                binding.rv.scrollToPosition(selectedIndex)
            } else {
                // We put the single movie into our ViewModel list to keep RV logic consistent
                stream?.let {
                    viewModel.loadMovieStreams(listOf(it))
                }
                // The single-stream list has its movie at index 0.
                this.selectedIndex = 0
            }

            stream?.let {
                viewModel.checkFavoriteStatus(it.stream_id)
            }



            // 3. Fetch VOD details
            playList?.let { pl ->
                ApiEndpoint.vodInfoUrl(pl, streamId)
                // The details request uses the stream_id taken from the intent's stream.
                val url = ApiEndpoint.vodInfoUrl(pl, streamId)
                (viewModel.repository as NetworkService).getMovieInfo(url, MovieStreamCallback(viewModel))
            }
        }





        // --- OBSERVERS ---

        // 1. Stream list 'rv'
        viewModel.movieStreams.observe(this) { movieStreams ->
            val movieAdapter = MovieListener(movieStreams) { _, _ -> }
            // The row frames the movie on screen.
            movieAdapter.selectedPosition = movieStreams.indexOfFirst { it.stream_id == streamId }.coerceAtLeast(0)
            // The adapter is rebuilt on every emission, including each reload in onResume.
            // selectedPosition is the index of streamId, or 0 when it is absent, because
            // indexOfFirst returns -1 and that is coerced to 0.
            binding.rv.adapter = movieAdapter
            binding.rv.scrollToPosition(movieAdapter.selectedPosition)

            if (movieStreams.isNotEmpty()) {
                // A non-empty list shows the watch section and, unless the user is navigating
                // quickly, slides it in from 50 px.
                binding.sectionWatch.visibility = View.VISIBLE

                postAdapterUpdate(binding.rv)
                // Reveal Animation
                if (!isNavigating) {
                    binding.sectionWatch.apply {
                        alpha = 0f; translationX = 50f
                        // Posted so the animation starts after the section has been laid out.
                        post { animate().alpha(1f).translationX(0f).setDuration(400L).start() }
                    }
                }
            } else {
                binding.sectionWatch.visibility = View.GONE
            }

            // stream is swapped for the list's entry so its progress, and with it the Resume or
            // Watch state, comes from the latest list.
            if (streamId != null) {
                val found = movieStreams.find { it.stream_id == streamId }
                if (found != null) {
                    stream = found
                    updatePlaybackState()
                }
            }

        };

        viewModel.movieStreams.observe(this){

        }
        // get_vod_info answers (MovieStreamCallback) fill the details through MovieStateHandler.
        @Suppress("UNCHECKED_CAST")
        viewModel.movieInfoState.observe(this, FunctionObserver(MovieStateHandler(this) as (Any?) -> Unit))
        // The row adapter's highlighted flag is changed only when it differs, because
        // notifyDataSetChanged redraws every item.
        viewModel.selectedTab.observe(this) { index ->
            when (index) {
                0 -> {
                    (binding.rv.adapter as? MovieListener)?.let {
                        if (!it.highlighted){
                            it.highlighted = true
                            it.notifyDataSetChanged()
                        }
                    }
                    // setValue delivers at once, so the pageNumber observer highlights and focuses
                    // the browser before the scroll below.
                    viewModel.pageNumber.value = 0
                    scrollToView(binding.browser,null)
                }
                1 -> {
                    (binding.rv.adapter as? MovieListener)?.let {
                        if (it.highlighted){
                            it.highlighted = false
                            it.notifyDataSetChanged()
                        }
                    }

                }
            }
        }
        // A tap with no stream shown does nothing. Without a current playlist the toast still
        // appears, but no change is saved.
        binding.btnFavourite.setOnClickListener {
            val checked = binding.btnFavourite.isChecked
            val current = stream
            if (current != null) {
                val favouritePlayList = viewModel.sessionPlayList.currentPlayList
                if (favouritePlayList != null) {
                    val playListId = favouritePlayList.id
                    // The toggle runs on the IO dispatcher in viewModelScope, so it is tied to the
                    // view model's lifetime rather than to this click.
                    viewModel.viewModelScope.launch(Dispatchers.IO) {
                        viewModel.toggleFavorite(checked, current, playListId)
                    }
                }
                if (checked) {
                    Toast.makeText(this, "Added to favorites", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this, "Removed from favorites", Toast.LENGTH_LONG).show()
                }
            }
        }

        binding.btnStartOver.setOnClickListener { openPlayer(true) }

        // Setting isChecked from code does not call the click listener, so syncing the button here
        // cannot start another toggle.
        viewModel.favoriteState.observe(this) { isFav ->
            // Update UI only if it's different to avoid unnecessary re-draws
            if (binding.btnFavourite.isChecked != isFav) {
                binding.btnFavourite.isChecked = isFav
            }
        }

        // Every button is first reset to the active drawable, then the one at the page index gets
        // the gray one. With start over shown the indexes are browser 0, start over 1, favourite
        // 2, otherwise browser 0 and favourite 1.
        viewModel.pageNumber.observe(this) {
            val active = ContextCompat.getDrawable(this, R.drawable.round_corner_series_info_gray)
            val gray = ContextCompat.getDrawable(this, R.drawable.round_corner_series_info)
            // This reads the visibility that updatePlaybackState set, so the index mapping follows
            // whether the stream has progress.
            val showStart = binding.btnStartOver.visibility == View.VISIBLE

            // Initial Reset
            binding.browser.background = active
            binding.btnStartOver.background = active
            binding.favourite.background = active

            // Direct Highlighting based on visibility
            if (showStart) {
                when (it) {
                    0 -> binding.browser.background = gray
                    1 -> binding.btnStartOver.background = gray
                    2 -> binding.favourite.background = gray
                }
            } else {
                when (it) {
                    0 -> binding.browser.background =  gray
                    1 -> binding.favourite.background = gray
                }
            }

            // Focus follows the highlight only while the button area is the active tab.
            if (viewModel.selectedTab.value == 0) {
                // Move focus along with the highlight
                if (showStart) {
                    when (it) {
                        0 -> binding.browser.requestFocus()
                        1 -> binding.btnStartOver.requestFocus()
                        2 -> binding.favourite.requestFocus()
                    }
                } else {
                    when (it) {
                        0 -> binding.browser.requestFocus()
                        1 -> binding.favourite.requestFocus()
                    }
                }
            }


        }

    }

    /**
     * The stream list is reloaded on every resume, for example after returning from the player,
     * and the observer rebuilds the row and playback state from it.
     */
    override fun onResume() {
        super.onResume()


        val rememberedItems = StreamHolder.streams
        if (rememberedItems != null) {
            viewModel.loadMovieStreams(rememberedItems.toList())
        } else {
            stream?.let {
                viewModel.loadMovieStreams(listOf(it))
            }
        }

        // The restore happens once per recorded trip, and only the trailer row is handled.
        pendingFocusId?.let { viewId ->
            val position = pendingScrollPosition
            when (viewId) {
                R.id.rv_trailers -> {
                    // The first post waits for the resumed layout before the list jumps to the
                    // stored position.
                    binding.rvTrailers.post {
                        binding.rvTrailers.scrollToPosition(position)
                        // The holder exists only after the layout that follows the scroll.
                        binding.rvTrailers.post {
                            binding.rvTrailers.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
                        }
                    }
                }
            }
            pendingFocusId = null // Clear the flag
        }
    }

}
