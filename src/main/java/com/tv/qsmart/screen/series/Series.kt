/*
 * Shows series for the current playlist as two panes: a category list and a five-column grid of
 * series, moved through with D-pad keys. seriesViewModel publishes categories, streams, a loading
 * flag and a count through LiveData. baseViewModel.credits records which pane is active: 1 for the
 * category list, 2 for the grid. onViewCreated installs placeholder adapters and observers. The
 * categories observer then builds the real category adapter and loads the selected category, and
 * the streams observer fills the grid and restores the selection. onKeyDown moves selections,
 * delays category loads through a main-thread Handler and opens SeriesInfo for the chosen series.
 */
package com.tv.qsmart.screen.series

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.binding.CategoryListBinding
import app.common.ViewBindings
import app.profile.FocusChangeListener
import app.di.HiltSeriesBase
import app.session.SessionPlayList
import com.tv.qsmart.R
import com.tv.qsmart.dialogs.CustomKeyboardDialog
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.SeriesCategory
import app.ui.adapters.CategoryAdapter
import com.tv.qsmart.screen.series.adapter.SeriesStreamAdapter
import com.tv.qsmart.screen.seriesinfo.SeriesInfo
import com.tv.qsmart.util.ApiEndpoint
import com.tv.qsmart.viewmodel.BaseViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class Series : HiltSeriesBase() {
    /**
     * Set in onCreateView and read by every observer and key handler, so none of them may run
     * before the view is created.
     */
    internal lateinit var binding: CategoryListBinding
    /**
     * Taken from sessionPlayList in onViewCreated. While it is null, no category list request is
     * made and no stream load starts.
     */
    internal var playList: PlayList? = null

    @Inject
    lateinit var sessionPlayList: SessionPlayList
    /**
     * Shared with the activity, so the active-pane value in credits and the quota set here are
     * seen beyond this fragment.
     */
    private val baseViewModel: BaseViewModel by activityViewModels()
    private val seriesViewModel: SeriesViewModel by viewModels()
    /**
     * False while a category change is waiting for its streams. DPAD_RIGHT does nothing until the
     * streams observer sets it true again, so the grid cannot be entered with stale items.
     */
    private var categoryLoaded = false
    /**
     * True until the first stream list arrives. Until then, selections start at 0, and onResume
     * skips re-scrolling the category list.
     */
    private var initialLoad = true
    /**
     * Must match the span count given to the GridLayoutManager, because the D-pad handlers compute
     * row moves and first-column checks from it. For example, index 12 moves up to 7, and 10 % 5
     * == 0 marks a first-column cell.
     */
    private val columnCount=5
    internal lateinit var customKeyboard: CustomKeyboardDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflated root is returned as the fragment view, and binding stays valid until the
        // view is destroyed.
        binding = CategoryListBinding.inflateSeries(inflater)
        return binding.root
    }

    override fun onPause() {
        // Stops the shimmer animation while the screen is not visible. onResume restarts it only
        // if the placeholder is still shown.
        binding.shimmerViewContainer.stopShimmer()
        super.onPause()
    }

    private fun scrollToPosition(
        recyclerView: RecyclerView,
        position: Int,
        smoothScroll: Boolean
    ) {
        // A negative index, such as a cleared selection, is ignored rather than passed to the
        // scroller.
        if (position < 0) return
        if (smoothScroll) {
            // The smooth path centres the target row with the custom scroller below, instead of
            // stopping at the nearest edge.
            val smoothScroller = CenteredSmoothScroller(recyclerView.context)
            smoothScroller.targetPosition = position
            recyclerView.layoutManager?.startSmoothScroll(smoothScroller)
        } else {
            val layoutManager = recyclerView.layoutManager
            // GridLayoutManager extends LinearLayoutManager, so the stream grid passes this check.
            // Any other layout manager makes the instant path do nothing.
            if (layoutManager !is androidx.recyclerview.widget.LinearLayoutManager) return
            // Posting defers the jump until after any pending layout pass, and offset 0 puts the
            // target item at the top edge.
            recyclerView.post {
                layoutManager.scrollToPositionWithOffset(position, 0)
            }

        }
    }

    /**
     * Smooth scroller that moves the target item to the middle of the list rather than just into
     * view.
     */
    class CenteredSmoothScroller(context: Context) : LinearSmoothScroller(context) {

        /**
         * Returns the distance from the view's centre to the box's centre. For example, with the
         * box spanning 0 to 1000 and the view spanning 1200 to 1300, the result is 500 minus 1250,
         * which is -750. snapPreference is not used.
         */
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // Align the center of the view with the center of the box
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
        }

        /**
         * Milliseconds per pixel is 1 / densityDpi. At 320 dpi, that makes a 1000 px scroll take
         * about 3 ms, so moves feel almost immediate.
         */
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            return 1f / displayMetrics.densityDpi
        }

        override fun getVerticalSnapPreference(): Int {
            return LinearSmoothScroller.SNAP_TO_ANY
        }
    }
    /**
     * Hides both the grid and the empty message so that only the shimmer placeholder shows during
     * a fetch.
     */
    private fun showLoadingState() {
        binding.shimmerViewContainer.visibility = View.VISIBLE
        binding.shimmerViewContainer.startShimmer()
        binding.lvStream.visibility = View.GONE
        binding.emptyLayout.visibility = View.GONE
    }

    /**
     * Main-looper handler shared by the delayed scroll and category-load runnables. Each post is
     * preceded by removeCallbacks, so at most one of each is pending.
     */
    private val handler = Handler(Looper.getMainLooper())
