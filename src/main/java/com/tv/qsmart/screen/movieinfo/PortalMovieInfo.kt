package com.tv.qsmart.screen.movieinfo

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.tv.qsmart.R
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.StreamType
import com.tv.qsmart.util.ApiEndpoint
import com.tv.qsmart.util.Endpoints

import app.movies.MovieListener
import shared.StreamHolder
import app.binding.MovieInfoBinding
import app.di.HiltPortalMovieInfoBase
import app.movieinfo.callbacks.Selectable
import app.movieinfo.callbacks.StreamProgressCallback
import app.movieinfo.callbacks.MovieInfoDelayedAction

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.net.URLEncoder
import java.util.TimeZone

@AndroidEntryPoint
class PortalMovieInfo : HiltPortalMovieInfoBase() {

    val viewModel: PortalMovieInfoViewModel by viewModels()
    lateinit var binding: MovieInfoBinding
    val mainHandler = Handler(Looper.getMainLooper())

    // ── Intent data ──────────────────────────────────────────────────────────
    private var movieList: List<MovieStream> = emptyList()
    var currentMovie: MovieStream? = null
    var movieIndex = 0
    var portalBaseUrl: String? = null
    var portalPhp: String? = null
    var portalToken: String? = null
    var portalCookies: String? = null

    val tmdbBaseUrl = Endpoints.local("https://api.example:8080/v1/tmdb")
    val httpClient = lazy(PortalMovieInfoHttp)
    var castMembers: List<MediaAdapter.Media2> = emptyList()

    /** Backdrop URL of the focused media item; focusRunnable loads it after a short pause. */
    var pendingTitle: String? = null
    val focusRunnable = MovieInfoDelayedAction(this, 2)

    // ── Re-entry tracking ─────────────────────────────────────────────────────
    // Set before opening a trailer so onResume() can restore the row's position
    private var pendingTrailerId: Int? = null
    private var pendingScrollPosition = 0
    var trailerIndex = 0

    // ── Async work ────────────────────────────────────────────────────────────
    // Tracked so each bindMovie() call can cancel the one before it
    private var bindJob: Job? = null

    // Binds the selected movie once the main row selection has settled
    private val settleRunnable = Runnable { selectCurrentItem(true) }

    // Ends horizontal navigation mode after Left/Right has not been pressed for a while
    private val horizontalNavRunnable = Runnable { isHorizontalNav = false }

    // ── Utility: focus check along ancestor chain ────────────────────────────
    private fun View.hasAncestorWithId(id: Int): Boolean {
        // The view itself counts, so a focused row also matches its own id.
        var v: View? = this
        while (v != null) {
            if (v.id == id) return true
            v = v.parent as? View
        }
        return false
    }

    // ── Anim / scroll helpers ────────────────────────────────────────────────

    var awaitingFocus = false   // main delayed-focus pending?
    var isHorizontalNav = false // Track if user is holding D-pad Left/Right

    fun relayoutRecycler(rv: RecyclerView) {
        rv.post { rv.requestLayout() }
    }

    fun updateSectionVisibility(section: LinearLayout, rv: RecyclerView) {
        // A missing adapter counts as empty and hides the section.
        section.visibility = if ((rv.adapter?.itemCount ?: 0) == 0) View.GONE else View.VISIBLE
    }

    fun buildPortalCookie(context: Context): String {
        var mac = ApiEndpoint.getDeviceMacAddress(context)
        try {
            mac = URLEncoder.encode(mac, "UTF-8")
        } catch (_: Exception) {
        }
        var timezone = TimeZone.getDefault().id
        try {
            timezone = URLEncoder.encode(timezone, "UTF-8")
        } catch (_: Exception) {
        }
        val base = "sn=00000BYPASSMOL; mac=$mac; timezone=$timezone; stb_lang=en"
        val cookies = portalCookies
        // MAC and timezone are URL-encoded, for example "Europe/London" becomes "Europe%2FLondon",
        // and the raw value is kept if encoding throws. Without stored cookies, a literal
        // "PHPSESSID=null" is sent.
        return if (cookies.isNullOrEmpty()) "PHPSESSID=null; $base" else "$cookies; $base"
    }

