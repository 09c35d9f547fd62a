package com.tv.qsmart.screen.search

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.media3.common.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import app.di.HiltPortalSearchBase
import app.search.MovieSearchAdapter
import app.search.SeriesSearchAdapter
import app.session.SessionPlayList
import com.tv.qsmart.R
import com.tv.qsmart.databinding.FragmentSearchPortalBinding
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.screen.search.adapter.SearchLiveStreamAdapter
import com.tv.qsmart.viewmodel.BaseViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Search over a Stalker/MAG portal playlist: three tabs (live, series, movies), a debounced query
 * (SearchTextWatcher) and per-tab totals from the portal.
 */
@AndroidEntryPoint
class PortalSearch : HiltPortalSearchBase() {

    @Inject
    lateinit var sessionPlayList: SessionPlayList

    lateinit var binding: FragmentSearchPortalBinding
    val searchViewModel: PortalSearchViewModel by viewModels()
    private val baseViewModel: BaseViewModel by activityViewModels()

    var pendingRunnable: Runnable? = null
    val runnableHandler = Handler(Looper.getMainLooper())
    var playList: PlayList? = null
    val logTag = "PortalSearch"
    var savedFocusId: Int? = null

    lateinit var liveAdapter: SearchLiveStreamAdapter
    lateinit var movieAdapter: MovieSearchAdapter
    lateinit var seriesAdapter: SeriesSearchAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSearchPortalBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playList = sessionPlayList.playList
        setupRecyclerViews()
        setupObservers()

        binding.liveTab.setOnClickListener { selectTab(1) }
        binding.seriesTab.setOnClickListener { selectTab(2) }
        binding.movieTab.setOnClickListener { selectTab(3) }
        binding.filterLiveStreams.addTextChangedListener(SearchTextWatcher(this))
        selectTab(searchViewModel.currentPage.value ?: 1)
        updateCategoryCounts(this)

        // Nothing is asked of the portal until its handshake succeeds.
        val list = playList ?: return
        searchViewModel.ensureAuthenticated(requireContext(), list) { ok ->
            if (ok) runnableHandler.post(SearchRunnable(this, list, 0))
            else Log.w(logTag, "Portal authentication failed")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        runnableHandler.removeCallbacksAndMessages(null)
        pendingRunnable = null
    }

    private fun setupRecyclerViews() {
        liveAdapter = SearchLiveStreamAdapter(emptyArray(), emptyArray(), emptyList(), PlayLiveStream(this))
        seriesAdapter = SeriesSearchAdapter(emptyArray(), emptyArray(), emptyList(), OpenSeriesInfo(this))
        movieAdapter = MovieSearchAdapter(emptyArray(), emptyArray(), emptyList(), OpenMovieInfo(this))
        binding.gridStreams.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.gridSeries.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.gridMovies.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.gridStreams.adapter = liveAdapter
        binding.gridSeries.adapter = seriesAdapter
        binding.gridMovies.adapter = movieAdapter
    }

    private fun setupObservers() {
        val owner = viewLifecycleOwner
        searchViewModel.isLoading.observe(owner, FunctionObserver(LoadingObserver(this)))
        baseViewModel.focusTarget.observe(owner, FunctionObserver(FocusTargetObserver(this)))
        searchViewModel.liveCategories.observe(owner, FunctionObserver(LiveCategoriesObserver(this)))
        searchViewModel.movieCategories.observe(owner, FunctionObserver(MovieCategoriesObserver(this)))
        searchViewModel.seriesCategories.observe(owner, FunctionObserver(SeriesCategoriesObserver(this)))
        searchViewModel.liveTotal.observe(owner, FunctionObserver(LiveTotalObserver(this)))
        searchViewModel.seriesTotal.observe(owner, FunctionObserver(SeriesTotalObserver(this)))
        searchViewModel.vodTotal.observe(owner, FunctionObserver(VodTotalObserver(this)))
        searchViewModel.liveStreams.observe(owner, FunctionObserver(LiveStreamsObserver(this)))
        searchViewModel.seriesStreams.observe(owner, FunctionObserver(SeriesStreamsObserver(this)))
        searchViewModel.movieStreams.observe(owner, FunctionObserver(MovieStreamsObserver(this)))
        searchViewModel.shortEpgMap.observe(owner, FunctionObserver(ShortEpgObserver(this)))
    }

    /** Shows the grid of tab 1 (live), 2 (series) or 3 (movies) and fills it from the last results. */
    fun selectTab(tab: Int) {
        searchViewModel.tabType.value = tab
        searchViewModel.currentPage.value = tab
        binding.gridStreams.visibility = if (tab == 1) View.VISIBLE else View.GONE
        binding.gridSeries.visibility = if (tab == 2) View.VISIBLE else View.GONE
        binding.gridMovies.visibility = if (tab == 3) View.VISIBLE else View.GONE
        listOf(binding.liveTab, binding.seriesTab, binding.movieTab).forEachIndexed { index, tabView ->
            tabView.setBackgroundResource(if (index + 1 == tab) R.drawable.round_corner_selector else R.drawable.rounded_main_vertical)
            tabView.setTextColor(ContextCompat.getColor(requireContext(), if (index + 1 == tab) android.R.color.black else R.color.white))
        }
        binding.noLiveStreamFound.visibility = View.GONE
        binding.noSeriesFound.visibility = View.GONE
        binding.noMoviesFound.visibility = View.GONE
        when (tab) {
            1 -> searchViewModel.liveStreams.value?.let { LiveStreamsObserver(this).invoke(it) }
            2 -> searchViewModel.seriesStreams.value?.let { SeriesStreamsObserver(this).invoke(it) }
            else -> searchViewModel.movieStreams.value?.let { MovieStreamsObserver(this).invoke(it) }
        }
    }

    companion object {
        /**
         * Tab labels: with an empty query the portal's totals (once known), otherwise the number
         * of results found.
         */
        fun updateCategoryCounts(fragment: PortalSearch) {
            val vm = fragment.searchViewModel
            val typed = !fragment.binding.filterLiveStreams.text.isNullOrBlank()
            fun count(results: Int?, total: Int?): Int = (if (typed) results else total ?: results) ?: 0
            setLabel(fragment, fragment.binding.liveTab, R.string.search_live, count(vm.liveStreams.value?.size, vm.liveTotal.value))
            setLabel(fragment, fragment.binding.seriesTab, R.string.search_series, count(vm.seriesStreams.value?.size, vm.seriesTotal.value))
            setLabel(fragment, fragment.binding.movieTab, R.string.search_movie, count(vm.movieStreams.value?.size, vm.vodTotal.value))
        }

        private fun setLabel(fragment: PortalSearch, view: TextView, label: Int, count: Int) {
            view.text = fragment.getString(label, count)
        }

        fun logTotals(fragment: PortalSearch) {
            val vm = fragment.searchViewModel
            Log.i(fragment.logTag, "Totals → live=${vm.liveTotal.value}, series=${vm.seriesTotal.value}, vod=${vm.vodTotal.value}")
        }
    }
}
