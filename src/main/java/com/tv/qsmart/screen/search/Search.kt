/*
 * Runs a TV search screen: it loads the session playlist's live, series and movie categories and
 * full lists, shows each list in its own grid, and filters all three grids as the user types. Each
 * stream observer builds a new adapter and updates its tab label, and sets the total label once
 * all three lists have values. categoryIndexLiveData (1 live, 2 series, 3 movies) picks the
 * visible grid. The activity view model's credits value picks how onKeyDown reads keys: at 1, left
 * and right switch tabs and up opens the custom keyboard; at 2, the D-pad moves the selection
 * inside the visible grid and Enter opens the player or a detail screen. Live moves post delayed
 * EPG loads on mainHandler, and onDestroyView clears them.
 */
package com.tv.qsmart.screen.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.viewModelScope
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import app.search.MovieSearchAdapter
import app.search.SeriesSearchAdapter
import com.tv.qsmart.databinding.SearchBinding
import app.session.SessionPlayList
import com.tv.qsmart.R
import com.tv.qsmart.dialogs.CustomKeyboardDialog
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.screen.fullvideo.FullScreenVideoActivity
import com.tv.qsmart.screen.movieinfo.MovieInfo
import com.tv.qsmart.screen.search.adapter.SearchLiveStreamAdapter
import com.tv.qsmart.screen.seriesinfo.SeriesInfo
import com.tv.qsmart.util.ApiEndpoint
import com.tv.qsmart.viewmodel.BaseViewModel
import app.di.HiltSearchBase
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Hilt injects sessionPlayList before onViewCreated reads it. The two view models come from
 * delegates: one is shared with the activity and one belongs to this screen.
 */
@AndroidEntryPoint
class Search : HiltSearchBase() {

    /**
     * Set again on each onCreateView. Because it is lateinit, any use before the view is inflated
     * throws.
     */
    lateinit var binding: SearchBinding

    /**
     * Read only in onViewCreated. Later changes to the session playlist are not picked up until
     * the view is created again.
     */
    @Inject
    lateinit var sessionPlayList: SessionPlayList
    /**
     * Snapshot of the session playlist. loadEpg returns early while this is null, so without a
     * playlist no EPG request is made.
     */
    private var selectedPlayList: PlayList? = null

    /**
     * Built in onViewCreated. onKeyDown calls show and hide on it, so a key event before the view
     * exists would throw.
     */
    private lateinit var customKeyboard: CustomKeyboardDialog

    /**
     * Set to true when credits becomes 2 and to false only when credits becomes 1. For any other
     * credits value it keeps its last state, which decides whether LEFT and RIGHT add 2 credits or
     * adjust by 1.
     */
    private var filterActive = false
    /**
     * Column counts double as the row step for UP and DOWN. For example, moving up in the live
     * grid subtracts 3, so position 7 becomes 4. These values must match the span counts given to
     * the GridLayoutManagers, or vertical moves land on the wrong item.
     */
    private val liveColumns = 3
    /**
     * The series and movie grids both use 2 columns, so UP and DOWN move their selection by 2.
     */
    private val seriesColumns = 2
    private val movieColumns = 2

    companion object {
        /**
         * Live position whose EPG is requested 500 ms after a new live list arrives.
         */
        private const val DEFAULT_INDEX = 0
    }