    fun scrollFocusIntoView(target: View, fromTarget: View? = null) {
        // A target that already holds focus is left as is, with no focus request and no scroll.
        if (target.hasFocus()) return
        val sv = binding.nestedScrollView
        val oldY = sv.scrollY
        target.requestFocus()
        // When fromTarget is given, its top is scrolled to 4 px below the viewport top, clamped at
        // 0.
        val newY = fromTarget?.let {
            val r = Rect(); it.getDrawingRect(r)
            // The rect is converted into binding.scrolling coordinates so it can be compared with
            // the scroll view's scrollY.
            binding.scrolling.offsetDescendantRectToMyCoords(it, r)
            (r.top - 4).coerceAtLeast(0)
        } ?: run {
            val r = Rect(); target.getDrawingRect(r)
            binding.scrolling.offsetDescendantRectToMyCoords(target, r)
            val h = sv.height
            // Otherwise the target is kept 40 px inside the viewport. For example, with oldY 0,
            // height 600 and a bottom edge at 700, newY becomes 700 - 600 + 40 = 140. If it
            // already fits, the scroll stays at oldY.
            if (r.top < oldY + 40) (r.top - 40).coerceAtLeast(0)
            else if (r.bottom > oldY + h - 40) r.bottom - h + 40
            else oldY
        }
        // The animation starts from the scroll position taken before requestFocus, so any scroll
        // the focus change made is replaced by this 150 ms move.
        sv.post { ObjectAnimator.ofInt(sv, "scrollY", oldY, newY).setDuration(150).start() }
    }

    fun setTextAnimated(view: TextView, text: String?) {
        // A null or blank value leaves the current text unchanged.
        if (text.isNullOrBlank()) return
        if (view.text == text) return
        // While Left/Right is held, text is swapped instantly and any running fade is cancelled
        // and reset, so rapid presses never leave a field faded or shifted.
        if (isHorizontalNav) {
            view.animate().cancel()
            view.alpha = 1f
            view.translationX = 0f
            view.text = text
        } else {
            view.alpha = 0f
            view.translationX = 100f
            view.text = text
            view.animate().alpha(1f).translationX(0f).setDuration(400)
                .setInterpolator(DecelerateInterpolator()).start()
        }
    }

