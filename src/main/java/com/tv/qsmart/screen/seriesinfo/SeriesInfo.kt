/*
 * Runs a D-pad driven details screen for a series: a horizontal row of series streams (rv) sits
 * under the title, plot, date and rating, alongside trailer, media and cast rows. onCreate reads
 * the stream list and the chosen stream from the launching intent, binds that stream and observes
 * the view model's tabIndex, previousTabIndex and isFavorite. dispatchKeyEvent takes over the
 * keys. Left/right in the series row moves adapter.selectedPosition and debounces a rebind through
 * focusRunnable, while up/down walks the visible sections via resetRowAndScroll and scrollToView.
 * isHorizontalNav, set during key handling, suppresses the entry animations in setAnimatedText and
 * bindSeries.
 */
package com.tv.qsmart.screen.seriesinfo

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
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
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.movieinfo.callbacks.RecyclerPaddingTask
import app.movieinfo.callbacks.ViewFadeTask
import com.bumptech.glide.Glide
import com.tv.qsmart.R
import com.tv.qsmart.model.SeriesStream
import com.tv.qsmart.screen.season.EpisodeActivity
import com.tv.qsmart.screen.movieinfo.HttpClientInitializer
import com.tv.qsmart.util.Endpoints
import app.common.ViewBindings
import dagger.hilt.android.AndroidEntryPoint
import app.binding.SeriesInfoBinding
import app.di.HiltSeriesActivityBase
import app.di.ItemScrollHandler
import app.di.SeriesFadeRunnable
import app.di.SeriesFocusRunnable
import app.di.SeriesScrollRunnable
import app.di.SeriesSmoothScrollRunnable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.series.SeriesAdapter
import app.session.SessionPlayList
import javax.inject.Inject

@AndroidEntryPoint
class SeriesInfo : HiltSeriesActivityBase() {
    /**
     * Assigned in onCreate before any listener, observer or posted task is registered, so every
     * callback reached from those can read it.
     */
    internal lateinit var binding: SeriesInfoBinding
    /**
     * The stream whose details are on screen; the Watch click, toggleFavorite and the first bind
     * read it, and selectCurrentItem replaces it when a row selection is committed. It stays null
     * when the intent carried no usable stream, and those actions then do nothing.
     */
    private var selectedStream: SeriesStream? = null
    private val viewModel: SeriesInfoViewModel by viewModels()
    internal val mainHandler = Handler(Looper.getMainLooper())
    internal val http by lazy { HttpClientInitializer() }
    /**
     * Kept equal to selectedStream's series_id; readable from outside but written only inside this
     * class.
     */
    var selectedSeriesId: Int? = null
        private set
    internal val tmdbBaseUrl = Endpoints.local("https://media.example:8080/v1/tmdb")

    // Ends horizontal navigation mode once the left/right keys have been idle
    private val focusDelayRunnable = Runnable { isHorizontalNav = false }

    // Binds the series selected in the row once the selection has settled
    private val focusRunnable = Runnable { selectCurrentItem(isFocus = true, onBindComplete = null) }

    // Shows the backdrop focused in the media row (pendingTitle) once the focus has settled
    internal val scrollRunnable = SeriesFadeRunnable(this, 1)

    /**
     * Set just before a trailer is opened externally; onResume reads it once, restores the
     * trailers row at pendingScrollPosition and then clears it, so later resumes do nothing.
     */
    private var pendingFocusId: Int? = null
    private var pendingScrollPosition = DEFAULT_POSITION
    /**
     * Not assigned in this class; ENTER on the trailers row reads it through getOrNull, so an
     * out-of-range index opens nothing.
     */
    internal var trailerIndex = DEFAULT_POSITION
    /**
     * True while left/right keys are being pressed and cleared 500 ms after the last one, or at
     * once on up/down; while it is set, text and section changes appear instantly instead of
     * animating.
     */
    internal var isHorizontalNav = false
    /**
     * Holds the details load for the latest bind; cancelled at the start of every bindSeries so a
     * slow load for an earlier selection cannot finish after a newer one.
     */
    private var bindJob: Job? = null
    internal var pendingTitle: String? = null
    internal var trailers: List<MediaAdapter.Media2> = emptyList()


