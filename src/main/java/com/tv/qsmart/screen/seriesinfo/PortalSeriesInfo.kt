package com.tv.qsmart.screen.seriesinfo

import android.annotation.SuppressLint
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
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.movieinfo.callbacks.RecyclerPaddingTask
import app.movieinfo.callbacks.ScrollToTask
import app.movieinfo.callbacks.ViewFadeTask
import com.bumptech.glide.Glide
import com.tv.qsmart.R
import com.tv.qsmart.model.SeriesStream
import com.tv.qsmart.util.ApiEndpoint
import com.tv.qsmart.util.Endpoints
import dagger.hilt.android.AndroidEntryPoint
import app.binding.SeriesInfoBinding
import java.net.URLEncoder
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.ui.listeners.ClickDispatcher
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import app.series.SeriesAdapter
import app.di.HiltPortalActivityBase
import app.di.ItemScrollHandler
import app.di.PortalFadeRunnable
import app.di.PortalFocusRunnable
import app.di.PortalPosterRunnable
import app.di.PortalRefreshRunnable
import app.di.PortalScrollRunnable

@AndroidEntryPoint
class PortalSeriesInfo : HiltPortalActivityBase() {

    lateinit var binding: SeriesInfoBinding
    var selectedSeries: SeriesStream? = null
    var seriesIndex = 0
    var seriesList: List<SeriesStream> = emptyList()

    // Portal credentials passed in the intent
    var portalBaseUrl: String? = null
    var portalPhp: String? = null
    var portalToken: String? = null
    var portalCookies: String? = null

    var pendingFocusId: Int? = null
    var pendingPosition = DEFAULT_POSITION
    var tmdbId: String? = null

    companion object {
        const val DEFAULT_POSITION = 0
    }

    fun togglePortalFavourite() {
        val series = selectedSeries ?: return
        val prefs = getSharedPreferences("portal_series_fav", MODE_PRIVATE)
        // Favourites are stored as one comma-joined string. An empty preference splits to a single
        // blank entry, which the filter drops.
        val favSet = (prefs.getString("fav_ids", "") ?: "")
            .split(",")
            .filter { !it.isBlank() }
            .toMutableList()

        val streamId = series.series_id.toString()
        // The local preference decides whether this is an add or a remove, and the same flag goes
        // to the view model so both stay in step.
        val isAdding = !favSet.contains(streamId)

        if (isAdding) {
            favSet.add(streamId)
            binding.btnFavourite.isChecked = true
            Toast.makeText(this, "Added to favorites", Toast.LENGTH_LONG).show()
        } else {
            favSet.remove(streamId)
            binding.btnFavourite.isChecked = false
            Toast.makeText(this, "Removed from favorites", Toast.LENGTH_LONG).show()
        }

        // The preference and the UI are updated first. The view model call below runs on the IO
        // dispatcher afterwards, whatever its outcome.
        prefs.edit().putString("fav_ids", favSet.joinToString(",")).apply()

        lifecycleScope.launch(Dispatchers.IO) {
            togglePortalFavourite(streamId, isAdding)
        }
    }

    fun updateSectionVisibility(visibilitySection: LinearLayout, recyclerView: RecyclerView){
        if((recyclerView.adapter?.itemCount ?: 0) == 0){
            visibilitySection.visibility = GONE
        } else {
            visibilitySection.visibility = VISIBLE
        }
    }

    fun buildCookieHeader(info: PortalSeriesInfo, context: PortalSeriesInfo): String {
        val rawMac = ApiEndpoint.getBestMacAddress(context)
        // If encoding throws, the raw value is sent unencoded. For example, a zone id of
        // "America/New_York" encodes to "America%2FNew_York".
        val encodedMac = try { URLEncoder.encode(rawMac, "UTF-8") } catch (e: Exception) { rawMac }

        val rawTimezone = TimeZone.getDefault().id
        val encodedTimezone = try { URLEncoder.encode(rawTimezone, "UTF-8") } catch (e: Exception) { rawTimezone }

        val defaultPhpSessId = "PHPSESSID=null"
        val placeholderValues = "sn=00000BYPASSMOL; mac=$encodedMac; timezone=$encodedTimezone; stb_lang=en"

        // Cookies from the intent come first when present; otherwise a PHPSESSID entry is sent.
        // The fixed fields are appended in both cases.
        return if (!info.portalCookies.isNullOrEmpty()) {
            "${info.portalCookies}; $placeholderValues"
        } else {
            "$defaultPhpSessId; $placeholderValues"
        }
    }