    fun selectCurrentItem(allowToggleFav: Boolean, onlyRefreshPlay: (() -> Unit)? = null) {
        val ad = (binding.rv.adapter as? MovieListener) ?: return
        val stream = ad.currentStream
        movieIndex = ad.selectedIndex
        // With allowToggleFav true and the same stream still selected, nothing is rebound and only
        // onlyRefreshPlay runs. With false (the Enter path), the movie is always rebound.
        if (allowToggleFav && stream.stream_id == currentMovie?.stream_id) {
            onlyRefreshPlay?.invoke()
        } else {
            bindMovie(stream, allowToggleFav, onlyRefreshPlay)
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindMovie(stream: MovieStream, switchTab: Boolean, onlyRefreshPlay: (() -> Unit)?) {
        bindJob?.cancel()

        currentMovie = stream

        if (stream.portalCmd.isNullOrEmpty()) viewModel.refreshMovieFromPortal(stream.stream_id, stream.name)

        if (stream.progress > 0f) {
            binding.tvWatchText.text = "Resume"
            binding.btnStartOver.visibility = View.VISIBLE
            val inactiveDrawable = ContextCompat.getDrawable(this, R.drawable.round_corner_series_info_gray)
            binding.btnStartOver.background = inactiveDrawable
            binding.resumeProgressLayout.visibility = View.VISIBLE
            // Fractional progress is truncated for the bar.
            binding.pbResume.progress = stream.progress.toInt()
            val totalMin = stream.portalRuntime ?: 0
            binding.tvResumeTime.text = if (totalMin > 0) {
                // Progress is a percentage capped at 100, so the remainder is never negative. For
                // example, 40% of a 120 min runtime gives (1 - 0.4) * 120 = 72, shown as "1h 12m
                // remaining".
                val remainingMin = ((1 - (minOf(stream.progress, 100f) / 100)) * totalMin).toInt()
                "${remainingMin / 60}h ${remainingMin % 60}m remaining"
            } else ""
            // This is the highest top-area button index. With start-over shown it is 0 browser, 1
            // start over, 2 favourite; without it, 0 browser, 1 favourite.
            viewModel.maxButtonIndex = 2
        } else {
            binding.tvWatchText.text = "Watch"
            binding.btnStartOver.visibility = View.GONE
            binding.resumeProgressLayout.visibility = View.GONE
            viewModel.maxButtonIndex = 1
        }

        // Re-apply the button highlight now that the start-over button may have changed
        mainHandler.post { viewModel.lastPosition.value = viewModel.lastPosition.value }

        val title = stream.name
        val description = stream.portalDescription?.takeIf { !it.isBlank() } ?: "No description available."
        val year = stream.portalYear ?: ""
        val runtimeMin = stream.portalRuntime ?: 0
        // For example, 135 min gives "2h 15m". Zero or missing runtime gives "", which leaves the
        // previous text.
        val runtimeStr = if (runtimeMin > 0) "${runtimeMin / 60}h ${runtimeMin % 60}m" else ""
        // Values above 5 are read as 10-based and halved, then scaled to percent, so "7.4" and
        // "3.7" both give 74. Non-numeric text gives 0, which shows "N/A".
        val ratingPct = stream.rating_5based?.takeIf { it.isNotEmpty() && it != "n/a" }
            ?.let { r -> try { val v = r.toFloatOrNull() ?: 0f; if (v > 5f) (v / 2f) * 20 else v * 20 } catch (_: Exception) { 0f } }
            ?.toInt() ?: 0

        setTextAnimated(binding.tvTitle, title)
        setTextAnimated(binding.tvDec, description)
        setTextAnimated(binding.tvReleaseDate, year)
        setTextAnimated(binding.tvRuntime, runtimeStr)

        if (ratingPct > 0) {
            binding.tvRating.text = "$ratingPct%"
            val bgColor = when {
                // 69 and above uses the high colour, 39–68 yellow, and anything lower red.
                ratingPct >= 69 -> ContextCompat.getColor(this, R.color.rating_high)
                ratingPct >= 39 -> ContextCompat.getColor(this, R.color.yellow)
                else            -> ContextCompat.getColor(this, R.color.red)
            }
            (binding.ratingBadge.background as? GradientDrawable)?.setColor(bgColor)
        } else {
            binding.tvRating.text = "N/A"
            (binding.ratingBadge.background as? GradientDrawable)?.setColor(Color.DKGRAY)
        }

        val favPrefs = getSharedPreferences("portal_fav", MODE_PRIVATE)
        // Favourites are one comma-joined id string, and matching is on whole tokens, so "12" does
        // not match "123".
        val isFav = (favPrefs.getString("fav_ids", "") ?: "").split(",").contains(stream.stream_id.toString())
        binding.btnFavourite.isChecked = isFav

        binding.tvCertification.text = "NR"
        (binding.tvCertification.background as? GradientDrawable)?.setColor(Color.DKGRAY)

        // This resets title state that an interrupted setTextAnimated may have left at partial
        // alpha or offset.
        binding.tvTitle.visibility = View.VISIBLE
        binding.tvTitle.alpha = 1f
        binding.tvTitle.translationX = 0f
        binding.ivTitleLogo.visibility = View.GONE
        Glide.with(this).clear(binding.ivBack)

        bindJob = lifecycleScope.launch { bindMovieDetails(switchTab, this@PortalMovieInfo, stream, year, onlyRefreshPlay) }
    }

    // ── Row helpers ──────────────────────────────────────────────────────────

    fun scrollRowToPosition(pos: Int, rv: RecyclerView) {
        val lm = rv.layoutManager as? LinearLayoutManager ?: return
        val holder = lm.findViewByPosition(pos)
        if (holder == null) {
            // Item not yet laid out — post as fallback
            rv.scrollToPosition(pos)
            // The item is not laid out yet, so this retries after the next frame.
            rv.post { scrollRowToPosition(pos, rv) }
            return
        }
        val vw = rv.paddingStart
        val viewEnd = rv.width - rv.paddingEnd
        val itemL = holder.left
        val itemR = holder.right
        when {
            // Only the overflow is scrolled, so the item edge lines up with the padded edge. A
            // fully visible item causes no scroll.
            itemL < vw            -> rv.smoothScrollBy(itemL - vw, 0)
            itemR > viewEnd       -> rv.smoothScrollBy(itemR - viewEnd, 0)
        }
    }

    /**
     * Resets [rv] to its first item on the next frame and moves focus there,
     * bringing the row's section into view.
     */
    private fun resetRowSelection(rv: RecyclerView) {
        // An empty row is skipped, and focus stays where it was.
        if ((rv.adapter?.itemCount ?: 0) == 0) return
        
        // 1. Section that holds this row
        val section = when (rv.id) {
            R.id.rv_trailers -> binding.sectionTrailers
            R.id.rv_media -> binding.sectionMedia
            R.id.rv_cast -> binding.sectionCast
            R.id.rv -> binding.sectionWatch
            else -> null
        }

        // 2. Reset the row's selection
        (rv.adapter as? Selectable)?.clearSelection()
            ?: (rv.adapter as? MovieListener)?.selectPosition(0)

        // 3. Move to the target RecyclerView at position 0
        rv.scrollToPosition(0)
        // This is posted so the row has laid out position 0 before it is aligned and focused.
        rv.post { 
            scrollRowToPosition(0, rv)
            val first = (rv.layoutManager as? LinearLayoutManager)?.findViewByPosition(0)
            if (first != null) scrollFocusIntoView(first, section)
        }
    }

    fun scrollMainListToSelected() {
        val rv = binding.rv
        val ad = (rv.adapter as? MovieListener) ?: return
        if (ad.itemCount == 0) return
        // A negative selectedIndex is treated as the first item.
        val pos = ad.selectedIndex.let { if (it < 0) 0 else it }
        rv.scrollToPosition(pos)
        rv.post {
            val lm = rv.layoutManager as? LinearLayoutManager ?: return@post
            val holder = lm.findViewByPosition(pos) ?: return@post
            // This is the offset that centres the item. For example, width 1000 and item 200 give
            // 400, and scrolling by left - 400 centres it.
            val centerX = (rv.width - holder.width) / 2
            rv.smoothScrollBy(holder.left - centerX, 0)
        }
    }

    // ── dispatchKeyEvent ─────────────────────────────────────────────────────

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            // Each Left/Right press restarts the 500 ms timer, so the flag stays set while the key
            // repeats.
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                isHorizontalNav = true
                mainHandler.removeCallbacks(horizontalNavRunnable)
                mainHandler.postDelayed(horizontalNavRunnable, 500)
            } else if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP || event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Up/Down ends horizontal mode at once, so later text changes animate again.
                isHorizontalNav = false
            }
        }
        // Only key-down is handled here, and key-up always goes to the default dispatch.
        if (event.action != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event)
        val focused = currentFocus ?: return super.dispatchKeyEvent(event)

        val inMain          = focused.hasAncestorWithId(R.id.rv)
        val inMedia         = focused.hasAncestorWithId(R.id.rv_media)
        val inTrailers      = focused.hasAncestorWithId(R.id.rv_trailers)
        val inCast          = focused.hasAncestorWithId(R.id.rv_cast)
        val inSubRow        = inMedia || inTrailers || inCast
        val inFavourite     = focused.hasAncestorWithId(R.id.favourite)
        val inBtnStart      = focused.hasAncestorWithId(R.id.btn_start_over)

        // LEFT / RIGHT
        if ((event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
            && (inMain || inSubRow)) {
            val delta = if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) -1 else 1
            when {
                inMain -> {
                    val rv = binding.rv
                    val ad = rv.adapter as? MovieListener
                    if (ad != null && ad.itemCount > 0) {
                        // The index is clamped to the list, so at either end the press changes
                        // nothing but is still consumed below.
                        val nextPos = (ad.selectedIndex + delta).coerceIn(0, ad.itemCount - 1)
                        if (nextPos != ad.selectedIndex) {
                            ad.selectPosition(nextPos)
                            rv.stopScroll()
                            rv.scrollToPosition(nextPos)
                            rv.post { scrollRowToPosition(nextPos, rv) }
                            mainHandler.removeCallbacks(settleRunnable)
                            // Binding waits until 350 ms after the last move, so rapid presses
                            // rebind only the final movie.
                            mainHandler.postDelayed(settleRunnable, 350L)
                        }
                    }
                }
                inSubRow -> {
                    val rv = when { inMedia -> binding.rvMedia; inTrailers -> binding.rvTrailers; else -> binding.rvCast }
                    val selectable = rv.adapter as? Selectable
                    if (selectable != null) {
                        selectable.moveSelection(delta, rv)
                        val selected = selectable.selectedPosition
                        rv.post { scrollRowToPosition(selected, rv) }
                    }
                }
            }
            // Left/Right inside a row is always consumed, so focus never leaves the row sideways.
            return true
        }

        // UP / DOWN
        when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                when {
                    inMain -> {
                        // Up walks the visible sections in the order cast, media, trailers, then
                        // the top buttons. Down walks the reverse order.
                        if (binding.sectionCast.visibility == View.VISIBLE) resetRowSelection(binding.rvCast)
                        else if (binding.sectionMedia.visibility == View.VISIBLE) resetRowSelection(binding.rvMedia)
                        else if (binding.sectionTrailers.visibility == View.VISIBLE) resetRowSelection(binding.rvTrailers)
                        else {
                            // Position 0 is the top area. Its observer dims the main list and
                            // resets the button highlight to 0.
                            viewModel.position.value = 0
                            scrollFocusIntoView(binding.browser)
                        }
                        return true
                    }
                    inCast -> {
                        if (binding.sectionMedia.visibility == View.VISIBLE) resetRowSelection(binding.rvMedia)
                        else if (binding.sectionTrailers.visibility == View.VISIBLE) resetRowSelection(binding.rvTrailers)
                        else {
                            viewModel.position.value = 0
                            scrollFocusIntoView(binding.browser)
                        }
                        return true
                    }
                    inMedia -> {
                        if (binding.sectionTrailers.visibility == View.VISIBLE) resetRowSelection(binding.rvTrailers)
                        else {
                            viewModel.position.value = 0
                            scrollFocusIntoView(binding.browser)
                        }
                        return true
                    }
                    inTrailers -> {
                        viewModel.position.value = 0
                        scrollFocusIntoView(binding.browser)
                        return true
                    }
                }
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                when {
                    binding.browser.hasFocus() || inFavourite || inBtnStart -> {
                        if (binding.sectionTrailers.visibility == View.VISIBLE) resetRowSelection(binding.rvTrailers)
                        else if (binding.sectionMedia.visibility == View.VISIBLE) resetRowSelection(binding.rvMedia)
                        else if (binding.sectionCast.visibility == View.VISIBLE) resetRowSelection(binding.rvCast)
                        else {
                            viewModel.position.value = 1
                            // This is posted so it runs after the position-1 observer has
                            // un-dimmed the main list.
                            mainHandler.post { scrollMainListToSelected() }
                        }
                        return true
                    }
                    inTrailers -> {
                        if (binding.sectionMedia.visibility == View.VISIBLE) resetRowSelection(binding.rvMedia)
                        else if (binding.sectionCast.visibility == View.VISIBLE) resetRowSelection(binding.rvCast)
                        else {
                            viewModel.position.value = 1
                            mainHandler.post { scrollMainListToSelected() }
                        }
                        return true
                    }
                    inMedia -> {
                        if (binding.sectionCast.visibility == View.VISIBLE) resetRowSelection(binding.rvCast)
                        else {
                            viewModel.position.value = 1
                            mainHandler.post { scrollMainListToSelected() }
                        }
                        return true
                    }
                    inCast -> {
                        viewModel.position.value = 1
                        mainHandler.post { scrollMainListToSelected() }
                        return true
                    }
                    inMain -> {
                        // Down from the main list is consumed, so focus stays in it.
                        return true
                    }
                }
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Move the highlight between the top-area buttons
                if (viewModel.position.value == 0) {
                    // This branch is reached only when focus is outside the rows handled above,
                    // and moves lastPosition within 0..maxButtonIndex.
                    val current = viewModel.lastPosition.value ?: 0
                    if (current > 0) viewModel.lastPosition.value = current - 1
                    return true
                }
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (viewModel.position.value == 0) {
                    val current = viewModel.lastPosition.value ?: 0
                    // The upper bound depends on whether start-over is visible, as set in
                    // bindMovie.
                    if (current < viewModel.maxButtonIndex) viewModel.lastPosition.value = current + 1
                    return true
                }
            }
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                when {
                    inMain -> {
                        // Bind the selected movie, then move into the top area
                        mainHandler.removeCallbacks(settleRunnable)
                        // The pending settle bind is cancelled so it cannot rebind after Enter.
                        isHorizontalNav = false
                        awaitingFocus = true
                        selectCurrentItem(false, onlyRefreshPlay = {
                            viewModel.position.value = 0
                            binding.nestedScrollView.scrollTo(0, 0)
                            binding.rv.clearFocus()
                            binding.browser.post { binding.browser.requestFocus() }
                        })
                        return true
                    }
                    inTrailers -> {
                        val ad = binding.rvTrailers.adapter as? TrailerAdapter
                        // If there is no trailer at trailerIndex, the key is still consumed.
                        val trailer = ad?.items?.getOrNull(trailerIndex) ?: return true
                        // Only YouTube and Vimeo keys open a URL, and other sites are ignored.
                        val url = when (trailer.site.lowercase()) {
                            "youtube" -> "https://www.youtube.com/watch?v=${trailer.key}"
                            "vimeo"   -> "https://vimeo.com/${trailer.key}"
                            else -> null
                        }
                        if (url != null) {
                            // The row and position are recorded so onResume can scroll back to
                            // this trailer.
                            pendingTrailerId = R.id.rv_trailers
                            pendingScrollPosition = trailerIndex
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        }
                        return true
                    }
                    inFavourite -> {
                        binding.favourite.performClick()
                        return true
                    }
                    inBtnStart -> {
                        binding.btnStartOver.performClick()
                        return true
                    }
                    binding.browser.hasFocus() -> {
                        playCurrentMovie(false)
                        return true
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    // ── Play ─────────────────────────────────────────────────────────────────

    fun playCurrentMovie(startOver: Boolean) {
        val movie = currentMovie ?: return
        val cmd = movie.portalCmd
        // Without a play command nothing starts. A refresh is requested, and the user has to press
        // play again once movieStream delivers the command.
        if (cmd.isNullOrBlank()) {
            Toast.makeText(this, "Refreshing movie data... please wait.", Toast.LENGTH_SHORT).show()
            viewModel.refreshMovieFromPortal(currentMovie?.stream_id ?: 0, currentMovie?.name)
            return
        }
        lifecycleScope.launch {
            playCurrentMovie(cmd, startOver)
        }
    }

    // ── Favourites ───────────────────────────────────────────────────────────

    private fun togglePortalFavourite(stream: MovieStream) {
        val favPrefs = getSharedPreferences("portal_fav", MODE_PRIVATE)
        val saved = favPrefs.getString("fav_ids", "")
        // Blank entries are dropped, so an empty stored string becomes an empty list rather than
        // one empty id.
        val ids = (saved ?: "").split(",").filter { !it.isBlank() }.toMutableList()
        val id = stream.stream_id.toString()
        val add = !ids.contains(id)
        if (!add) {
            ids.remove(id)
            binding.btnFavourite.isChecked = false
            Toast.makeText(this, "Removed from favorites", Toast.LENGTH_SHORT).show()
        } else {
            ids.add(id)
            binding.btnFavourite.isChecked = true
            Toast.makeText(this, "Added to favorites", Toast.LENGTH_SHORT).show()
        }
        // The local list is written first, and the remote update runs on IO after it.
        favPrefs.edit().putString("fav_ids", ids.joinToString(",")).apply()
        lifecycleScope.launch(Dispatchers.IO) { com.tv.qsmart.screen.movieinfo.togglePortalFavourite(this@PortalMovieInfo, id, add) }
    }

    // ── onCreate ─────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.drawable.background_main)
        binding = MovieInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.alpha = 0f
        binding.root.animate().alpha(1f).setDuration(600).start()
        // Scroll motion comes from the 150 ms animator in scrollFocusIntoView.
        binding.nestedScrollView.isSmoothScrollingEnabled = false

        fun configureRowRecycler(rv: RecyclerView) {
            rv.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            rv.isNestedScrollingEnabled = false
            // With no item animator, dim toggles done through notifyDataSetChanged redraw without
            // change animations.
            rv.itemAnimator = null
            rv.overScrollMode = View.OVER_SCROLL_NEVER
            rv.clipToPadding = false
            rv.clipChildren = false
        }

        configureRowRecycler(binding.rv)
        configureRowRecycler(binding.rvTrailers)
        configureRowRecycler(binding.rvMedia)
        configureRowRecycler(binding.rvCast)

        // This placeholder lets the MovieListener casts in key handling succeed before streams
        // arrive.
        binding.rv.adapter = MovieListener(emptyList()) { _, _ -> }
        binding.rvTrailers.adapter = TrailerAdapter(emptyList())
        binding.rvMedia.adapter = MediaAdapter(emptyList())
        binding.rvCast.adapter = CastAdapter(emptyList())

        binding.rvTrailers.addOnChildAttachStateChangeListener(PortalMovieInfoAttachListener(binding.rvTrailers, this))
        binding.rvMedia.addOnChildAttachStateChangeListener(PortalMovieInfoAttachListener(binding.rvMedia, this))
        binding.rvCast.addOnChildAttachStateChangeListener(PortalMovieInfoAttachListener(binding.rvCast, this))
        binding.rv.addOnChildAttachStateChangeListener(PortalMovieInfoAttachListener(binding.rv, this))

        portalBaseUrl = intent.getStringExtra("portalBaseUrl")
        portalPhp     = intent.getStringExtra("portalPhp")
        portalToken   = intent.getStringExtra("portalToken")
        portalCookies = intent.getStringExtra("portalCookies")

        @Suppress("UNCHECKED_CAST")
        movieList = intent.getSerializableExtra("movieList") as? ArrayList<MovieStream> ?: arrayListOf()
        currentMovie = intent.getSerializableExtra("movieData") as? MovieStream
        movieIndex   = intent.getIntExtra("movieIndex", 0)

        val activeCategory = intent.getStringExtra("categoryName")
        if (!activeCategory.isNullOrBlank()) {
            binding.tvWatch.text = activeCategory
        }

        // With no movieData the screen finishes at once.
        if (movieList.isNotEmpty() && currentMovie != null || currentMovie != null) {
            val listSize = movieList.size
            // An out-of-range index falls back to the first movie.
            if (movieIndex < 0 || movieIndex >= listSize) movieIndex = 0
            StreamHolder.streams = movieList.toTypedArray()

            viewModel.movieStream.observe(this) { updatedStream ->
                if (currentMovie?.stream_id == updatedStream.stream_id) {
                    // Only the shown movie is patched, and its command and runtime are copied in
                    // so play works without a full rebind.
                    currentMovie?.portalCmd = updatedStream.portalCmd
                    currentMovie?.portalRuntime = updatedStream.portalRuntime

                    if ((updatedStream.portalRuntime ?: 0) > 0) {
                        // currentMovie is non-null here because its stream_id just matched.
                        val current = currentMovie!!
                        if (current.progress > 0f) {
                            val totalMin = updatedStream.portalRuntime!!
                            val remainingMin = ((1 - (minOf(current.progress, 100f) / 100)) * totalMin).toInt()
                            binding.tvResumeTime.text = "${remainingMin / 60}h ${remainingMin % 60}m remaining"
                        }
                        val rH = updatedStream.portalRuntime!! / 60
                        val rM = updatedStream.portalRuntime!! % 60
                        setTextAnimated(binding.tvRuntime, "${rH}h ${rM}m")
                    }
                }
            }

            viewModel.streams.observe(this) { items ->
                movieList = items
                val ad = MovieListener(items) { position, stream ->
                    if (position < 0 || stream == null) return@MovieListener
                    if (binding.browser.hasFocus()) {
                        playCurrentMovie(false)
                        return@MovieListener
                    }
                    binding.browser.requestFocus()
                    mainHandler.post { binding.nestedScrollView.smoothScrollTo(0, 0) }
                }
                binding.rv.adapter = ad
                // The main list is dimmed unless position is 1.
                val pos = viewModel.position.value
                val shouldDim = pos != 1
                if (ad.dimmed != shouldDim) {
                    ad.dimmed = shouldDim
                    ad.notifyDataSetChanged()
                }
                ad.selectPosition(movieIndex)
                binding.rv.scrollToPosition(movieIndex)
                binding.sectionWatch.visibility = View.VISIBLE
                relayoutRecycler(binding.rv)

                // Rich details only animate if not actively holding down Left/Right
                if (!isHorizontalNav) {
                    binding.sectionWatch.apply {
                        alpha = 0f
                        translationX = 50f
                        post {
                            animate().alpha(1f).translationX(0f).setDuration(400)
                                .setInterpolator(DecelerateInterpolator())
                                .start()
                        }
                    }
                }
                // The shown movie is rebound from the refreshed list entry, if it is in that list.
                currentMovie?.let { current ->
                    items.firstOrNull { it.stream_id == current.stream_id }?.let { updated ->
                        bindMovie(updated, true, null)
                    }
                }
            }

            // The movie from the intent is bound at once, without waiting for the stream list.
            bindMovie(currentMovie!!, true, null)

            viewModel.position.observe(this) { pos ->
                if (pos == null) return@observe

                when (pos) {
                    0 -> {
                        // Focused topArea (Hero), dim everything
                        val ad = binding.rv.adapter as? MovieListener
                        if (ad != null && !ad.dimmed) {
                            ad.dimmed = true
                            ad.notifyDataSetChanged()
                        }

                        viewModel.lastPosition.value = 0

                        if (!binding.browser.hasFocus()) {
                            scrollFocusIntoView(binding.browser)
                        }
                    }
                    1 -> {
                        // Focused main list, un-dim normally
                        val ad = binding.rv.adapter as? MovieListener
                        if (ad != null && ad.dimmed) {
                            ad.dimmed = false
                            ad.notifyDataSetChanged()
                        }
                        awaitingFocus = false
                    }
                }
            }

            viewModel.lastPosition.observe(this) { lastPos ->
                val active = ContextCompat.getDrawable(this, R.drawable.round_corner_series_info)
                val inactive = ContextCompat.getDrawable(this, R.drawable.round_corner_series_info_gray)
                val showStart = binding.btnStartOver.visibility == View.VISIBLE
                // The highlight follows the index mapping set by maxButtonIndex.
                binding.browser.background = if (lastPos == 0) active else inactive
                if (showStart) {
                    binding.btnStartOver.background = if (lastPos == 1) active else inactive
                    binding.favourite.background = if (lastPos == 2) active else inactive
                    // Focus follows the highlight only while the top area is active.
                    if (viewModel.position.value == 0) {
                        when (lastPos) {
                            0    -> binding.browser.requestFocus()
                            1    -> binding.btnStartOver.requestFocus()
                            2    -> binding.favourite.requestFocus()
                        }
                    }
                } else {
                    binding.favourite.background = if (lastPos == 1) active else inactive
                    if (viewModel.position.value == 0) {
                        when (lastPos) {
                            0    -> binding.browser.requestFocus()
                            1    -> binding.favourite.requestFocus()
                        }
                    }
                }
            }

            binding.browser.setOnClickListener { playCurrentMovie(false) }
            binding.btnStartOver.setOnClickListener { playCurrentMovie(true) }
            binding.favourite.setOnClickListener { currentMovie?.let { togglePortalFavourite(it) } }
            binding.btnFavourite.setOnClickListener { currentMovie?.let { togglePortalFavourite(it) } }

        } else {
            finish()
        }
    }

    // ── onResume ─────────────────────────────────────────────────────────────

    override fun onResume() {
        super.onResume()
        val streams = movieList
        // This runs on every resume, including the first one after onCreate, so the stream list is
        // reloaded each time.
        viewModel.networkService.getAllStreamLastPlayed(StreamType.MOVIE, StreamProgressCallback(streams, viewModel))
        // The trailer row is restored once after returning from the external viewer, and then the
        // marker is cleared.
        pendingTrailerId?.let { id ->
            val pos = pendingScrollPosition
            val rv = when (id) {
                R.id.rv_trailers -> binding.rvTrailers
                else -> null
            }
            rv?.post { scrollRowToPosition(pos, rv) }
            pendingTrailerId = null
        }
    }
}