    @Inject
    lateinit var sessionPlayList: SessionPlayList

    /**
     * Order matters here: the rows are configured before the intent is read, and selectedStream
     * and selectedSeriesId must be set from the extras before the favorite check and the first
     * bindSeries read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.drawable.background_main)
        binding = SeriesInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // ── Fade in ───────────────────────────────────────────────────────
        binding.root.alpha = 0f
        binding.root.animate().alpha(1f).setDuration(600).start()

        // ── ScrollView ────────────────────────────────────────────────────
        binding.nestedScrollView.isSmoothScrollingEnabled = false

        // ── RecyclerViews ─────────────────────────────────────────────────
        setupRecyclerView(binding.rv)
        setupRecyclerView(binding.rvTrailers)
        setupRecyclerView(binding.rvMedia)
        setupRecyclerView(binding.rvCast)

        // ── Focus Listeners ───────────────────────────────────────────────
        binding.rvTrailers.addOnChildAttachStateChangeListener(
            SeriesFocusAttachListener(binding.rvTrailers, this)
        )
        binding.rvMedia.addOnChildAttachStateChangeListener(
            SeriesFocusAttachListener(binding.rvMedia, this)
        )
        binding.rvCast.addOnChildAttachStateChangeListener(
            SeriesFocusAttachListener(binding.rvCast, this)
        )
        binding.rv.addOnChildAttachStateChangeListener(
            SeriesFocusAttachListener(binding.rv, this)
        )

        // Fails fast if the session was not injected
        sessionPlayList

        // ── Load initial data ─────────────────────────────────────────────
        val extras = intent.extras

        // Without extras rv gets no adapter and selectedStream stays null, so the series-row key
        // handlers return early and nothing is bound.
        if (extras != null) {
            // Prefers the list held in ViewBindings.seriesStreams; only when that is null does it
            // use the serialized extra, and a failed cast leaves the row empty.
            @Suppress("DEPRECATION", "UNCHECKED_CAST")
            val streamArray = ViewBindings.seriesStreams
                ?: (extras.getSerializable("seriesStreamList") as? Array<SeriesStream>)
                ?: emptyArray()

            selectedStream =
                extras.getSerializable("seriesStream") as? SeriesStream
            selectedSeriesId = selectedStream?.series_id

            // A missing or blank category keeps the tvWatch text from the layout.
            val categoryName = extras.getString("categoryName")
            if (!categoryName.isNullOrBlank()) {
                binding.tvWatch.text = categoryName
            }

            // The adapter's click callback is empty; selection is driven only by dispatchKeyEvent.
            val adapter = SeriesAdapter(streamArray.toList()) { }
            binding.rv.adapter = adapter

            // Finds the intent's series in the list; e.g. ids [5, 9, 12] with selectedSeriesId 9
            // give position 1, while a null id or no match gives -1, which becomes
            // DEFAULT_POSITION (0).
            val initialPosition = streamArray.indexOfFirst { stream ->
                selectedSeriesId?.let { stream.series_id == it } == true
            }.takeIf { it >= 0 } ?: DEFAULT_POSITION
            adapter.selectedPosition = initialPosition
            binding.rv.scrollToPosition(initialPosition)
        }

        // The favorite check runs before the isFavorite observer is attached; LiveData still hands
        // the latest value to that observer once the activity is started.
        selectedSeriesId?.let { id ->
            viewModel.checkFavoriteStatus(id)
        }

        // Same arguments as the debounced focusRunnable uses, with no completion callback.
        selectedStream?.let { bindSeries(it, isFocus = true, onBindComplete = null) }

        // Index 0, set when focus climbs out of the rows, enables the adapter's selectionEnabled,
        // highlights Watch through previousTabIndex = 1 and moves focus there; index 1, set when
        // focus drops into the series row, disables it. notifyDataSetChanged redraws every item so
        // the flag shows. Other values change nothing.
        viewModel.tabIndex.observe(this) { index ->

            when (index) {
                0 -> {
                    val adapter = binding.rv.adapter as? SeriesAdapter
                    adapter?.apply {
                        selectionEnabled = true
                        notifyDataSetChanged()
                    }

                    viewModel.previousTabIndex.value = 1

                    // Skipped when Watch already holds focus; scrollToView would also return at
                    // once in that case.
                    if (!binding.browser.hasFocus()) {
                        scrollToView(binding.browser, null)
                    }
                }

                1 -> {
                    val adapter = binding.rv.adapter as? SeriesAdapter
                    adapter?.apply {
                        selectionEnabled = false
                        notifyDataSetChanged()
                    }
                }
            }
        }

        // Observe previousTabIndex for background transitions
        viewModel.previousTabIndex.observe(this) { prevIndex ->

            val unselectedDrawable =
                ContextCompat.getDrawable(this, R.drawable.round_corner_series_info_gray)

            val selectedDrawable =
                ContextCompat.getDrawable(this, R.drawable.round_corner_series_info)

            // 1 highlights Watch, 2 highlights Favourite, and any other value greys both.
            when (prevIndex) {

                1 -> {
                    binding.favourite.background = unselectedDrawable
                    binding.browser.background = selectedDrawable
                }

                2 -> {
                    binding.favourite.background = selectedDrawable
                    binding.browser.background = unselectedDrawable
                }

                else -> {
                    binding.favourite.background = unselectedDrawable
                    binding.browser.background = unselectedDrawable
                }
            }
        }

        // btnFavourite click
        binding.btnFavourite.setOnClickListener {
            toggleFavorite()
        }

        // isFavorite
        viewModel.isFavorite.observe(this) { isFav ->
            if (binding.btnFavourite.isChecked != isFav) {
                // The guard skips the write when the box already matches the stored state.
                binding.btnFavourite.isChecked = isFav
            }
        }

        // Watch opens the seasons of the series shown, as the portal twin opens PortalEpisodeActivity.
        binding.browser.setOnClickListener {
            // Highlights Watch first; with no selectedStream the click only changes the highlight.
            viewModel.previousTabIndex.value = 1
            selectedStream?.let {
                startActivity(Intent(this, EpisodeActivity::class.java)
                    .putExtra("series_id", it.series_id).putExtra("tmdb_id", it.tmdb_id))
            }
        }

        binding.favourite.setOnClickListener {
            // Only moves the highlight; the favourite toggle itself runs through btnFavourite.
            viewModel.previousTabIndex.value = 2
        }
    }

    override fun onResume() {
        super.onResume()

        // Set only when ENTER opened a trailer; only the trailers row is restored, and any other
        // id is just cleared. Posting lets the row lay out before the scroll task runs.
        pendingFocusId?.let { id ->
            val pos = pendingScrollPosition

            when (id) {
                R.id.rv_trailers -> {
                    val rv = binding.rvTrailers

                    rv.post(
                        SeriesScrollRunnable(rv, pos, this, 0)
                    )
                }
            }

            pendingFocusId = null
        }
    }

    override fun onDestroy() {
        // Drops a pending debounced rebind so selectCurrentItem does not run after the activity is
        // gone.
        mainHandler.removeCallbacks(focusRunnable)
        super.onDestroy()
    }

    /**
     * Handles D-pad and ENTER before the view system moves focus. Returning true consumes the key,
     * so each handled branch returns true to stop the default focus search from also moving focus.
     * Key-ups and events with nothing focused go straight to super.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The navigation flag is updated on every key-down first, even for keys later passed to
        // super.
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    isHorizontalNav = true
                    mainHandler.removeCallbacks(focusDelayRunnable)
                    // Re-posting on every press debounces the flag; e.g. presses at 0, 300 and 600
                    // ms clear it at 1100 ms.
                    mainHandler.postDelayed(focusDelayRunnable, 500L)
                }

                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> {
                    isHorizontalNav = false
                }
            }
        }

        if (event.action != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event)

        val currentFocus = this.currentFocus ?: return super.dispatchKeyEvent(event)

        // Left/right in the series row moves the selection by hand instead of letting focus search
        // pick a neighbour.
        if (hasAncestorWithId(R.id.rv, currentFocus)) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    val delta = if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) -1 else 1
                    val rv = binding.rv
                    // A row without a SeriesAdapter, or an empty one, still consumes the key so
                    // focus stays where it is.
                    val adapter = rv.adapter as? SeriesAdapter ?: return true

                    if (adapter.itemCount == 0) return true

                    // Clamped to the list; e.g. with 10 items at position 9, right gives 10,
                    // clamped to 9, which equals the current position, so the key is consumed with
                    // no change.
                    val newPos =
                        (adapter.selectedPosition + delta).coerceIn(0, adapter.itemCount - 1)

                    if (newPos == adapter.selectedPosition) return true

                    adapter.selectedPosition = newPos

                    // Stopping a running fling before the jump keeps the row from drifting past
                    // newPos.
                    rv.stopScroll()
                    rv.scrollToPosition(newPos)
                    rv.post(SeriesScrollRunnable(rv, newPos, this, 1))

                    // Details bind 350 ms after the last move, so holding right across several
                    // items binds only the one where it stops.
                    mainHandler.removeCallbacks(focusRunnable)
                    mainHandler.postDelayed(focusRunnable, 350L)

                    return true
                }
            }
        }

        // In the trailer, media and cast rows, left/right goes to the row's adapter when it
        // implements ItemScrollHandler; the key is consumed either way, so focus search never
        // moves focus inside these rows.
        if (hasAncestorWithId(R.id.rv_media, currentFocus) || hasAncestorWithId(
                R.id.rv_trailers,
                currentFocus
            ) || hasAncestorWithId(R.id.rv_cast, currentFocus)
        ) {
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                val rv = when {
                    hasAncestorWithId(R.id.rv_media, currentFocus) -> binding.rvMedia
                    hasAncestorWithId(R.id.rv_trailers, currentFocus) -> binding.rvTrailers
                    else -> binding.rvCast
                }

                val adapter = rv.adapter as? ItemScrollHandler

                if (adapter != null) {
                    val direction = if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) -1 else 1

                    adapter.scrollTo(direction, rv)

                    val newPos = adapter.getCount()
                    rv.post(SeriesFocusRunnable(rv, newPos, this, 0))
                }
                return true
            }
        }

        // Up/down walk a fixed top-to-bottom order: Watch/Favourite, trailers, media, cast, series
        // row. Sections hidden by updateSectionVisibility are skipped, and leaving the top or
        // bottom switches tabIndex between 0 and 1.
        when (event.keyCode) {

            KeyEvent.KEYCODE_DPAD_UP -> {
                if (hasAncestorWithId(R.id.rv, currentFocus)) {

                    when {
                        binding.sectionCast.visibility == View.VISIBLE -> {
                            resetRowAndScroll(binding.rvCast)
                        }

                        binding.sectionMedia.visibility == View.VISIBLE -> {
                            resetRowAndScroll(binding.rvMedia)
                        }

                        binding.sectionTrailers.visibility == View.VISIBLE -> {
                            resetRowAndScroll(binding.rvTrailers)
                        }

                        else -> {
                            // Reaching the top sets tab 0, whose observer also focuses Watch; the
                            // second scrollToView then returns at once because Watch already has
                            // focus.
                            viewModel.tabIndex.value = 0
                            scrollToView(binding.browser, null)
                        }
                    }
                    return true
                }

                if (hasAncestorWithId(R.id.rv_cast, currentFocus)) {

                    when {
                        binding.sectionMedia.visibility == View.VISIBLE -> {
                            resetRowAndScroll(binding.rvMedia)
                        }

                        binding.sectionTrailers.visibility == View.VISIBLE -> {
                            resetRowAndScroll(binding.rvTrailers)
                        }

                        else -> {
                            viewModel.tabIndex.value = 0
                            scrollToView(binding.browser, null)
                        }
                    }
                    return true
                }

                if (hasAncestorWithId(R.id.rv_media, currentFocus)) {
                    when {
                        binding.sectionTrailers.visibility == View.VISIBLE -> {
                            resetRowAndScroll(binding.rvTrailers)
                        }

                        else -> {
                            viewModel.tabIndex.value = 0
                            scrollToView(binding.browser, null)
                        }
                    }
                    return true
                }

                if (hasAncestorWithId(R.id.rv_trailers, currentFocus)) {
                    viewModel.tabIndex.value = 0
                    scrollToView(binding.browser, null)
                    return true
                }
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (binding.browser.hasFocus() || hasAncestorWithId(R.id.favourite, currentFocus)) {

                    when {
                        binding.sectionTrailers.visibility == View.VISIBLE -> {
                            resetRowAndScroll(binding.rvTrailers)
                        }

                        binding.sectionMedia.visibility == View.VISIBLE -> {
                            resetRowAndScroll(binding.rvMedia)
                        }

                        binding.sectionCast.visibility == View.VISIBLE -> {
                            resetRowAndScroll(binding.rvCast)
                        }

                        else -> {
                            viewModel.tabIndex.value = 1
                            // Posted so focusing runs after this key event and the observer's
                            // notifyDataSetChanged have been handled.
                            mainHandler.post {
                                focusCurrentItem()
                            }
                        }
                    }
                    return true
                }

                if (hasAncestorWithId(R.id.rv_trailers, currentFocus)) {

                    when {
                        binding.sectionMedia.visibility == View.VISIBLE -> {
                            resetRowAndScroll(binding.rvMedia)
                        }

                        binding.sectionCast.visibility == View.VISIBLE -> {
                            resetRowAndScroll(binding.rvCast)
                        }

                        else -> {
                            viewModel.tabIndex.value = 1
                            mainHandler.post { focusCurrentItem() }
                        }
                    }
                    return true
                }

                if (hasAncestorWithId(R.id.rv_media, currentFocus)) {

                    if (binding.sectionCast.visibility == View.VISIBLE) {
                        resetRowAndScroll(binding.rvCast)
                    } else {
                        viewModel.tabIndex.value = 1
                        mainHandler.post { focusCurrentItem() }
                    }
                    return true
                }

                if (hasAncestorWithId(R.id.rv_cast, currentFocus)) {
                    viewModel.tabIndex.value = 1
                    mainHandler.post { focusCurrentItem() }
                    return true
                }

                // Down in the bottom row is consumed so focus cannot leave the last row.
                if (hasAncestorWithId(R.id.rv, currentFocus)) {
                    return true
                }
            }


            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Left/right in tab 0 move the highlight between Watch (1) and Favourite (2); the
                // key still falls through to super, so the default focus move happens as well.
                if (viewModel.tabIndex.value == 0 && viewModel.previousTabIndex.value == 2) {
                    viewModel.previousTabIndex.value = 1
                }
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (viewModel.tabIndex.value == 0 && viewModel.previousTabIndex.value == 1) {
                    viewModel.previousTabIndex.value = 2
                }
            }

            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {

                // Cancels the pending debounced bind and binds at once with the page scrolled to
                // the top; focus moves to Watch only when the bind reports completion through the
                // callback.
                if (hasAncestorWithId(R.id.rv, currentFocus)) {
                    mainHandler.removeCallbacks(focusRunnable)
                    binding.nestedScrollView.scrollTo(0, 0)

                    selectCurrentItem(isFocus = false) {
                        binding.browser.requestFocus()
                    }
                    return true
                }

                if (hasAncestorWithId(R.id.rv_trailers, currentFocus)) {

                    val rv = binding.rvTrailers
                    val adapter = rv.adapter as? TrailerAdapter

                    val item = adapter?.items?.getOrNull(trailerIndex)

                    if (item != null) {
                        // Site matching ignores case; any other site gives no URL and ENTER is
                        // consumed with nothing opened.
                        val site = item.site.lowercase()
                        val key = item.key

                        val url = when (site) {
                            "youtube" -> "https://www.youtube.com/watch?v=$key"
                            "vimeo" -> "https://vimeo.com/$key"
                            else -> null
                        }

                        if (url != null) {
                            // Saved before leaving so onResume can put the trailers row back on
                            // the same item.
                            pendingFocusId = R.id.rv_trailers
                            pendingScrollPosition = trailerIndex

                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url)
                            )

                            startActivity(intent)
                        }
                    }

                    return true
                }

                // performClick on the checkbox toggles its checked state before the click listener
                // runs, so toggleFavorite reads the new state.
                if (hasAncestorWithId(R.id.favourite, currentFocus)) {
                    binding.btnFavourite.performClick()
                    return true
                }

                if (binding.browser.hasFocus()) {
                    binding.browser.performClick()
                    return true
                }
            }
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * Walks from the view up through its parents, matching the view itself too, and stops at the
     * first parent that is not a View; a null view gives false. Tells which row or container holds
     * focus.
     */
    private fun hasAncestorWithId(
        idToCheck: Int,
        view: View?
    ): Boolean {
        var v = view

        while (v != null) {
            if (v.id == idToCheck) return true

            val parent = v.parent
            v = if (parent is View) parent else null
        }

        return false
    }