    /**
     * The client is built lazily on first use. CLEARTEXT is listed alongside MODERN_TLS so plain
     * http portal URLs can connect.
     */
    val http by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .connectionSpecs(listOf(ConnectionSpec.CLEARTEXT, ConnectionSpec.MODERN_TLS))
            .build()
    }

    val tmdbBaseUrl = Endpoints.local("https://portal.example:8080/v1/tmdb")
    var bindJob: Job? = null
    var trailers: List<MediaAdapter.Media2> = emptyList()
    var pendingTitle: String? = null
    var trailerIndex = 0
    val mainHandler = Handler(Looper.getMainLooper())
    var keyNavigating = false
    internal val scrollSettleTask = PortalFadeRunnable(this, 0)
    internal val focusRunnable = PortalPosterRunnable(this, 0)
    internal val scrollSettleRunnable = PortalRefreshRunnable(this, 0)
    val viewModel: PortalSeriesInfoViewModel by viewModels()

    fun scrollToFocus(target: View, scrollContainer: View?) {
        // An already-focused target is left alone, so repeated presses do not scroll again.
        if (target.hasFocus()) return
        val nsv = binding.nestedScrollView
        // startY is read before requestFocus, because focusing a child can itself move the scroll
        // view. The scroll task animates from this value.
        val startY = nsv.scrollY
        target.requestFocus()
        val endY: Int = if (scrollContainer != null) {
            val rect = Rect()
            scrollContainer.getDrawingRect(rect)
            // The view must be a descendant of binding.scrolling, or this conversion throws
            // IllegalArgumentException.
            binding.scrolling.offsetDescendantRectToMyCoords(scrollContainer, rect)
            (rect.top - 4).coerceAtLeast(0)
        } else {
            val rect = Rect()
            target.getDrawingRect(rect)
            binding.scrolling.offsetDescendantRectToMyCoords(target, rect)
            val visibleHeight = nsv.height
            val padding = 40
            // Without a container, the view scrolls only when the target is within 40 px of an
            // edge. For example, with height 600, scrollY 0 and target bottom 620, the result is
            // 620 - 600 + 40 = 60.
            when {
                rect.top < (startY + padding) -> (rect.top - padding).coerceAtLeast(0)
                rect.bottom > (startY + visibleHeight - padding) -> rect.bottom - visibleHeight + padding
                else -> startY
            }
        }
        nsv.post(ScrollToTask(nsv, startY, endY, 2))
    }

    fun setupHorizontalRow(rv: RecyclerView) {
        rv.apply {
            // Nested scrolling is off so rows do not scroll the outer NestedScrollView.
            // clipChildren and clipToPadding off let items draw past the row bounds and padding.
            layoutManager = LinearLayoutManager(this@PortalSeriesInfo, RecyclerView.HORIZONTAL, false)
            isNestedScrollingEnabled = false
            // With no item animator, the notifyDataSetChanged calls made on selection changes
            // redraw without change animations.
            itemAnimator = null
            overScrollMode = View.OVER_SCROLL_NEVER
            clipToPadding = false
            clipChildren = false
        }
    }

    // ── Safe animated text setter ─────────────────────────────────────────────
    fun setAnimatedText(view: TextView, newText: String?) {
        // Null or blank text keeps the previous text rather than clearing it. Identical text is
        // skipped so it is not animated again.
        if (newText.isNullOrBlank()) return
        if (view.text == newText) return

        if (keyNavigating) {
            // Instant — no animation during fast D-pad navigation
            view.animate().cancel()
            view.alpha = 1f
            view.translationX = 0f
            view.text = newText
        } else {
            // Slide + fade in for intentional selections
            view.alpha = 0f
            // The view starts 100 px to the right and transparent, then slides to 0 over 400 ms.
            view.translationX = 100f
            view.text = newText
            view.animate()
                .alpha(1f)
                .translationX(0f)
                .setDuration(400)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }
    }

    fun selectCurrentSeries(autoPlay: Boolean, onBack: (() -> Unit)?) {
        val adapter = binding.rv.adapter as? SeriesAdapter ?: return
        // selectedPosition is used directly as an index, so it must be valid for items or this
        // throws.
        selectedSeries = adapter.items[adapter.selectedPosition]
        selectedSeries?.let { series ->
            viewModel.saveSeriesToDb(series)
        }
        selectedSeries?.let { bindSeries(it, autoPlay, onBack) }
    }

    @SuppressLint("SetTextI18n")
    fun bindSeries(series: SeriesStream, autoplay: Boolean, onBack: (() -> Unit)?) {
        bindJob?.cancel()
        selectedSeries = series
        setAnimatedText(binding.tvTitle, series.name)
        setAnimatedText(binding.tvDec, series.plot)
        setAnimatedText(binding.tvReleaseDate, series.releaseDate)
        val rating = series.rating?.toFloatOrNull()
        // The rating string is scaled by 20 and truncated, so "3.5" gives 70 and shows "70%". A
        // missing or unparseable rating gives 0 and falls to the "N/A" branch, as does any value
        // that scales below 1.
        val rating10 = rating?.times(20)?.toInt() ?: 0

        if (rating10 > 0) {
            binding.tvRating.text = "$rating10%"

            val ratingColor = when {
                // A rating of 69 and up uses the high colour, 39 to 68 uses yellow, and 1 to 38
                // uses red.
                rating10 >= 69 -> ContextCompat.getColor(this, R.color.rating_high)
                rating10 >= 39 -> ContextCompat.getColor(this, R.color.yellow)
                else -> ContextCompat.getColor(this, R.color.red)
            }

            // Update the GradientDrawable background color of ratingBadge
            (binding.ratingBadge.background as? GradientDrawable)?.setColor(ratingColor)

        } else {
            binding.tvRating.text = "N/A"

            // Set neutral color if no rating
            (binding.ratingBadge.background as? GradientDrawable)?.setColor(Color.DKGRAY)
        }
        val prefs = getSharedPreferences("portal_series_fav", MODE_PRIVATE)
        // This reads the same preference key and comma format that togglePortalFavourite writes.
        val favSet = prefs.getString("fav_ids", "")?.split(",")
        binding.btnFavourite.isChecked = favSet?.contains(series.series_id.toString()) ?: false

        // Any pending Glide load into ivBack is cancelled so the previous series' image cannot
        // arrive after the switch.
        Glide.with(this).clear(binding.ivBack)

        binding.sectionWatch.visibility = VISIBLE
        binding.rv.post(RecyclerPaddingTask(2, binding.rv))

        // The section fade is skipped during fast LEFT/RIGHT navigation, the same rule
        // setAnimatedText follows.
        if (!keyNavigating) {
            binding.sectionWatch.apply {
                alpha = 0f
                translationX = 50f
                post(ViewFadeTask(this, 400L, 1))
            }
        }

        bindJob = lifecycleScope.launch {
            bindSeriesData(this@PortalSeriesInfo, autoplay, series, onBack)
        }
    }

    fun scrollRowToPosition(targetPosition: Int, rv: RecyclerView) {
        val lm = rv.layoutManager as? LinearLayoutManager ?: return
        val targetView = lm.findViewByPosition(targetPosition)
        // A laid-out target scrolls only by the overshoot; for example, with padding 48 and left
        // 20, it scrolls by -28. A target that is not laid out jumps to the position, and the
        // runnable posted after it refines the scroll.
        if (targetView != null) {
            val paddingStart = rv.paddingStart
            val visibleEnd = rv.width - rv.paddingEnd
            val left = targetView.left
            val right = targetView.right
            // Scroll only as far as needed to bring the item fully into view
            if (left < paddingStart) {
                rv.smoothScrollBy(left - paddingStart, 0)
            } else if (right > visibleEnd) {
                rv.smoothScrollBy(right - visibleEnd, 0)
            }
        } else {
            rv.scrollToPosition(targetPosition)
            rv.post(PortalScrollRunnable(targetPosition, rv, this))
        }
    }

    fun resetRowAdapter(rv: RecyclerView) {
        // An empty row returns early, so focus is never moved into a row with nothing in it.
        if ((rv.adapter?.itemCount ?: 0) == 0) return
        val sectionToHide = when (rv.id) {
            R.id.rv_cast    -> binding.sectionCast
            R.id.rv_media   -> binding.sectionMedia
            R.id.rv_trailers -> binding.sectionTrailers
            R.id.rv         -> binding.sectionWatch
            else            -> null
        }
        when (val adapter = rv.adapter) {
            is ItemScrollHandler -> adapter.refresh()
            is SeriesAdapter -> adapter.selectedPosition = 0
        }
        rv.scrollToPosition(0)
        rv.post(Runnable {
            // The first item takes focus and its section scrolls into view.
            scrollToFocus(rv.findViewHolderForAdapterPosition(0)?.itemView ?: rv, sectionToHide)
            scrollRowToPosition(0, rv)
        })
    }

    fun scrollToSelectedTrailer() {
        val rv = binding.rv
        val adapter = rv.adapter as? SeriesAdapter ?: return
        if (adapter.itemCount == 0) return
        // A negative selection is treated as the first item.
        val position = adapter.selectedPosition.coerceAtLeast(0)
        rv.scrollToPosition(position)
        rv.post(PortalFocusRunnable(rv, position, this, 1))
    }

    /**
     * The check includes the view itself and stops at the first parent that is not a View.
     */
    fun hasAncestorWithId(id: Int, view: View?): Boolean {
        var current: View? = view
        while (current != null) {
            if (current.id == id) return true
            current = current.parent as? View
        }
        return false
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // ── Detect if user is holding a directional key ──
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT,
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    keyNavigating = true
                    // Reset the settle timer on every keypress
                    mainHandler.run {
                        removeCallbacks(scrollSettleTask)
                        postDelayed(scrollSettleTask, 500)
                    }
                }
                KeyEvent.KEYCODE_DPAD_UP,
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    keyNavigating = false
                }
            }
        }

        // Only ACTION_DOWN is handled below. Key-up and other actions go straight to the default
        // dispatch.
        if (event.action != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event)
        val focused = currentFocus ?: return super.dispatchKeyEvent(event)

        val inRecyclerViewWatch  = hasAncestorWithId(R.id.rv, focused)
        val inRecyclerViewMedia  = hasAncestorWithId(R.id.rv_media, focused)
        val inRecyclerViewTrailer  = hasAncestorWithId(R.id.rv_trailers, focused)
        val inRecyclerViewCast  = hasAncestorWithId(R.id.rv_cast, focused)

        // ── Horizontal poster navigation (LEFT / RIGHT) ──
        if ((inRecyclerViewWatch || inRecyclerViewMedia ||
                    inRecyclerViewTrailer || inRecyclerViewCast) &&
            (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                    event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
        ) {
            // When rows are nested, the first match wins, in the order watch, media, trailers,
            // cast.
            val pos = if (inRecyclerViewWatch) binding.rv
            else if (inRecyclerViewMedia) binding.rvMedia
            else if (inRecyclerViewTrailer) binding.rvTrailers
            else binding.rvCast

            val direction = if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) -1 else 1

            if (inRecyclerViewWatch) {
                val seriesAdapter = pos.adapter as? SeriesAdapter
                if (seriesAdapter != null && seriesAdapter.itemCount > 0) {
                    // The new position is clamped to the row, so at either end nothing moves but
                    // the key is still consumed. For example, with 10 items at index 9, RIGHT
                    // stays at 9 and nothing is posted.
                    val newPos = (seriesAdapter.selectedPosition + direction)
                        .coerceIn(0, seriesAdapter.itemCount - 1)
                    if (newPos != seriesAdapter.selectedPosition) {
                        seriesAdapter.selectedPosition = newPos
                        pos.stopScroll()
                        pos.scrollToPosition(newPos)
                        pos.post(PortalScrollRunnable(pos, newPos, this, 1))
                        // This is debounced the same way: the settle runnable fires 350 ms after
                        // the last move. ENTER removes it so it cannot fire after a selection.
                        mainHandler.removeCallbacks(scrollSettleRunnable)
                        mainHandler.postDelayed(scrollSettleRunnable, 350)
                    }
                }
            } else {
                val scroller = pos.adapter as? ItemScrollHandler
                if (scroller != null) {
                    scroller.scrollTo(direction, pos)
                    val finalPos = scroller.getCount()
                    pos.post(PortalFocusRunnable(pos, finalPos, this, 0))
                }
            }
            // Consuming LEFT and RIGHT for every row means the default focus search never moves
            // focus sideways out of a row.
            return true
        }

        when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER -> {
                when {
                    hasAncestorWithId(R.id.rv, focused) -> {
                        mainHandler.removeCallbacks(scrollSettleRunnable)
                        // The outer scroll is reset to the top before the newly selected series is
                        // bound.
                        binding.nestedScrollView.scrollTo(0, 0)
                        selectCurrentSeries(autoPlay = false, onBack = { binding.browser.requestFocus() })
                        return true
                    }

                    hasAncestorWithId(R.id.rv_trailers, focused) -> {
                        val adp = binding.rvTrailers.adapter as? TrailerAdapter
                        // The trailer comes from trailerIndex rather than from the focused item.
                        // An index out of range, or a site other than YouTube or Vimeo, does
                        // nothing, but the key is still consumed.
                        val selected = adp?.items?.getOrNull(trailerIndex)
                        selected?.let { item ->
                            val site = item.site.lowercase()
                            val key = item.key
                            val url = when (site) {
                                "youtube" -> "https://www.youtube.com/watch?v=$key"
                                "vimeo"   -> "https://vimeo.com/$key"
                                else      -> null
                            }
                            url?.let {
                                // The row and position are saved before leaving so onResume can
                                // put focus back on the same trailer.
                                pendingFocusId = R.id.rv_trailers
                                pendingPosition = trailerIndex
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                            }
                        }
                        return true
                    }
                    hasAncestorWithId(R.id.favourite, focused) -> {
                        // The check state is flipped here, before the favourite container's click
                        // listener runs.
                        binding.btnFavourite.isChecked = !binding.btnFavourite.isChecked
                        binding.favourite.performClick()
                        return true
                    }
                    binding.browser.hasFocus() -> {
                        binding.browser.performClick()
                        return true
                    }
                }
            }

            // UP walks the visible rows in a fixed order: watch, then cast, media, trailers, then
            // the header buttons. Hidden sections are skipped, and selectedIndex 0 marks the
            // header as active.
            KeyEvent.KEYCODE_DPAD_UP -> {
                when {
                    hasAncestorWithId(R.id.rv_cast, focused) -> {
                        when {
                            binding.sectionMedia.visibility == VISIBLE -> resetRowAdapter(binding.rvMedia)
                            binding.sectionTrailers.visibility == VISIBLE -> resetRowAdapter(binding.rvTrailers)
                            else -> { viewModel.selectedIndex.value = DEFAULT_POSITION; scrollToFocus(binding.browser, null) }
                        }
                        return true
                    }
                    hasAncestorWithId(R.id.rv, focused) -> {
                        when {
                            binding.sectionCast.visibility == VISIBLE -> resetRowAdapter(binding.rvCast)
                            binding.sectionMedia.visibility == VISIBLE -> resetRowAdapter(binding.rvMedia)
                            binding.sectionTrailers.visibility == VISIBLE -> resetRowAdapter(binding.rvTrailers)
                            else -> { viewModel.selectedIndex.value = DEFAULT_POSITION; scrollToFocus(binding.browser, null) }
                        }
                        return true
                    }
                    hasAncestorWithId(R.id.rv_media, focused) -> {
                        when {
                            binding.sectionTrailers.visibility == VISIBLE -> resetRowAdapter(binding.rvTrailers)
                            else -> { viewModel.selectedIndex.value = DEFAULT_POSITION; scrollToFocus(binding.browser, null) }
                        }
                        return true
                    }
                    hasAncestorWithId(R.id.rv_trailers, focused) -> {
                        viewModel.selectedIndex.value = DEFAULT_POSITION
                        scrollToFocus(binding.browser, null)
                        return true
                    }
                }
            }

            // DOWN mirrors UP, going from the header to trailers, media, cast and then the watch
            // row. Reaching the watch row sets selectedIndex to 1.
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                when {
                    binding.browser.hasFocus() || hasAncestorWithId(R.id.favourite, focused) -> {
                        when {
                            binding.sectionTrailers.visibility == VISIBLE -> resetRowAdapter(binding.rvTrailers)
                            binding.sectionMedia.visibility == VISIBLE -> resetRowAdapter(binding.rvMedia)
                            binding.sectionCast.visibility == VISIBLE -> resetRowAdapter(binding.rvCast)
                            else -> { viewModel.selectedIndex.value = 1; mainHandler.post(PortalPosterRunnable(this, 1)) }
                        }
                        return true
                    }
                    hasAncestorWithId(R.id.rv_trailers, focused) -> {
                        when {
                            binding.sectionMedia.visibility == VISIBLE -> resetRowAdapter(binding.rvMedia)
                            binding.sectionCast.visibility == VISIBLE -> resetRowAdapter(binding.rvCast)
                            else -> { viewModel.selectedIndex.value = 1; mainHandler.post(PortalRefreshRunnable(this, 1)) }
                        }
                        return true
                    }
                    hasAncestorWithId(R.id.rv_media, focused) -> {
                        when {
                            binding.sectionCast.visibility == VISIBLE -> resetRowAdapter(binding.rvCast)
                            else -> { viewModel.selectedIndex.value = 1; mainHandler.post(PortalFadeRunnable(this, 1)) }
                        }
                        return true
                    }

                    hasAncestorWithId(R.id.rv_cast, focused) -> {
                        viewModel.selectedIndex.value = 1
                        mainHandler.post(PortalPosterRunnable(this, 2))
                        return true
                    }
                    // DOWN in the watch row is consumed, so focus never leaves the bottom row
                    // downward.
                    hasAncestorWithId(R.id.rv, focused) -> return true
                }
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // These branches are reached only outside the rows, because LEFT and RIGHT in a
                // row returned earlier. In the header, initialIndex is kept within 1..2 (1 for
                // browser, 2 for favourite), and null counts as 1. For example, LEFT at 1 stays at
                // 1, and RIGHT at 1 becomes 2.
                if (viewModel.selectedIndex.value == 0) {
                    if (viewModel.selectedIndex.value == 0) {
                        viewModel.initialIndex.value = ((viewModel.initialIndex.value ?: 1) - 1)
                            .let { if (it < 1) 1 else it }
                    }
                    if(viewModel.initialIndex.value==1){
                        binding.browser.requestFocus()
                    }
                    return true
                }
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (viewModel.selectedIndex.value == 0) {
                    if (viewModel.selectedIndex.value == 0) {
                        viewModel.initialIndex.value = ((viewModel.initialIndex.value ?: 1) + 1)
                            .let { if (it > 2) 2 else it }
                    }
                    if(viewModel.initialIndex.value==2){
                        binding.favourite.requestFocus()
                    }
                    return true
                }
            }
        }

        return super.dispatchKeyEvent(event)
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.drawable.background_main)
        binding = SeriesInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Fade-in entrance
        binding.root.alpha = 0f
        binding.root.animate().alpha(1f).setDuration(600).start()

        // Smooth scrolling is off, so scrollTo is immediate and ScrollToTask alone controls the
        // animated scrolls.
        binding.nestedScrollView.isSmoothScrollingEnabled = false
        setupHorizontalRow(binding.rv)
        setupHorizontalRow(binding.rvTrailers)
        setupHorizontalRow(binding.rvMedia)
        setupHorizontalRow(binding.rvCast)

        binding.rvTrailers.addOnChildAttachStateChangeListener(PortalFocusAttachListener(binding.rvTrailers, this))
        binding.rvMedia.addOnChildAttachStateChangeListener(PortalFocusAttachListener(binding.rvMedia, this))
        binding.rvCast.addOnChildAttachStateChangeListener(PortalFocusAttachListener(binding.rvCast, this))
        binding.rv.addOnChildAttachStateChangeListener(PortalFocusAttachListener(binding.rv, this))

        // ── Read all data passed in the intent ──
        portalBaseUrl = intent.getStringExtra("portalBaseUrl")
        portalPhp     = intent.getStringExtra("portalPhp")
        portalToken   = intent.getStringExtra("portalToken")
        portalCookies = intent.getStringExtra("portalCookies")

        // Series list for horizontal adapter
        @Suppress("UNCHECKED_CAST")
        seriesList    = (intent.getSerializableExtra("seriesList") as? ArrayList<SeriesStream>)
            ?: ArrayList()

        // Currently selected series data
        selectedSeries = intent.getSerializableExtra("seriesData") as? SeriesStream
        seriesIndex    = intent.getIntExtra("seriesIndex", 0)

        // Category name label
        val categoryName = intent.getStringExtra("categoryName")
        if (!categoryName.isNullOrBlank()) {
            binding.tvWatch.text = categoryName
        }

        // Finishing here when the list is empty or no series was passed is what makes the `!!` on
        // selectedSeries below safe from throwing.
        if (seriesList.isEmpty() || selectedSeries == null) {

            finish()
            return
        }

        // ── Setup horizontal series adapter ──
        if (seriesIndex !in seriesList.indices) seriesIndex = 0
        SeriesAdapter(seriesList) { }.also {
            binding.rv.adapter = it
            it.selectedPosition = seriesIndex
            binding.rv.scrollToPosition(seriesIndex)
        }

        // ── Bind the selected series ──
        bindSeries(selectedSeries!!, autoplay = true, onBack = null)
        selectedSeries?.let { series ->
            viewModel.saveSeriesToDb(series)
        }

        // ── ViewModel observers ──
        viewModel.selectedIndex.observe(this) { sel ->
            when (sel) {
                // Value 0 means header mode. The series row shows its selection, and the browser
                // button is highlighted first.
                0 -> {
                    val adapter = binding.rv.adapter as? SeriesAdapter
                    if (adapter != null) {
                        adapter.selectionEnabled = true
                        adapter.notifyDataSetChanged()
                    }
                    viewModel.initialIndex.value = 1
                    if (!binding.browser.hasFocus()) scrollToFocus(binding.browser, null)
                }
                1 -> {
                    val adapter = binding.rv.adapter as? SeriesAdapter
                    if (adapter != null) {
                        // In row mode the selection highlight is turned off and every item is
                        // redrawn.
                        adapter.selectionEnabled = false
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

        viewModel.initialIndex.observe(this) { index ->
            val bgNormal = ContextCompat.getDrawable(this, R.drawable.round_corner_series_info_gray)
            val bgFocused = ContextCompat.getDrawable(this, R.drawable.round_corner_series_info)
            when (index) {
                1 -> {
                    binding.favourite.background = bgNormal
                    binding.browser.background = bgFocused
                }
                2 -> {
                    binding.favourite.background = bgFocused
                    binding.browser.background = bgNormal
                }
                else -> {
                    binding.favourite.background = bgNormal
                    binding.browser.background = bgNormal
                }
            }
        }

        binding.browser.setOnClickListener(ClickDispatcher(this, 4))

        binding.favourite.setOnClickListener { binding.btnFavourite.performClick() }

        binding.btnFavourite.setOnClickListener { togglePortalFavourite() }
    }

    override fun onResume() {
        super.onResume()
        // Focus is restored only for the trailers row. The id is cleared after posting so later
        // resumes do not repeat it.
        pendingFocusId?.let { id ->
            val pos = pendingPosition
            val rv: View? = if (id == R.id.rv_trailers) binding.rvTrailers else null
            rv?.post(PortalFocusRunnable(binding.rvTrailers, pos, this, 0))
            pendingFocusId = null
        }
    }


}