    /**
     * Shared with the activity. Its credits value is the input mode that the credits observer and
     * every key branch switch on.
     */
    private val activityViewModel: BaseViewModel by activityViewModels()
    /**
     * Scoped to this screen. It holds the category index, the stream and category lists, and the
     * EPG results that the observers below react to.
     */
    val searchViewModel: SearchViewModel by viewModels()
    /**
     * Main-looper handler for filter runs and delayed EPG loads. All of its callbacks are removed
     * in onDestroyView, so none reaches a destroyed view.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent. The returned root is attached by the fragment machinery.
        binding = SearchBinding.inflate(inflater, null, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the view model's pending jobs and drops any queued filter or EPG runnables
        // before they can act on the old binding.
        searchViewModel.cancelPendingJobs()
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The keyboard is attached to binding.search only when UP opens it in onKeyDown. Its
        // textListener here only prints each key.
        customKeyboard = CustomKeyboardDialog(requireContext()).apply {
            textListener = { key -> println("Key Pressed: $key") }
        }

        activityViewModel.quota = 3
        selectedPlayList = sessionPlayList.playList
        // Copied to a local val so the null check smart-casts; selectedPlayList is a mutable
        // property and cannot be smart-cast itself.
        val player = selectedPlayList
        if (player != null) {

            searchViewModel.apply {
                // Category lists feed the adapters in two ways. Stream observers read the current
                // category value when they build an adapter, and the category observers update an
                // adapter that already exists if the categories arrive later.
                getLiveCategory(player.url, ApiEndpoint.liveCategoriesUrl(player))
                getMovieCategory(player.url, ApiEndpoint.vodCategoriesUrl(player))
                getSeriesCategory(player.url, ApiEndpoint.seriesCategoriesUrl(player))

                val allLivesUrl = ApiEndpoint.liveStreamsUrl(player)
                val allSeriesUrl = ApiEndpoint.seriesUrl(player)
                val allMoviesUrl = ApiEndpoint.vodStreamsUrl(player)

                // Each full-list load runs in its own coroutine in the view model's scope, so the
                // three results can arrive in any order. Live uses player.url, while series and
                // movies use player.id.
                viewModelScope.launch { getAllLives(player.url, allLivesUrl) }
                viewModelScope.launch { getAllSeries(player.id, allSeriesUrl) }
                viewModelScope.launch { getAllMovies(player.id, allMoviesUrl) }
            }

            // All three grids share the same setup except for span count: fixed size, 50 cached
            // item views, a cleared recycled pool, prefetching on, and an initial prefetch count
            // of 20. The setup is skipped when the session has no playlist.
            binding.liveList.apply {
                setHasFixedSize(true)
                setItemViewCacheSize(50)
                recycledViewPool.clear()
                layoutManager = GridLayoutManager(context, liveColumns).apply {
                    isItemPrefetchEnabled = true
                    initialPrefetchItemCount = 20
                }
            }

            binding.seriesList.apply {
                setHasFixedSize(true)
                setItemViewCacheSize(50)
                recycledViewPool.clear()
                layoutManager = GridLayoutManager(context, seriesColumns).apply {
                    isItemPrefetchEnabled = true
                    initialPrefetchItemCount = 20
                }
            }

            binding.movieList.apply {
                setHasFixedSize(true)
                setItemViewCacheSize(50)
                recycledViewPool.clear()
                layoutManager = GridLayoutManager(context, movieColumns).apply {
                    isItemPrefetchEnabled = true
                    initialPrefetchItemCount = 20
                }
            }
        }

        // At credits 2, only the current tab's grid leaves its show-all or hidden-selection state.
        // Any other value resets all three adapters and hides the empty layouts.
        activityViewModel.credits.observe(viewLifecycleOwner) {
            when (it) {
                2 -> {
                    filterActive = true
                    // The category index decides which single grid is switched. The other two
                    // grids keep their flags.
                    when (searchViewModel.categoryIndexLiveData.value) {
                        1 -> {
                            (binding.liveList.adapter as? SearchLiveStreamAdapter)?.let { adapter ->
                                adapter.setShowAll(false)
                                adapter.notifyDataSetChanged()
                            }
                            // Lets the live grid lay out again after freezeLayouts or UP at
                            // credits 1 suppressed it.
                            binding.liveList.suppressLayout(false)

                        }
                        2 -> {
                            (binding.seriesList.adapter as? SeriesSearchAdapter)?.let { adapter ->
                                adapter.setNoSelection(false)
                                adapter.notifyDataSetChanged()
                            }
                            binding.seriesList.suppressLayout(false)
                            // For series and movies, entering selection mode also cancels the view
                            // model's pending jobs. The live case leaves them running.
                            searchViewModel.cancelPendingJobs()
                        }
                        3 -> {
                            (binding.movieList.adapter as? MovieSearchAdapter)?.let { adapter ->
                                adapter.setHideSelection(false)
                                adapter.notifyDataSetChanged()
                            }
                            binding.movieList.suppressLayout(false)
                            searchViewModel.cancelPendingJobs()
                        }
                    }
                }
                else -> {
                    // Only a value of exactly 1 clears filterActive. Other values that are not 2
                    // still run the reset below but keep the flag.
                    if (it == 1) {
                        filterActive = false
                    }
                    // Hides any empty-result layout left by an earlier filter when leaving
                    // selection mode, even if the current text still matches nothing.
                    binding.liveEmptyLayout.visibility = View.GONE
                    binding.seriesEmptyLayout.visibility = View.GONE
                    binding.moviesEmptyLayout.visibility = View.GONE
                    (binding.liveList.adapter as? SearchLiveStreamAdapter)?.let { adapter ->
                        adapter.setShowAll(true)
                        adapter.notifyDataSetChanged()
                    }
                    (binding.seriesList.adapter as? SeriesSearchAdapter)?.let { adapter ->
                        adapter.setNoSelection(true)
                        adapter.notifyDataSetChanged()
                    }
                    (binding.movieList.adapter as? MovieSearchAdapter)?.let { adapter ->
                        adapter.setHideSelection(true)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

        searchViewModel.apply {
            // Every index change first resets all three tabs to the plain background with white
            // text and icon, and hides every grid and empty layout. It then highlights only the
            // chosen tab. An index outside 1 to 3 leaves every grid hidden.
            categoryIndexLiveData.observe(viewLifecycleOwner) { pos ->
                binding.apply {
                    btnLive.setBackgroundResource(R.drawable.rounded_main_vertical)
                    btnSeries.setBackgroundResource(R.drawable.rounded_main_vertical)
                    btnMovies.setBackgroundResource(R.drawable.rounded_main_vertical)

                    styleTab(
                        btnLive,
                        android.R.color.white,
                        R.drawable.baseline_live_tv,
                        requireContext()
                    )
                    styleTab(
                        btnSeries,
                        android.R.color.white,
                        R.drawable.baseline_menu,
                        requireContext()
                    )
                    styleTab(
                        btnMovies,
                        android.R.color.white,
                        R.drawable.baseline_movie_24,
                        requireContext()
                    )

                    liveList.visibility = View.GONE
                    seriesList.visibility = View.GONE
                    movieList.visibility = View.GONE

                    liveEmptyLayout.visibility = View.GONE
                    seriesEmptyLayout.visibility = View.GONE
                    moviesEmptyLayout.visibility = View.GONE

                    // The chosen tab gets the selector background, a black icon and text, and a
                    // visible grid that is not suppressed.
                    when (pos) {
                        1 -> {
                            btnLive.background =
                                ContextCompat.getDrawable(requireContext(), R.drawable.round_corner_selector)
                            styleTab(
                                btnLive,
                                android.R.color.black,
                                R.drawable.baseline_live_tv,
                                requireContext()
                            )
                            liveList.visibility = View.VISIBLE
                            // The grid may have been suppressed by freezeLayouts or by UP at
                            // credits 1, so it is released when its tab becomes visible.
                            liveList.suppressLayout(false)

                            // Runs the current query again on the newly visible grid so its empty
                            // layout matches text typed while another tab was shown. With an empty
                            // query, no filter runs here.
                            if (!search.text.isNullOrEmpty()) {
                                val adapter = liveList.adapter as? SearchLiveStreamAdapter
                                adapter?.filter?.filter(search.text,
                                    noResultsListener(liveEmptyLayout)
                                )
                            }
                        }
                        2 -> {
                            btnSeries.background =
                                ContextCompat.getDrawable(requireContext(), R.drawable.round_corner_selector)
                            styleTab(
                                btnSeries,
                                android.R.color.black,
                                R.drawable.baseline_menu,
                                requireContext()
                            )
                            seriesList.visibility = View.VISIBLE
                            seriesList.suppressLayout(false)

                            // Same re-filter as the live tab, reporting to the series empty
                            // layout.
                            if (!search.text.isNullOrEmpty()) {
                                val adapter = seriesList.adapter as? SeriesSearchAdapter
                                adapter?.filter?.filter(search.text,
                                    noResultsListener(seriesEmptyLayout)
                                )
                            }
                        }
                        3 -> {
                            btnMovies.background =
                                ContextCompat.getDrawable(requireContext(), R.drawable.round_corner_selector)
                            styleTab(
                                btnMovies,
                                android.R.color.black,
                                R.drawable.baseline_movie_24,
                                requireContext()
                            )
                            movieList.visibility = View.VISIBLE
                            movieList.suppressLayout(false)

                            // Same re-filter, reporting to the movies empty layout.
                            if (!search.text.isNullOrEmpty()) {
                                val adapter = movieList.adapter as? MovieSearchAdapter
                                adapter?.filter?.filter(search.text,
                                    noResultsListener(moviesEmptyLayout)
                                )
                            }
                        }

                    }
                }
            }

            // Each EPG result replaces the live adapter's whole cache rather than merging into it,
            // and then redraws the grid. If no live adapter exists yet, the result is not stored.
            epgDataLiveData.observe(viewLifecycleOwner) { list ->
                (binding.liveList.adapter as? SearchLiveStreamAdapter)?.apply {
                    epgCache.clear()
                    epgCache.putAll(list)
                    notifyDataSetChanged()
                }
            }
        }

        // onTextChanged posts one runnable that filters all three grids with the same text, so
        // switching tabs later shows results that are already filtered. Each filter reports its
        // result count to the empty layout of its own grid.
        binding.search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Posting moves the filter calls to a later main-loop pass. onDestroyView removes
                // them if the view goes away first.
                mainHandler.post {
                    (binding.liveList.adapter as? SearchLiveStreamAdapter)?.filter
                        ?.filter(s, noResultsListener(binding.liveEmptyLayout))
                    (binding.seriesList.adapter as? SeriesSearchAdapter)?.filter
                        ?.filter(s, noResultsListener(binding.seriesEmptyLayout))
                    (binding.movieList.adapter as? MovieSearchAdapter)?.filter
                        ?.filter(s, noResultsListener(binding.moviesEmptyLayout))
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // Each emission replaces the live adapter, so the selection, filter state and EPG cache
        // held by the previous adapter are not carried over. The same list is passed as both of
        // the first two arguments, and categories fall back to an empty list if they have not
        // loaded.
        searchViewModel.liveStreamsLiveData.observe(viewLifecycleOwner) { allLiveStreams ->
            (searchViewModel.liveCategories.value ?: emptyList()).let { liveCategories ->
                val adapter = SearchLiveStreamAdapter(allLiveStreams, allLiveStreams, liveCategories) { selected ->
                }
                binding.liveList.adapter = adapter
                // The tab label shows the full list size, not the filtered count.
                updateCountLabel(allLiveStreams.size, "live")

                // The total is set only once all three lists have values. For example, 120 live,
                // 40 series and 300 movies give a total of 460.
                if (hasAllData()) {
                    updateTotalCount()
                }

                // Schedules the first EPG load for position 0 half a second after the live grid
                // gets its adapter.
                mainHandler.postDelayed(createScrollRunnable(DEFAULT_INDEX), 500)
            }
        }

        // Same replace-the-adapter flow as live, without EPG scheduling. Series categories are
        // read once here, and later updates come through their own observer.
        searchViewModel.seriesStreamsLiveData.observe(viewLifecycleOwner) { allSeries ->
            val categories = searchViewModel.seriesCategoriesLiveData.value ?: emptyList()

            val adapter = SeriesSearchAdapter(allSeries, allSeries, categories) { series ->
            }
            binding.seriesList.adapter = adapter
            updateCountLabel(allSeries.size, "series")
            if (hasAllData()) updateTotalCount()
        }

        // Same flow for movies. The label type string "movies" must match the case in
        // updateCountLabel, or the tab text is not updated.
        searchViewModel.movieStreamsLiveData.observe(viewLifecycleOwner) { allMovies ->
            val categories = searchViewModel.movieCategoriesLiveData.value ?: emptyList()
            val adapter = MovieSearchAdapter(allMovies, allMovies, categories) { movie ->
            }
            binding.movieList.adapter = adapter
            updateCountLabel(allMovies.size, "movies")
            if (hasAllData()) updateTotalCount()
        }

        // Late-arriving live categories are pushed into the existing adapter. With no adapter yet,
        // they are picked up when the live list arrives.
        searchViewModel.liveCategories.observe(viewLifecycleOwner) { cats ->
            (binding.liveList.adapter as? SearchLiveStreamAdapter)?.apply {
                liveCategoryPayload = cats
                notifyDataSetChanged()
            }
        }

        searchViewModel.seriesCategoriesLiveData.observe(viewLifecycleOwner) { cats ->
            (binding.seriesList.adapter as? SeriesSearchAdapter)?.apply {
                // Replaces the series adapter's categories in place, so a later stream emission
                // builds its new adapter from the latest category value.
                categories = cats
                notifyDataSetChanged()
            }
        }

        searchViewModel.movieCategoriesLiveData.observe(viewLifecycleOwner) { cats ->
            (binding.movieList.adapter as? MovieSearchAdapter)?.apply {
                categories = cats
                notifyDataSetChanged()
            }
        }

    }

    /**
     * Tints the icon and sets the text to the same color. If the icon resource cannot be loaded,
     * the tab gets no start icon but still gets the text color.
     */
    private fun styleTab(view: TextView, colorRes: Int, iconRes: Int, context: Context) {
        val drawable = ContextCompat.getDrawable(context, iconRes)
        if (drawable != null) {
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes))
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        }
        // The call with intrinsic bounds applies the drawable's own size, so the bounds set above
        // match it.
        view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        view.setTextColor(ContextCompat.getColor(context, colorRes))
    }

    /**
     * True once each of the three stream LiveData objects has emitted. An empty list counts as
     * loaded.
     */
    private fun hasAllData(): Boolean {
        return searchViewModel.liveStreamsLiveData.value != null &&
                searchViewModel.seriesStreamsLiveData.value != null &&
                searchViewModel.movieStreamsLiveData.value != null
    }

    // Shows the layout only when a filter produced no results
    fun updateNoResults(count: Int, layout: LinearLayout) {
        layout.visibility = if (count == 0) View.VISIBLE else View.GONE
    }

    private fun noResultsListener(layout: LinearLayout): Filter.FilterListener {
        // Binds the count callback to one layout, so each grid's filter toggles only its own empty
        // view.
        return Filter.FilterListener { count -> updateNoResults(count, layout) }
    }

    fun updateCountLabel(
        count: Int,
        type: String
    ) {
        // Unknown type strings change nothing. The count is formatted into the tab's string
        // resource.
        when (type) {
            "live" -> binding.btnLive.text = getString(R.string.search_live, count)
            "series" -> binding.btnSeries.text = getString(R.string.search_series, count)
            "movies" -> binding.btnMovies.text = getString(R.string.search_movie, count)
        }
    }

    private fun updateTotalCount() {
        // A missing list counts as 0, although callers only reach this when hasAllData holds.
        val total = (searchViewModel.liveStreamsLiveData.value?.size ?: 0) +
                (searchViewModel.seriesStreamsLiveData.value?.size ?: 0) +
                (searchViewModel.movieStreamsLiveData.value?.size ?: 0)
        val totalString = getString(R.string.total_content)
        // The label is the total_content string, two spaces, then the sum.
        binding.totalContent.text = "$totalString  $total"
    }

    /**
     * Returns all three adapters to their show-all or hidden-selection state and suppresses layout
     * on every grid. UP from the top row calls this before it tries to finish the activity.
     */
    fun freezeLayouts() {
        (binding.liveList.adapter as? SearchLiveStreamAdapter)?.let { adapter ->
            adapter.setShowAll(true)
            adapter.notifyDataSetChanged()
        }
        (binding.seriesList.adapter as? SeriesSearchAdapter)?.let { adapter ->
            adapter.setNoSelection(true)
            adapter.notifyDataSetChanged()
        }
        (binding.movieList.adapter as? MovieSearchAdapter)?.let { adapter ->
            adapter.setHideSelection(true)
            adapter.notifyDataSetChanged()
        }
        binding.liveList.suppressLayout(true)
        binding.seriesList.suppressLayout(true)
        binding.movieList.suppressLayout(true)
    }

    fun createScrollRunnable(position: Int): Runnable {
        // Wraps loadEpg so it can be posted with a delay. Earlier runnables are not removed, so
        // quick moves can queue several EPG loads.
        return Runnable { loadEpg(position) }
    }

    fun loadEpg(selectedIndex: Int) {
        // Returns quietly if the live grid has no adapter yet or no playlist was found.
        val adapter = binding.liveList.adapter as? SearchLiveStreamAdapter ?: return
        val sPlayList = selectedPlayList ?: return

        // getEPGInfo returns a function, which is called at once with the current time in whole
        // seconds. For example, 12,345,678 ms becomes 12,345. The streams passed are the adapter's
        // getNearbyStreams(3).
        searchViewModel.getEPGInfo(
            adapter.getNearbyStreams(3),
            sPlayList,
            selectedIndex
        ).invoke(System.currentTimeMillis() / 1000)
    }

    /** True when the key is taken here; Back, which leaves the screen, and other keys go on. */
    fun onKeyDown(
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        // The search field is disabled on every key. Only UP at credits 1 enables it again, just
        // before the custom keyboard opens.
        binding.search.isEnabled = false
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Clearing the text fires the text watcher, which filters all grids again with
                // empty text.
                binding.search.text?.clear()
                // When the field is not focused, this consumes one credit and adds one back in the
                // callback whatever the result.
                if (!binding.search.hasFocus()) activityViewModel.consumeCredits(1) { _ ->
                    activityViewModel.addCredits(1)
                }
                customKeyboard.hide()
                // Returning false hands BACK on to the caller after the query is cleared and the
                // keyboard is hidden.
                return false
            }

            KeyEvent.KEYCODE_DPAD_UP -> {
                binding.search.clearFocus()
                // Every key branch below switches on the credits value; a null value, or one that
                // no branch names, changes nothing for that key.
                when (activityViewModel.credits.value) {
                    1 -> {
                        // At credits 1, UP suppresses layout on all grids and opens the custom
                        // keyboard on the search field. System soft input is turned off for the
                        // field.
                        binding.liveList.suppressLayout(true)
                        binding.seriesList.suppressLayout(true)
                        binding.movieList.suppressLayout(true)

                        binding.search.isEnabled = true
                        binding.search.showSoftInputOnFocus = false
                        customKeyboard.show(binding.search, false)
                        // The focus listener is assigned again on each such press and hides the
                        // keyboard once the field loses focus.
                        binding.search.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                            if (!hasFocus) {
                                customKeyboard.hide()
                            }
                        }
                    }
                    2 -> {
                        when (searchViewModel.categoryIndexLiveData.value) {
                            1 -> {
                                val adapter = binding.liveList.adapter as? SearchLiveStreamAdapter
                                adapter?.let {
                                    binding.liveList.suppressLayout(false)
                                    // Positions below the column count form the top row. With 3
                                    // live columns, position 5 moves to 2, while position 2
                                    // freezes the grids and finishes the activity if a credit is
                                    // consumed.
                                    if (it.selectedPosition >= liveColumns) {
                                        val newPosition = it.selectedPosition - liveColumns
                                        it.setSelectedPosition(newPosition)
                                        // The view model is told the new position after the
                                        // adapter's selection changes, so both hold the same
                                        // index.
                                        searchViewModel.setStreamPosition(it.selectedPosition)
                                        binding.liveList.smoothScrollToPosition(newPosition)
                                        // EPG for the new live position is requested 1000 ms
                                        // later.
                                        mainHandler.postDelayed(createScrollRunnable(it.selectedPosition), 1000)
                                    } else {
                                        freezeLayouts()
                                        activityViewModel.consumeCredits(1) { consumed ->
                                            if (consumed) {
                                                requireActivity().finish()
                                            }
                                        }
                                    }
                                }
                            }
                            2 -> {
                                val adapter = binding.seriesList.adapter as? SeriesSearchAdapter
                                adapter?.let {
                                    binding.seriesList.suppressLayout(false)
                                    // The series adapter keeps its selection in selectedIndex, not
                                    // selectedPosition. With 2 columns, index 3 moves to 1, and
                                    // index 1 leaves the screen.
                                    if (it.selectedIndex >= seriesColumns) {
                                        val newPosition = it.selectedIndex - seriesColumns
                                        it.setSelectedIndex(newPosition)
                                        searchViewModel.setStreamPosition(it.selectedIndex)
                                        binding.seriesList.smoothScrollToPosition(newPosition)
                                    } else {
                                        freezeLayouts()
                                        activityViewModel.consumeCredits(1) { consumed ->
                                            if (consumed) {
                                                requireActivity().finish()
                                            }
                                        }
                                    }
                                }

                            }
                            3 -> {
                                val adapter = binding.movieList.adapter as? MovieSearchAdapter
                                adapter?.let {
                                    binding.movieList.suppressLayout(false)
                                    // Same top-row check for movies: position 4 moves to 2, and
                                    // position 1 freezes the grids and tries to finish the
                                    // activity.
                                    if (it.selectedPosition >= movieColumns) {
                                        val newPosition = it.selectedPosition - movieColumns
                                        it.setSelectedPosition(newPosition)
                                        searchViewModel.setStreamPosition(it.selectedPosition)
                                        binding.movieList.smoothScrollToPosition(newPosition)
                                    } else {
                                        freezeLayouts()
                                        activityViewModel.consumeCredits(1) { consumed ->
                                            if (consumed) {
                                                requireActivity().finish()
                                            }
                                        }

                                    }
                                }

                            }
                        }
                    }
                }
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                binding.search.clearFocus()

                // DOWN at credits 1 adds one credit. At credits 2 it moves down one row only when
                // that index exists in the adapter's list.
                when (activityViewModel.credits.value) {
                    1 -> {
                        activityViewModel.addCredits(1)
                    }
                    2 -> {
                        when (searchViewModel.categoryIndexLiveData.value) {
                            1 -> {
                                val adapter = binding.liveList.adapter as? SearchLiveStreamAdapter
                                adapter?.let {
                                    binding.liveList.suppressLayout(false)
                                    val newPosition = it.selectedPosition + liveColumns
                                    // The bound is listOfStreams.size. For example, with 10
                                    // streams, position 7 + 3 = 10 is past index 9, so nothing
                                    // moves, while 6 moves to 9.
                                    if (newPosition <= it.listOfStreams.size - 1) {
                                        it.setSelectedPosition(newPosition)
                                        searchViewModel.setStreamPosition(it.selectedPosition)
                                        binding.liveList.smoothScrollToPosition(newPosition)
                                        // Live EPG for the new row is posted after only 4 ms.
                                        mainHandler.postDelayed(createScrollRunnable(it.selectedPosition), 4)
                                    }
                                }

                            }
                            2 -> {
                                val adapter = binding.seriesList.adapter as? SeriesSearchAdapter
                                adapter?.let {
                                    binding.seriesList.suppressLayout(false)
                                    val newPosition = it.selectedIndex + seriesColumns
                                    // With 2 series columns and 5 series, index 2 moves to 4,
                                    // while index 3 would reach 5 and stays put.
                                    if (newPosition <= it.listOfSeries.size - 1) {
                                        it.setSelectedIndex(newPosition)
                                        searchViewModel.setStreamPosition(it.selectedIndex)
                                        binding.seriesList.smoothScrollToPosition(newPosition)
                                    }
                                }

                            }
                            3 -> {
                                val adapter = binding.movieList.adapter as? MovieSearchAdapter
                                adapter?.let {
                                    binding.movieList.suppressLayout(false)
                                    val newPosition = it.selectedPosition + movieColumns
                                    // Same one-row step for movies, bounded by listOfMovies.size.
                                    if (newPosition <= it.listOfMovies.size - 1) {
                                        it.setSelectedPosition(newPosition)
                                        searchViewModel.setStreamPosition(it.selectedPosition)
                                        binding.movieList.smoothScrollToPosition(newPosition)
                                    }
                                }
                            }
                        }
                    }
                }

            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                binding.search.clearFocus()

                when (activityViewModel.credits.value) {
                    1 -> {
                        // LEFT at credits 1 on the first tab consumes one credit and adds it back
                        // if consumed. On later tabs the index steps down by one and never goes
                        // below 1.
                        when (val currentIndex = searchViewModel.categoryIndexLiveData.value) {
                            1 -> {
                                activityViewModel.consumeCredits(1) { consumed ->
                                    if (consumed) {
                                        activityViewModel.addCredits(1)
                                    }
                                }
                            }
                            else -> {
                                if (currentIndex != null && currentIndex > 1) {
                                    searchViewModel.categoryIndexLiveData.value = currentIndex - 1
                                }
                            }
                        }
                    }
                    2 -> {
                        when (searchViewModel.categoryIndexLiveData.value) {
                            1 -> {
                                val adapter = binding.liveList.adapter as? SearchLiveStreamAdapter
                                adapter?.let {
                                    binding.liveList.suppressLayout(false)

                                    // At credits 2, LEFT moves back one item. At position 0 it
                                    // consumes two credits and adds one back if that succeeds.
                                    var newPosition = it.selectedPosition
                                    if (newPosition > 0) {
                                        newPosition--
                                        it.setSelectedPosition(newPosition)
                                        searchViewModel.setStreamPosition(newPosition)
                                        // The scroll is posted to the handler here, while UP and
                                        // DOWN scroll directly.
                                        mainHandler.post { binding.liveList.smoothScrollToPosition(newPosition) }
                                        // EPG is requested only when landing on the first column.
                                        // For example, 4 becomes 3, and 3 % 3 == 0.
                                        if (newPosition % liveColumns == 0)
                                            mainHandler.postDelayed(createScrollRunnable(it.selectedPosition), 1000)

                                    } else {
                                        activityViewModel.consumeCredits(2) { consumed ->
                                            if (consumed) {
                                                activityViewModel.addCredits(1)
                                            }
                                        }
                                    }
                                }

                            }
                            2 -> {
                                val adapter = binding.seriesList.adapter as? SeriesSearchAdapter
                                adapter?.let {
                                    binding.seriesList.suppressLayout(false)

                                    // Same one-step move for series, using selectedIndex. Index 0
                                    // triggers the two-credit exchange instead.
                                    var newPosition = it.selectedIndex
                                    if (newPosition > 0) {
                                        newPosition -= 1
                                        it.setSelectedIndex(newPosition)
                                        searchViewModel.setStreamPosition(newPosition)
                                        mainHandler.post { binding.seriesList.smoothScrollToPosition(newPosition) }
                                    } else {
                                        activityViewModel.consumeCredits(2) { consumed ->
                                            if (consumed) {
                                                activityViewModel.addCredits(1)
                                            }
                                        }
                                    }
                                }

                            }
                            3 -> {
                                val adapter = binding.movieList.adapter as? MovieSearchAdapter
                                adapter?.let {
                                    binding.movieList.suppressLayout(false)

                                    var newPosition = it.selectedPosition
                                    if (newPosition > 0) {
                                        newPosition--
                                        it.setSelectedPosition(newPosition)
                                        searchViewModel.setStreamPosition(newPosition)
                                        mainHandler.post { binding.movieList.smoothScrollToPosition(newPosition) }
                                    } else {
                                        activityViewModel.consumeCredits(2) { consumed ->
                                            if (consumed) {
                                                activityViewModel.addCredits(1)
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                    else -> {
                        // For other credits values, LEFT adds 2 when filterActive is set.
                        // Otherwise it consumes 1 and adds 1 back on success.
                        if (filterActive) {
                            activityViewModel.addCredits(2)
                        } else {
                            activityViewModel.consumeCredits(1) { consumed ->
                                if (consumed) {
                                    activityViewModel.addCredits(1)
                                }
                            }
                        }
                    }
                }
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                binding.search.clearFocus()

                when (activityViewModel.credits.value) {
                    1 -> {
                        val currentIndex = searchViewModel.categoryIndexLiveData.value
                        // RIGHT at credits 1 steps the tab index up while it is below
                        // searchViewModel.maxRetries. The index is not changed when it is null.
                        if (currentIndex != null && currentIndex < searchViewModel.maxRetries) {
                            searchViewModel.categoryIndexLiveData.value = currentIndex + 1
                        }
                    }
                    2 -> {
                        when (searchViewModel.categoryIndexLiveData.value) {
                            1 -> {
                                val adapter = binding.liveList.adapter as? SearchLiveStreamAdapter
                                adapter?.let {
                                    binding.liveList.suppressLayout(false)

                                    // RIGHT moves forward one item until the last entry of
                                    // listOfStreams.
                                    if (it.selectedPosition < it.listOfStreams.size - 1) {
                                        val newPosition = it.selectedPosition + 1
                                        it.setSelectedPosition(newPosition)
                                        searchViewModel.setStreamPosition(newPosition)
                                        binding.liveList.smoothScrollToPosition(newPosition)

                                        // Live EPG loads only when landing on the last column. For
                                        // example, 1 becomes 2, and 2 % 3 == 2.
                                        if (newPosition % liveColumns == liveColumns - 1) {
                                            mainHandler.postDelayed(createScrollRunnable(it.selectedPosition), 1000)
                                        }
                                    }
                                }

                            }
                            2 -> {
                                val adapter = binding.seriesList.adapter as? SeriesSearchAdapter
                                adapter?.let {
                                    binding.seriesList.suppressLayout(false)

                                    // Series and movies move forward the same way, bounded by
                                    // their own list sizes, with no EPG load.
                                    if (it.selectedIndex < it.listOfSeries.size - 1) {
                                        val newIndex = it.selectedIndex + 1
                                        it.setSelectedIndex(newIndex)
                                        searchViewModel.setStreamPosition(newIndex)
                                        binding.seriesList.smoothScrollToPosition(newIndex)
                                    }
                                }

                            }
                            3 -> {
                                val adapter = binding.movieList.adapter as? MovieSearchAdapter
                                adapter?.let {
                                    binding.movieList.suppressLayout(false)

                                    if (it.selectedPosition < it.listOfMovies.size - 1) {
                                        val newPosition = it.selectedPosition + 1
                                        it.setSelectedPosition(newPosition)
                                        searchViewModel.setStreamPosition(newPosition)
                                        binding.movieList.smoothScrollToPosition(newPosition)
                                    }
                                }
                            }
                        }
                    }
                    else -> {
                        // For other credits values, RIGHT adds 2 credits when filterActive is set
                        // and 1 otherwise.
                        if (filterActive) {
                            activityViewModel.addCredits(2)
                        } else {
                            activityViewModel.addCredits(1)
                        }
                    }
                }
            }

            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER -> {
                // Enter and D-pad center open something only at credits 2. At any other value the
                // key is still reported as handled.
                if (activityViewModel.credits.value == 2) {
                    when (searchViewModel.categoryIndexLiveData.value) {
                        // A selection past the filtered list (none, or fewer results) opens nothing.
                        1 -> {
                            (binding.liveList.adapter as? SearchLiveStreamAdapter)?.takeIf { it.selectedPosition < it.itemCount }?.let { adapter ->
                                val playListStreams = adapter.getNearbyStreams(50)
                                // Sends up to 50 nearby streams. streamIndex is the selection
                                // capped at 50, so 12 stays 12 and 120 becomes 50.
                                startActivity(
                                    Intent(
                                        requireContext(),
                                        FullScreenVideoActivity::class.java
                                    ).putExtra("streamList", playListStreams)
                                        .putExtra("streamIndex", minOf(adapter.selectedPosition, 50))
                                )
                            }
                        }
                        // Sends a window of up to 101 series around the selection, plus the
                        // selected series. With 500 series and index 200, it sends indices 150 to
                        // 250. With 80 series and index 30, the window is clipped to 0 to 79.
                        2 -> {
                            (binding.seriesList.adapter as? SeriesSearchAdapter)?.takeIf { it.selectedIndex < it.itemCount }?.let { adapter ->
                                startActivity(
                                    Intent(
                                        requireContext(),
                                        SeriesInfo::class.java
                                    ).putExtra(
                                        "seriesStreamList",
                                        adapter.listOfSeries.copyOfRange(
                                            if (adapter.selectedIndex - 50 < 0) 0 else adapter.selectedIndex - 50,
                                            (if (adapter.selectedIndex + 50 >= adapter.listOfSeries.size) adapter.listOfSeries.size - 1
                                            else adapter.selectedIndex + 50) + 1
                                        )
                                    ).putExtra("seriesStream", adapter.listOfSeries[adapter.selectedIndex])
                                )
                            }
                        }
                        // Uses the same clipped window for movies. For example, position 10 of 30
                        // movies sends indices 0 to 29, together with the selected movie.
                        3 -> {
                            (binding.movieList.adapter as? MovieSearchAdapter)?.takeIf { it.selectedPosition < it.itemCount }?.let { adapter ->
                                startActivity(
                                    Intent(
                                        requireContext(),
                                        MovieInfo::class.java
                                    ).putExtra(
                                        "movieStreamList",
                                        adapter.listOfMovies.copyOfRange(
                                            if (adapter.selectedPosition - 50 < 0) 0 else adapter.selectedPosition - 50,
                                            (if (adapter.selectedPosition + 50 >= adapter.listOfMovies.size) adapter.listOfMovies.size - 1
                                            else adapter.selectedPosition + 50) + 1
                                        )
                                    ).putExtra("movieStream", adapter.listOfMovies[adapter.selectedPosition])
                                )
                            }
                        }
                    }
                }
            }
            else -> return false
        }
        // Every handled branch except BACK reaches this line, including keys that changed nothing
        // for the current credits value.
        return true
    }

}