    /**
     * Treats the checkbox's state after the click as the wanted one. Without a selectedStream
     * nothing happens; without a session playlist no update is launched.
     */
    private fun toggleFavorite() {
        // 1️⃣ Checkbox UI ka absolute truth
        val newFavState = binding.btnFavourite.isChecked

        val stream = selectedStream ?: return

        // 2️⃣ PlayListEntity se ID nikalna
        val playListEntity = viewModel.sessionPlayList.playList

        if (playListEntity != null) {
            val playListId = playListEntity.id

            val seriesId = stream.series_id

            // Launched on the IO dispatcher in the view model's scope, so the write is not tied to
            // this activity's lifecycle.
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                viewModel.toggleFavoriteSeries(newFavState, seriesId, playListId, stream, viewModel)
            }
        }

        // 5️⃣ Toast message
        if (newFavState) {
            Toast.makeText(this, "Added to favorites", Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, "Removed from favorites", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Gives all four rows the same horizontal layout, with item animations and overscroll glow off
     * and clipping disabled so children may draw into the padding and outside their bounds.
     */
    private fun setupRecyclerView(rv: RecyclerView) {
        rv.layoutManager = LinearLayoutManager(rv.context, RecyclerView.HORIZONTAL, false)
        // Keeps horizontal row scrolling from being passed to the outer NestedScrollView.
        rv.isNestedScrollingEnabled = false
        rv.itemAnimator = null
        rv.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        rv.clipToPadding = false
        rv.clipChildren = false
    }

    /**
     * A row without an adapter counts as empty; e.g. a cast adapter with 0 items hides
     * sectionCast, which also takes it out of the up/down order in dispatchKeyEvent.
     */
    internal fun updateSectionVisibility(section: LinearLayout, rv: RecyclerView) {
        val count = rv.adapter?.itemCount ?: 0
        section.visibility = if (count == 0) View.GONE else View.VISIBLE
    }

    /**
     * Focuses view, then computes a target scrollY and posts SeriesSmoothScrollRunnable with the
     * start and target. currentScroll is read before requestFocus, since requesting focus can
     * scroll the container itself. Does nothing when view already has focus.
     */
    private fun scrollToView(view: View, unused: View?) {
        if (view.hasFocus()) return

        val sv = binding.nestedScrollView
        val currentScroll = sv.scrollY

        view.requestFocus()

        // When a second view is given, its top is placed 4 px below the top of the viewport,
        // clamped at 0.
        val target = if (unused != null) {
            val tempRect = Rect()
            unused.getDrawingRect(tempRect)
            binding.scrolling.offsetDescendantRectToMyCoords(unused, tempRect)

            (tempRect.top - 4).coerceAtLeast(0)
        } else {
            val r = Rect()
            view.getDrawingRect(r)
            binding.scrolling.offsetDescendantRectToMyCoords(view, r)

            // Otherwise it scrolls only as far as needed to keep view 40 px from either edge; e.g.
            // scrollY 0, height 1000 and a view spanning 1100..1300 give 1300 - 1000 + 40 = 340,
            // while a view already inside the margins keeps the current scroll.
            val visibleHeight = sv.height
            val padding = 40

            when {
                r.top < currentScroll + padding ->
                    r.top - padding

                r.bottom > currentScroll + visibleHeight - padding ->
                    r.bottom - visibleHeight + padding

                else -> currentScroll
            }.coerceAtLeast(0)
        }

        sv.post(
            SeriesSmoothScrollRunnable(sv, currentScroll, target)
        )
    }

    /**
     * Null, blank or unchanged values keep the current text. During horizontal navigation the text
     * is swapped instantly, cancelling any running animation and resetting alpha and offset so no
     * half-finished fade remains; otherwise it slides in from 100 px to the right while fading in
     * over 400 ms.
     */
    internal fun setAnimatedText(tv: TextView, value: String?) {
        if (value.isNullOrBlank()) return
        if (tv.text == value) return

        if (isHorizontalNav) {
            tv.animate().cancel()
            tv.alpha = 1f
            tv.translationX = 0f
            tv.text = value
            return
        }

        tv.alpha = 0f
        tv.translationX = 100f
        tv.text = value

        tv.animate()
            .alpha(1f)
            .translationX(0f)
            .setDuration(400)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    /**
     * Commits the row's selectedPosition as the shown series, refreshes its favorite state and
     * binds it. Called by the debounced focusRunnable and directly on ENTER; selectedPosition must
     * lie within items, which the key handlers keep clamped.
     */
    internal fun selectCurrentItem(isFocus: Boolean, onBindComplete: (() -> Unit)?) {
        val rv = binding.rv
        val adapter = rv.adapter as? SeriesAdapter ?: return

        val stream = adapter.items[adapter.selectedPosition]

        selectedStream = stream
        selectedSeriesId = stream.series_id
        viewModel.checkFavoriteStatus(stream.series_id)
        bindSeries(stream, isFocus, onBindComplete)
    }

    /**
     * Updates the text, rating badge and watch section at once, then loads the remaining details
     * in a coroutine, passing isFocus and onBindComplete on to bindSeriesDetails.
     */
    private fun bindSeries(
        stream: SeriesStream,
        isFocus: Boolean,
        onBindComplete: (() -> Unit)?) {
        bindJob?.cancel()

        setAnimatedText(binding.tvTitle, stream.name)
        setAnimatedText(binding.tvDec, stream.plot)
        setAnimatedText(binding.tvReleaseDate, stream.releaseDate)

        // The rating is parsed as a float, multiplied by 10 and truncated; e.g. "7.25" gives 72,
        // while a missing or non-numeric rating gives 0 and shows N/A.
        val ratingVal = stream.rating?.toFloatOrNull()?.let { (it * 10).toInt() } ?: 0

        if (ratingVal > 0) {
            binding.tvRating.text = "$ratingVal%"
            // Badge color set karein rating ke hisaab se
            val color = when {
                // 69 and up uses rating_high, 39 to 68 yellow and 1 to 38 red; the badge is tinted
                // only when its background is a GradientDrawable.
                ratingVal >= 69 -> ContextCompat.getColor(this, R.color.rating_high)
                ratingVal >= 39 -> ContextCompat.getColor(this, R.color.yellow)
                else -> ContextCompat.getColor(this, R.color.red)
            }
            (binding.ratingBadge.background as? GradientDrawable)?.setColor(color)
        } else {
            binding.tvRating.text = "N/A"
            (binding.ratingBadge.background as? GradientDrawable)?.setColor(Color.DKGRAY)
        }

        // Clears whatever Glide is loading or showing in ivBack, so the previous backdrop is not
        // left up while the new details load.
        Glide.with(this).clear(binding.ivBack)

        binding.sectionWatch.visibility = View.VISIBLE

        val rv = binding.rv
        rv.post(
            RecyclerPaddingTask(3, rv)
        )

        // During horizontal navigation the section keeps its current alpha and offset; otherwise
        // it starts transparent and 50 px to the right before ViewFadeTask is posted.
        if (!isHorizontalNav) {
            val v = binding.sectionWatch

            v.alpha = 0f
            v.translationX = 50f

            v.post(
                ViewFadeTask(v, 400L, 2)
            )
        }

        // Assigned here so the next bindSeries can cancel it; lifecycleScope also cancels it when
        // the activity is destroyed.
        bindJob = lifecycleScope.launch {
            bindSeriesDetails(stream, isFocus, onBindComplete)
        }
    }

    /**
     * When the item at pos has no view yet, the row jumps there and posts SeriesFocusRunnable for
     * after layout. Otherwise it smooth-scrolls only by the amount that brings the child inside
     * the padded area; e.g. paddingStart 48 and child.left 20 scroll by -28, and a child already
     * inside causes no scroll.
     */
    internal fun scrollRowToPosition(pos: Int, rv: RecyclerView) {
        val lm = rv.layoutManager as? LinearLayoutManager ?: return

        val child = lm.findViewByPosition(pos)

        if (child == null) {
            rv.scrollToPosition(pos)

            rv.post(
                SeriesFocusRunnable(pos, rv, this)
            )
            return
        }

        val viewStart = rv.paddingStart
        val viewEnd = rv.width - rv.paddingEnd
        val childStart = child.left
        val childEnd = child.right

        when {
            childStart < viewStart -> rv.smoothScrollBy(childStart - viewStart, 0)
            childEnd > viewEnd -> rv.smoothScrollBy(childEnd - viewEnd, 0)
        }
    }

    /**
     * Moves focus into a row at its first item; empty rows are ignored. The adapter's position
     * state is reset, the row jumps to 0, and after layout the first item's view, or the row
     * itself if that view is not laid out yet, is focused with the row's section passed as the
     * scroll anchor.
     */
    private fun resetRowAndScroll(rv: RecyclerView) {
        val adapter = rv.adapter

        val count = adapter?.itemCount ?: 0
        if (count == 0) return

        // An unknown row id gives no section, so scrollToView falls back to its 40 px margin rule.
        val section = when (rv.id) {
            R.id.rv_trailers -> binding.sectionTrailers
            R.id.rv_media -> binding.sectionMedia
            R.id.rv_cast -> binding.sectionCast
            R.id.rv -> binding.sectionWatch
            else -> null
        }

        when (val adapter = rv.adapter) {
            is ItemScrollHandler -> adapter.refresh()
            is SeriesAdapter -> adapter.selectedPosition = 0
        }

        rv.scrollToPosition(0 )

        rv.post(
            Runnable {
                // The first item takes focus and its section scrolls into view.
                scrollToView(rv.findViewHolderForAdapterPosition(0)?.itemView ?: rv, section)
                scrollRowToPosition(0, rv)
            }
        )
    }

    /**
     * Returns focus to the series row at its committed selection, with negative positions clamped
     * to 0. The jump is immediate; SeriesFocusRunnable is posted so it runs once the row has laid
     * out after the jump.
     */
    internal fun focusCurrentItem() {
        val rv = binding.rv
        val adapter = rv.adapter as? SeriesAdapter ?: return

        if (adapter.itemCount == 0) return

        val pos = adapter.selectedPosition.coerceAtLeast(0)

        rv.scrollToPosition(pos)
        rv.post(
            SeriesFocusRunnable(rv, pos, this, 0)
        )
    }

    companion object {
        /**
         * Fallback index for the initial row selection and the saved trailer position.
         */
        const val DEFAULT_POSITION = 0
    }
}