private val scrollRunnable = Runnable {
    // Jumps the category list to the stored categoryIndex without animation. It is used to settle
    // the list after a smooth scroll or after returning to the screen.
    scrollToPosition(binding.lvCategory, seriesViewModel.categoryIndex, false)
}

    /**
     * Loads the highlighted category once category moves pause (the 'Series' case of
     * androidx.activity.k_2); while a load is still running it tries again 500 ms later. The
     * streams observer then sets categoryLoaded again.
     */
    private val categoryLoadRunnable: Runnable by lazy { Runnable {
        // Does nothing if there is no category adapter or selection, or no playlist, so no request
        // is built without a playlist.
        val category = (binding.lvCategory.adapter as? CategoryAdapter)?.getSelectedCategory() ?: return@Runnable
        binding.tvCategoryName.text = category.category_name
        val pl = playList ?: return@Runnable
        if (seriesViewModel.loading.value == true) {
            handler.postDelayed(categoryLoadRunnable, 500)
            return@Runnable
        }
        binding.emptyLayout.visibility = View.GONE
        binding.lvStream.visibility = View.VISIBLE
        // The ids -1, -2 and -3 are the synthetic entries that the categories observer prepends.
        // They map to the full series URL, the favourites and the recently watched series. Any
        // other id loads that server category.
        when (category.category_id) {
            "-1" -> seriesViewModel.loadSeriesStream(ApiEndpoint.seriesUrl(pl))
            "-2" -> seriesViewModel.getFavouriteStream()
            "-3" -> seriesViewModel.getRecentlyWatchedSeries()
            else -> seriesViewModel.getSeriesStream(ApiEndpoint.seriesByCategoryUrl(pl, category))
        }
    } }
    override fun onResume() {
        super.onResume()
        // A visible shimmer means a load was still running when the screen paused, so only the
        // animation is restarted.
        if (binding.shimmerViewContainer.visibility == View.VISIBLE) {
            binding.shimmerViewContainer.startShimmer()
        }
        else
        {
            // After the first load, the category list is re-scrolled 100 ms later so the saved
            // category is back in view.
            if (!initialLoad) {
                handler.removeCallbacks(scrollRunnable)
                handler.postDelayed(scrollRunnable, 100)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The search field opens this dialog on Enter instead of the system keyboard, as set up
        // below.
        customKeyboard = CustomKeyboardDialog(requireContext())
        customKeyboard.textListener = { text ->
        }

        baseViewModel.quota = 2
        // The playlist is read once per view creation. Later changes to the session do not reach
        // this screen until the view is recreated.
        playList = sessionPlayList.currentPlayList
        seriesViewModel.checkAndForceCategoryReset()

        val currentPlayList = playList
        // Category fetching starts only when there is a playlist. Without one, the category list
        // keeps its empty placeholder adapter.
        if (currentPlayList != null) {
            val seriesCategoriesUrl = ApiEndpoint.seriesCategoriesUrl(currentPlayList)
            seriesViewModel.getSeriesCategories(currentPlayList.url, currentPlayList.id, seriesCategoriesUrl)
        }

        // Empty placeholder adapters are installed so that the adapter casts in the observers and
        // key handlers find an adapter before data arrives. The categories and streams observers
        // replace or refill them.
        val catAdapter = CategoryAdapter(arrayListOf(), { })
        binding.lvCategory.adapter = catAdapter

        binding.lvStream.apply {
            setHasFixedSize(true)
            setItemViewCacheSize(50)
            recycledViewPool.clear()
            // The span count comes from columnCount, so the grid layout and the D-pad index
            // arithmetic stay in step.
            layoutManager = GridLayoutManager(context, columnCount).apply {
                isItemPrefetchEnabled = true
                initialPrefetchItemCount = 20
            }
            adapter = SeriesStreamAdapter(arrayOf(), arrayOf(), { })
        }

        val categoryBt = arrayOf(
            R.drawable.icon_user,
            R.drawable.icon_user1,
            R.drawable.icon_user2,
            R.drawable.icon_user3,
            R.drawable.icon_user4
        ).toList()

        playList?.let {
            binding.tvProfileName.text = it.nick
            // Picks an icon from the playlist's position among the saved playlists, matched on url
            // and nick. A missing match gives -1 and a null list gives 0, and both become 0.
            // Position 7 gives 7 % 5 = 2, which is icon_user2.
            val index = (sessionPlayList.playLists?.indexOfFirst { m3U -> m3U.url == it.url && m3U.nick == it.nick } ?: 0).coerceAtLeast(0)
            binding.ivProfileIcon.setImageResource(categoryBt[index % categoryBt.size])
            binding.ivProfileIcon.visibility = View.VISIBLE
        }

        // The soft keyboard is suppressed so that only customKeyboard edits the search text.
        binding.search.showSoftInputOnFocus = false

        binding.search.onFocusChangeListener =
            FocusChangeListener(
                this,1)

        // Enables selection highlighting only in the active pane. Updates are skipped while search
        // has focus, so the search field keeps control until a key handler returns focus to a
        // pane.
        baseViewModel.credits.observe(viewLifecycleOwner) {
            if (!binding.search.hasFocus()) {
                when (it) {
                    1 -> {
                        binding.lvCategory.suppressLayout(false)
                        (binding.lvCategory.adapter as CategoryAdapter?)?.updateSelectionDisabled(false)
                        (binding.lvStream.adapter as SeriesStreamAdapter?)?.setSelectionDisabled(true)
                    }

                    2 -> {
                        binding.lvStream.suppressLayout(false)
                        (binding.lvCategory.adapter as CategoryAdapter?)?.updateSelectionDisabled(true)
                        (binding.lvStream.adapter as SeriesStreamAdapter?)?.let {
                            // Entering the grid with no selection starts at the first cell, so
                            // DPAD moves have a valid base index.
                            if (it.selectedIndex < 0) it.selectedIndex = 0
                            it.setSelectionDisabled(false)
                        }

                    }

                    else -> {
                        (binding.lvCategory.adapter as CategoryAdapter?)?.updateSelectionDisabled(true)
                        (binding.lvStream.adapter as SeriesStreamAdapter?)?.setSelectionDisabled(true)
                    }
                }
            }
        }

        // Show the loading state while streams are being fetched
        seriesViewModel.loading.observe(viewLifecycleOwner) { loading ->
            if (loading) {
                showLoadingState()
                // The stream list is disabled during the fetch, so it is not used while its
                // contents are about to be replaced.
                binding.lvStream.isEnabled = false
            }
            else
            {
                binding.shimmerViewContainer.stopShimmer()
                binding.shimmerViewContainer.visibility = View.GONE
                // If the streams observer already showed the empty message, the grid stays hidden
                // instead of reappearing over it.
                if (binding.emptyLayout.visibility != View.VISIBLE)
                    binding.lvStream.visibility = View.VISIBLE
                binding.lvCategory.isEnabled = true
                binding.lvStream.isEnabled = true
                binding.lvCategory.alpha = 1.0f

            }
        }

        // Category list
        seriesViewModel.categories.observe(viewLifecycleOwner) {

            // Three synthetic categories are placed before the server list. A server list of 10
            // gives 13 entries, so server categories start at index 3.
            val categories = ArrayList<SeriesCategory>()
                .apply {
                    add(SeriesCategory("-1", "ALL"))
                    add(SeriesCategory("-2", "Favorite"))
                    add(SeriesCategory("-3", "Recently Watched"))
                    addAll(it)
                }
            val selectedCategoryIndex = seriesViewModel.categoryIndex
            // A saved index from a longer list is reset to 0. For example, an index of 15 with 13
            // entries becomes 0, so the lookups below stay in range.
            if (selectedCategoryIndex>= categories.size)
            {
                seriesViewModel.categoryIndex = 0
            }
            // Each click shows the loading state and fetches that category's streams with the same
            // id mapping as categoryLoadRunnable.
            val catAdapter = CategoryAdapter(categories,
                { category ->
                    playList?.let { playList ->
                        binding.emptyLayout.visibility = View.GONE
                        binding.lvStream.visibility = View.VISIBLE
                        showLoadingState()
                        when (category.category_id) {
                            "-1" -> {
                                val seriesUrl = ApiEndpoint.seriesUrl(playList)
                                seriesViewModel.loadSeriesStream(
                                    seriesUrl
                                )
                            }

                            "-2" -> seriesViewModel.getFavouriteStream()
                            "-3" -> seriesViewModel.getRecentlyWatchedSeries()
                            else -> {
                                seriesViewModel.getSeriesStream(
                                    ApiEndpoint.seriesByCategoryUrl(
                                        playList, category
                                    )
                                )
                            }
                        }
                    }
                }
            )

            binding.lvCategory.adapter = catAdapter

            // A null credits value counts as 1, so on first display the category list starts with
            // selection enabled.
            if ((baseViewModel.credits.value ?: 1) == 1) {
                catAdapter.updateSelectionDisabled(false)
            }

            // The first display starts at the top. Later rebuilds, such as on returning from
            // SeriesInfo, scroll back to the saved category.
            if (initialLoad) {
                binding.lvCategory.scrollToPosition(0)
            } else {
                binding.lvCategory.scrollToPosition(seriesViewModel.categoryIndex)
            }

            playList?.let { playList ->
                catAdapter.selectedIndex = seriesViewModel.categoryIndex
                catAdapter.selectedIndex = seriesViewModel.categoryIndex
                catAdapter.notifyDataSetChanged()
                val categorySize = categories.size
                val selectedIndex = seriesViewModel.categoryIndex

                // A negative index would fail the range check and show "Unknown" instead of
                // throwing.
                if (selectedIndex in 0 until categorySize) {
                    val categoryName = categories[seriesViewModel.categoryIndex].category_name
                    binding.tvCategoryName.text = categoryName
                } else {
                    binding.tvCategoryName.text = "Unknown"
                }

                // Every new category list immediately loads streams for the selected category,
                // using the same id mapping as the click handler.
                when (catAdapter.getSelectedCategory().category_id) {
                    "-1" -> {
                        val seriesUrl = ApiEndpoint.seriesUrl(playList)
                        seriesViewModel.loadSeriesStream(
                            seriesUrl
                        )
                    }

                    "-2" -> seriesViewModel.getFavouriteStream()
                    "-3" -> seriesViewModel.getRecentlyWatchedSeries()
                    else -> {
                        seriesViewModel.getSeriesStream(
                            ApiEndpoint.seriesByCategoryUrl(
                                playList,
                                catAdapter.getSelectedCategory()
                            )
                        )
                    }
                }

            }
        }

        seriesViewModel.streamCount.observe(viewLifecycleOwner) {
            // The count comes straight from the view model, so it does not change when the search
            // filter narrows the grid.
            binding.tvCount.text = "Total Series: ${it}"
        }

        binding.search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            // Filters the current grid on every change. Because each new stream list resets
            // filteredStreams, a filter does not carry over to another category.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                (binding.lvStream.adapter as SeriesStreamAdapter?)?.filter?.filter(s)
            }
        })

        // Stream list
        seriesViewModel.streams.observe(viewLifecycleOwner) { streams ->
            binding.shimmerViewContainer.stopShimmer()
            binding.shimmerViewContainer.visibility = View.GONE
            binding.lvStream.visibility = View.VISIBLE
            binding.lvStream.suppressLayout(false)
            // The existing adapter is reused and both lists are replaced, so any active search
            // filter is dropped and the full list shows.
            val chAdapter = if (binding.lvStream.adapter is SeriesStreamAdapter) {
                (binding.lvStream.adapter as SeriesStreamAdapter).also {
                    it.streams = streams
                    it.filteredStreams = streams
                    it.notifyDataSetChanged()
                }
            } else {
                SeriesStreamAdapter(streams, streams, {}).also { binding.lvStream.adapter = it }
            }

            val catAdapter = binding.lvCategory.adapter as? CategoryAdapter
            val category = catAdapter?.getSelectedCategory()
            // The selected category decides which icon the empty message shows: a star for
            // favourites, the update icon for recently watched, and the error icon otherwise.
            val isFavorite = category?.category_id == "-2"
            val isRecentlyWatched = category?.category_id == "-3"

            if (streams.isEmpty()) {
                with(binding) {
                    emptyLayout.visibility = View.VISIBLE
                    emptyText.text = "No Contents"
                    when {
                        isFavorite -> emptyIcon.setImageResource(R.drawable.star_white)
                        isRecentlyWatched -> emptyIcon.setImageResource(R.drawable.icon_update)
                        else -> emptyIcon.setImageResource(R.drawable.error)
                    }
                    lvStream.visibility = View.GONE
                }
            } else {
                binding.emptyLayout.visibility = View.GONE
                binding.lvStream.visibility = View.VISIBLE
            }

            (binding.lvCategory.adapter as CategoryAdapter?)?.let {
                // The first load always selects cell 0. Later loads restore streamIndex, which
                // Enter saves and category moves reset to 0.
                val indexSelected = if (initialLoad) 0 else seriesViewModel.streamIndex
                chAdapter.selectedIndex = indexSelected
                chAdapter.setSelectedIndex(indexSelected)

                if (initialLoad) {
                    binding.lvStream.scrollToPosition(0)
                    // postValue makes the category pane active asynchronously once the first
                    // streams arrive, which triggers the credits observer.
                    baseViewModel.credits.postValue(1)
                    initialLoad = false
                } else {
                    val currentCredit = baseViewModel.credits.value
                    // When the grid is already active, for example after returning from
                    // SeriesInfo, the restored cell is highlighted, scrolled to and focused.
                    // Otherwise the grid is shown from the top.
                    if (currentCredit == 2) {
                        chAdapter.setSelectionDisabled(false)
                        binding.lvStream.scrollToPosition(seriesViewModel.streamIndex)
                        binding.lvStream.requestFocus()
                    } else {
                        binding.lvStream.scrollToPosition(0)
                    }
                }
                // Ends the block on DPAD_RIGHT that categoryLoadRunnable and the category moves
                // set up.
                categoryLoaded = true
            }
        }

    }

    /**
     * Handles D-pad, Enter and Back itself, and returns true for every key code, so the caller
     * treats each key as handled. The active pane is read from baseViewModel.credits.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // True only for auto-repeat events while a key is held. Back and Left ignore them, and
        // category moves use them to skip smooth scrolling.
        val isPressed = (event?.repeatCount ?: 0) > 0
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                when {
                    binding.search.hasFocus() -> {
                        // Enter on the search field opens the custom keyboard, since the system
                        // keyboard is suppressed.
                        customKeyboard.show(binding.search, false)
                    }
                    baseViewModel.credits.value == 2 -> {
                        val catAdapter =
                            binding.lvCategory.adapter as CategoryAdapter? ?: return true
                        val chAdapter = binding.lvStream.adapter as SeriesStreamAdapter? ?: return true
                        // Saves both positions before leaving, so the categories and streams
                        // observers can restore the same category and cell on return.
                        seriesViewModel.categoryIndex = catAdapter.selectedIndex
                        seriesViewModel.streamIndex = chAdapter.selectedIndex
                        // The whole unfiltered list is published through ViewBindings before
                        // SeriesInfo starts.
                        ViewBindings.seriesStreams = chAdapter.streams
                        // Opens details only for an index inside streams. A -1 selection or an
                        // empty list starts nothing.
                        if (chAdapter.selectedIndex in chAdapter.streams.indices) {
                            startActivity(
                                Intent(requireContext(), SeriesInfo::class.java)
                                    .putExtra(
                                        "seriesStream",
                                        chAdapter.streams[chAdapter.selectedIndex]
                                    )
                                    .putExtra("categoryName", catAdapter.getSelectedCategory().category_name)
                            )
                        }
                    }


                }
            }

            KeyEvent.KEYCODE_BACK -> {
                // Ignore key repeats
                if (isPressed) return true

                // Clear any pending search input
                binding.search.text?.clear()

                // Dismiss keyboard if visible
                customKeyboard.dismissIfShowing()

                // If search has focus, clear it and return focus to the active list
                if (binding.search.hasFocus()) {
                    // Leaving search returns focus to whichever pane credits names, and the key is
                    // handled here without leaving the screen.
                    binding.search.clearFocus()
                    when (baseViewModel.credits.value) {
                        1 -> {
                            // Return to category selection
                            (binding.lvCategory.adapter as? CategoryAdapter)?.updateSelectionDisabled(
                                false
                            )
                            binding.lvCategory.requestFocus()
                        }

                        2 -> {
                            // Return to stream selection
                            (binding.lvStream.adapter as? SeriesStreamAdapter)?.setSelectionDisabled(
                                false
                            )
                            binding.lvStream.requestFocus()
                        }
                    }
                    return true
                }

                // Handle back based on pane
                when (baseViewModel.credits.value) {
                    // In the category pane, Back calls consumeCredits(1) and finishes the activity
                    // only if that reports success.
                    1 -> {
                        // Exit if at category level
                        baseViewModel.consumeCredits(1) { success ->
                            if (success) {
                                requireActivity().finish()
                            }
                        }
                    }

                    2 -> {
                        // Return to category selection
                        (binding.lvStream.adapter as SeriesStreamAdapter?)?.setSelectedIndex(-1)
                        binding.lvCategory.suppressLayout(false)
                        binding.lvStream.suppressLayout(true)
                        // Setting the value synchronously makes the credits observer re-enable
                        // category selection before this handler returns.
                        baseViewModel.credits.value = 1
                    }

                    else -> {
                        // With neither pane active, consumeCredits(1) is followed by addCredits(1)
                        // on success, and the activity stays open.
                        baseViewModel.consumeCredits(1) { success ->
                            if (success) {
                                baseViewModel.addCredits(1)
                            }
                        }
                    }
                }
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Right does nothing until streams for the current category have arrived or while
                // search is focused.
                if (!categoryLoaded || binding.search.hasFocus()) return true
                binding.search.clearFocus()

                if (baseViewModel.credits.value != 2) {
                    // Outside the grid, Right hands the pane change to
                    // baseViewModel.addCredits(1).
                    baseViewModel.addCredits(1)
                } else {
                    val streamAdapter = binding.lvStream.adapter as SeriesStreamAdapter?
                    streamAdapter?.let { adapter ->
                        binding.lvCategory.suppressLayout(true)
                        binding.lvStream.suppressLayout(false)

                        val currentIndex = adapter.selectedIndex
                        // Moves one cell right and wraps across rows: index 4, the last cell of
                        // row 0, goes to 5. The last stream is the limit, so with 12 streams index
                        // 11 stays put.
                        if (currentIndex < adapter.streams.size - 1) {
                            adapter.setSelectedIndex(currentIndex + 1)
                            binding.lvStream.scrollToPosition(currentIndex + 1)
                        }
                    }
                }
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Ignore key repeats
                if (isPressed) return true

                // While search has focus, Left is left to the text field and does nothing here.
                if (binding.search.hasFocus()) return true
                if (binding.search.hasFocus()) {
                    binding.search.clearFocus()

                    baseViewModel.consumeCredits(1) { success ->
                        if (success) {
                            baseViewModel.addCredits(1)
                        }
                    }

                    return true
                }

                binding.search.clearFocus()

                // Outside the grid, Left calls consumeCredits(1) and then addCredits(1) on
                // success, and focus stays in the category pane.
                if (baseViewModel.credits.value != 2) {
                    baseViewModel.consumeCredits(1) { success ->
                        if (success) {
                            baseViewModel.addCredits(1)

                        }
                    }

                } else {
                    val streamAdapter = binding.lvStream.adapter as SeriesStreamAdapter?
                    streamAdapter?.let { adapter ->
                        binding.lvCategory.suppressLayout(true)
                        binding.lvStream.suppressLayout(false)

                        val currentIndex = adapter.selectedIndex
                        // The first column is found with index % columnCount. Index 7 gives 2, so
                        // the selection moves to 6. Index 5 gives 0, so the exit path runs.
                        val isFirstInRow = currentIndex % columnCount == 0

                        if (!isFirstInRow && currentIndex > 0) {
                            adapter.setSelectedIndex(currentIndex - 1)
                            binding.lvStream.scrollToPosition(currentIndex - 1)
                        } else {
                            // From the first column, Left clears the search, unlocks both lists
                            // and finishes the activity if consumeCredits(1) succeeds.
                            binding.search.text?.clear()
                            binding.lvCategory.suppressLayout(false)
                            binding.lvStream.suppressLayout(false)

                            baseViewModel.consumeCredits(1) { success ->
                                if (success) {
                                    requireActivity().finish()
                                }
                            }
                        }
                    }
                }
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // Down from the search field returns focus and selection to the pane named by
                // credits, and the key stops there.
                if (binding.search.hasFocus()) {
                    binding.search.clearFocus()

                    when (baseViewModel.credits.value) {
                        1 -> {
                            // Return to category selection
                            (binding.lvCategory.adapter as? CategoryAdapter)?.updateSelectionDisabled(
                                false
                            )
                            binding.lvCategory.requestFocus()
                        }

                        2 -> {
                            // Return to stream selection
                            (binding.lvStream.adapter as? SeriesStreamAdapter)?.setSelectionDisabled(
                                false
                            )
                            binding.lvStream.requestFocus()
                        }
                    }
                    return true
                }

                binding.search.clearFocus()

                when (baseViewModel.credits.value) {
                    1 -> {
                        // Category list navigation
                        val catAdapter = binding.lvCategory.adapter as CategoryAdapter?
                        catAdapter?.let { adapter ->
                            binding.lvCategory.suppressLayout(false)
                            // Moves one category down and stops at the last entry. streamIndex is
                            // reset, so the new category opens at its first cell.
                            if (seriesViewModel.categoryIndex < adapter.itemCount - 1) {
                                val newIndex = seriesViewModel.categoryIndex + 1
                                seriesViewModel.categoryIndex = newIndex
                                seriesViewModel.streamIndex = 0
                                adapter.selectedIndex = newIndex
                                adapter.notifyDataSetChanged()

                                binding.tvCategoryName.text = adapter.getSelectedCategory().category_name
                                // Blocks Right until the new category's streams arrive through
                                // categoryLoadRunnable.
                                categoryLoaded = false
                                // A held key scrolls instantly, because isPressed is true for
                                // repeats, and a single press scrolls smoothly.
                                scrollToPosition(
                                    binding.lvCategory,
                                    seriesViewModel.categoryIndex,
                                    !isPressed
                                )
                                // Scroll again after a short delay
                                handler.removeCallbacks(scrollRunnable)
                                handler.postDelayed(scrollRunnable, 500)
                                // Each press cancels and re-posts the 500 ms load, so holding Down
                                // loads only the category where movement stops.
                                handler.removeCallbacks(categoryLoadRunnable)
                                handler.postDelayed(categoryLoadRunnable, 500)
                            }
                        }
                    }

                    2 -> {
                        // Stream list navigation
                        val streamAdapter = binding.lvStream.adapter as SeriesStreamAdapter?
                        streamAdapter?.let { adapter ->
                            binding.lvCategory.suppressLayout(true)
                            binding.lvStream.suppressLayout(false)
                            val currentIndex = adapter.selectedIndex
                            // Moves down one row of columnCount cells and stays put past the end.
                            // With 14 streams, index 8 goes to 13, but index 9 would need 14 and
                            // does not move.
                            val newIndex = currentIndex + columnCount
                            if (newIndex <= adapter.streams.size - 1) {
                                adapter.setSelectedIndex(newIndex)
                                binding.lvStream.scrollToPosition(newIndex)
                            }
                        }
                    }
                }
            }

            KeyEvent.KEYCODE_DPAD_UP -> {
                // While search has focus, Up does nothing, so focus can only leave search by Down,
                // Back or Enter handling.
                if (binding.search.hasFocus()) return true

                when (baseViewModel.credits.value) {
                    1 -> {
                        // Category list navigation
                        val catAdapter = binding.lvCategory.adapter as CategoryAdapter?
                        catAdapter?.let { adapter ->
                            binding.lvCategory.suppressLayout(false)
                            // Moves one category up and stops at index 0, with the same reset,
                            // scroll and delayed load as the Down case.
                            if (seriesViewModel.categoryIndex > 0) {
                                categoryLoaded = false
                                val newIndex = seriesViewModel.categoryIndex - 1
                                seriesViewModel.categoryIndex = newIndex
                                seriesViewModel.streamIndex = 0
                                adapter.selectedIndex = newIndex
                                adapter.notifyDataSetChanged()
                                binding.tvCategoryName.text = adapter.getSelectedCategory().category_name
                                scrollToPosition(binding.lvCategory, seriesViewModel.categoryIndex, !isPressed)
                                // Scroll again after a short delay
                                handler.removeCallbacks(scrollRunnable)
                                handler.postDelayed(scrollRunnable, 500)
                                handler.removeCallbacks(categoryLoadRunnable)
                                handler.postDelayed(categoryLoadRunnable, 500)
                            }
                        }
                    }

                    2 -> {
                        // Stream list navigation
                        val streamAdapter = binding.lvStream.adapter as SeriesStreamAdapter?
                        streamAdapter?.let { adapter ->
                            binding.lvCategory.suppressLayout(true)
                            binding.lvStream.suppressLayout(false)
                            val currentIndex = adapter.selectedIndex
                            // Moves up one row. Index 12 goes to 7, and any index below 5 has no
                            // row above it.
                            val newIndex = currentIndex - columnCount
                            if (newIndex >= 0) {
                                adapter.setSelectedIndex(newIndex)
                                binding.lvStream.scrollToPosition(newIndex)
                            } else {
                                // Top row: move focus to the search field
                                binding.lvCategory.suppressLayout(false)
                                binding.lvStream.suppressLayout(false)
                                // From the top row, both lists are unlocked and focus goes to
                                // search. The grid selection is kept for when Down returns focus
                                // to the grid.
                                binding.search.requestFocus()
                            }
                        }
                    }
                }
            }
        }
        return true
    }
}
