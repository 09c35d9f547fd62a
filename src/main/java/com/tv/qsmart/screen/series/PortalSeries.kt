/*
 * Shows portal series as a category list beside a paged grid of five columns, driven by
 * remote-control keys that the host activity forwards to onKeyDown. Picking a category, by click
 * or after D-pad movement settles, goes through selectCategory, which clears the search and asks
 * the view model for a new stream. The view model's paging flow feeds the grid adapter, and both
 * its seriesState and the adapter's load states switch between shimmer, grid and empty layout. The
 * activity-shared credits value acts as the focus level, 1 for categories and 2 for the grid, and
 * its observer applies that to both adapters. Search text is debounced 500 ms on a main-thread
 * handler into the same stream request, and opening an item starts PortalSeriesInfo with the
 * loaded list and the current portal session values.
 */
package com.tv.qsmart.screen.series

import app.ui.adapters.CategoryAdapter
import app.ui.adapters.SeriesStreamAdapter
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.di.HiltPortalSeriesBase
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.paging.LoadState
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.R
import com.tv.qsmart.dialogs.CustomKeyboardDialog
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.SeriesCategory
import com.tv.qsmart.network.PortalAuthState
import com.tv.qsmart.network.PortalClientFactory
import com.tv.qsmart.screen.seriesinfo.PortalSeriesInfo
import com.tv.qsmart.viewmodel.BaseViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.binding.CategoryListBinding
import app.series.listener.ScrollToItemRunnable
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.session.SessionPlayList

@AndroidEntryPoint
class PortalSeries : HiltPortalSeriesBase() {

    /**
     * Scoped to the host activity, so credits and quota are shared with the activity, while
     * viewModel below is fragment-scoped and keeps categoryIndex across view recreation.
     */
    internal val sharedViewModel: BaseViewModel by activityViewModels()
    internal val viewModel: PortalSeriesViewModel by viewModels()

    internal lateinit var binding: CategoryListBinding
    /**
     * Stays null when the session has no current playlist; selectCategory and searchRunnable then
     * return early and nothing is requested.
     */
    internal var playList: PlayList? = null
    @Inject lateinit var sessionPlayList: SessionPlayList
    internal lateinit var seriesPagingAdapter: SeriesStreamAdapter
    internal lateinit var customKeyboard: CustomKeyboardDialog
    /**
     * The only record of whether the custom keyboard is open; the Enter and Back branches toggle
     * on it, so every path that shows or dismisses the keyboard also sets it.
     */
    internal var keyboardVisible = false
    /**
     * Category whose streams are loaded; its id picks the search parameters and the empty-state
     * icon.
     */
    internal var selectedCategory: SeriesCategory? = null

    /**
     * Right is ignored while this is false; Up and Down in the category list clear it, and it is
     * set again only when the adapter's refresh state reaches NotLoading.
     */
    internal var navigationEnabled = false
    /**
     * Set again by every selectCategory; the first page update of that category clears it and
     * posts credits 1.
     */
    internal var firstLoad = true
    /**
     * Used both as the grid span and as the row stride for Up and Down, and in the left-column
     * test for Left; for example Down from position 7 targets 12.
     */
    private val columnCount = 5
    /**
     * Carries the search and category debounce runnables on the main thread; onDestroyView drops
     * both.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val searchWatcher = object : TextWatcher {
        // Cancelling before reposting means only the last edit within 500 ms starts a search, so
        // typing "abc" quickly sends one request for "abc".
        override fun afterTextChanged(s: Editable?) {
            handler.removeCallbacks(searchRunnable)
            handler.postDelayed(searchRunnable, 500L)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Clearing the field shows no shimmer here, but afterTextChanged still reruns the
            // search with an empty query.
            if (!s.isNullOrEmpty()) {
                showShimmer()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    }

    // Debounced search within the selected category
    private val searchRunnable = Runnable {
        // Pseudo ids are mapped as in selectCategory: "-1" (ALL) and "-2" (Favorite) send a null
        // category, "-2" also sets the favorite flag, while "-3" and real ids are sent unchanged,
        // together with the current search text.
        val playList = playList ?: return@Runnable
        val categoryId = selectedCategory?.category_id
        viewModel.getSeriesStream(
            requireContext(), playList,
            if (categoryId == "-1" || categoryId == "-2") null else categoryId,
            categoryId == "-2", binding.search.text?.toString()
        )
    }

    // Loads the category highlighted by D-pad navigation once it settles
    private val categoryRunnable = Runnable {
        (binding.lvCategory.adapter as? CategoryAdapter)?.let { selectCategory(it.getSelectedCategory()) }
    }

    // ------------------ Lifecycle ------------------
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding is lateinit, so the runnables and onKeyDown depend on this having run before
        // they touch the views.
        binding = CategoryListBinding.inflateSeries(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        customKeyboard = CustomKeyboardDialog(requireContext())
        // Searching is driven only by searchWatcher on binding.search; this listener does nothing.
        customKeyboard.textListener = {}

        // Only ACTION_DOWN is handled. Enter or Center toggles the custom keyboard, with
        // setShowSoftInputOnFocus(false) keeping the system IME from opening on the field; Back is
        // consumed only when the keyboard is open, otherwise false lets it travel on.
        binding.search.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER,
                    KeyEvent.KEYCODE_ENTER -> {
                        if (keyboardVisible) {
                            customKeyboard.dismissIfShowing()
                            keyboardVisible = false
                            true
                        } else {
                            (binding.search).setShowSoftInputOnFocus(false)
                            keyboardVisible = true
                            customKeyboard.show(binding.search, false)
                            true
                        }
                    }
                    KeyEvent.KEYCODE_BACK -> {
                        if (keyboardVisible) {
                            hideKeyboard()
                            true
                        } else false
                    }
                    else -> false
                }
            } else false
        }


        // The underline drawable is shared: its alpha goes to 255 while the field is focused and
        // 200 otherwise.
        val searchUnderline: Drawable? = binding.searchInput.background
        binding.search.setOnFocusChangeListener { _, hasFocus ->
            searchUnderline?.alpha = if (hasFocus) 255 else 200
            binding.searchInput.background = searchUnderline
        }

        sharedViewModel.quota = 2

        // Read once per view; later session changes are not picked up until the view is recreated.
        playList = sessionPlayList.currentPlayList

        playList?.let { playList ->
            binding.tvProfileName.text = playList.nick
            val drawables = listOf(
                R.drawable.icon_user,
                R.drawable.icon_user1,
                R.drawable.icon_user2,
                R.drawable.icon_user3,
                R.drawable.icon_user4
            )

            val sessionPlaylist = sessionPlayList.playLists
            // Avatar choice: the playlist's position in the session list, matched on both url and
            // nick, with a missing match or null list falling back to 0; modulo 5 then picks the
            // icon, so index 7 gives 7 % 5 = 2 and icon_user2.
            val index = sessionPlaylist?.indexOfFirst { it.url == playList.url && it.nick == playList.nick } ?: -1
            val safeIndex = if (index >= 0) index else 0
            val drawableIndex = safeIndex % drawables.size
            binding.ivProfileIcon.setImageResource(drawables[drawableIndex])
            binding.ivProfileIcon.visibility = View.VISIBLE
        }

        // On click the adapter snapshot is copied into an ArrayList for the intent, and indexOf
        // finds the clicked item by equality.
        seriesPagingAdapter = SeriesStreamAdapter(onItemClick = { seriesStream ->
            val seriesData = seriesStream
            val liveList = seriesPagingAdapter.snapshot().items
            val liveStreamList = ArrayList(liveList)
            val index = liveStreamList.indexOf(seriesData)
            val portalSeriesInfo = Intent(requireContext(), PortalSeriesInfo::class.java).apply {
                // snapshot().items holds only loaded items, not placeholders, so the list and
                // index cover what the pager has loaded; indexOf yields -1 when the item is not
                // among them.
                putExtra("seriesList", liveStreamList)
                putExtra("seriesData", seriesData)
                putExtra("seriesIndex", index)

                // Portal session values are read at click time and copied, so the next screen gets
                // the same base url, path, token and cookies.
                putExtra("portalBaseUrl", PortalAuthState.baseUrl)
                putExtra("portalPhp", PortalClientFactory.currentPortalPath)
                putExtra("portalToken", PortalAuthState.token)
                putExtra("portalCookies", PortalAuthState.cookies)
            }
            startActivity(portalSeriesInfo)
        })

        binding.lvStream.adapter = seriesPagingAdapter
        // On the first page update after a category change, unless credits is 0, firstLoad is
        // cleared and credits posted as 1, which returns focus to the category list; later updates
        // in the same category do nothing here.
        seriesPagingAdapter.addOnPagesUpdatedListener {
            if (!isStateIdle() && firstLoad) {
                firstLoad = false
                sharedViewModel.credits.postValue(1)
            }
        }
        // The adapter's loadStateFlow is collected twice: once for navigationEnabled and once
        // further down for the visibility of the shimmer and the empty layout.
        addLoadStateObserver()
        observeTotalCount()

        // Without a playlist no categories are requested and both lists stay empty.
        if (playList != null) {
            viewModel.getSeriesCategories(requireContext(), playList!!)
        }

        // With no item animator, the notifyDataSetChanged calls used for selection rebind without
        // animation; the cache of 50 and prefetch of 30 equal ten and six rows of five.
        binding.lvStream.apply {
            setHasFixedSize(false)
            setItemViewCacheSize(50)
            recycledViewPool.clear()
            itemAnimator = null
            layoutManager = GridLayoutManager(context, columnCount).apply {
                isItemPrefetchEnabled = true
                initialPrefetchItemCount = 30
            }
        }

        binding.search.apply {
            isFocusable = true
            isFocusableInTouchMode = true
        }

        // Applies the focus level: 1 makes the category list active and hides the grid highlight;
        // 2 hands selection to the grid and disables the category list; any other value, 0 or null
        // included, disables both. notifyDataSetChanged rebinds every row so the changed flag is
        // drawn.
        sharedViewModel.credits.observe(viewLifecycleOwner, Observer { level ->
            when (level) {
                1 -> {
                    binding.lvCategory.suppressLayout(false)
                    (binding.lvCategory.adapter as? CategoryAdapter)?.updateSelectionDisabled(false)
                    (binding.lvStream.adapter as? SeriesStreamAdapter)?.apply {
                        selectionDisabled = true
                        notifyDataSetChanged()
                    }

                }
                2 -> {
                    binding.lvStream.suppressLayout(false)
                    (binding.lvCategory.adapter as? CategoryAdapter)?.updateSelectionDisabled(true)
                    (binding.lvStream.adapter as? SeriesStreamAdapter)?.apply {
                        // A position of -1, as left by Back, is moved to 0 so the highlight lands
                        // on the first cell.
                        if (selectedPosition < 0) selectedPosition = 0
                        selectionDisabled = false
                        notifyDataSetChanged()
                    }

                }
                else -> {
                    (binding.lvCategory.adapter as? CategoryAdapter)?.updateSelectionDisabled(true)
                    (binding.lvStream.adapter as? SeriesStreamAdapter)?.apply {
                        selectionDisabled = true
                        notifyDataSetChanged()
                    }
                }
            }
        })

        // Three pseudo categories are put in front of the loaded ones, so the first real category
        // sits at index 3, and categoryIndex indexes this combined list.
        viewModel.categories.observe(viewLifecycleOwner, Observer { categories ->
            val categoryList = arrayListOf(
                SeriesCategory("-1", "ALL"),
                SeriesCategory("-2", "Favorite"),
                SeriesCategory("-3", "Recently Watched")
            ).apply {
                addAll(categories)
            }
            // A new adapter is built for each emission; a click calls selectCategory at once,
            // without the 500 ms debounce used for D-pad moves.
            binding.lvCategory.adapter = CategoryAdapter(categoryList) { category ->
                selectCategory(category)
            }
            val initialIndex = viewModel.categoryIndex
            scrollToPosition(binding.lvCategory, initialIndex, shouldAnimate = false)
            if (this.playList != null) {
                val adapter = binding.lvCategory.adapter as CategoryAdapter
                adapter.selectedIndex = viewModel.categoryIndex
                val size = categoryList.size
                val currentIndex = viewModel.categoryIndex
                // An out-of-range categoryIndex shows "Unknown" and leaves selectCategory to use
                // the adapter's own selection; with ten entries and index 3 the first real
                // category is loaded.
                if (currentIndex in 0 until size) {
                    val category = categoryList[viewModel.categoryIndex]
                    binding.tvCategoryName.text = category.category_name
                    selectedCategory = category
                } else {
                    binding.tvCategoryName.text = "Unknown"
                    selectedCategory = null
                }
                selectCategory(selectedCategory ?: adapter.getSelectedCategory())
            }
        })

        viewLifecycleOwner.lifecycleScope.launch {
            // seriesState is collected only while the view is STARTED. Error and Empty both show
            // the empty layout, Loading shows shimmer, and any other state is ignored; the search
            // field stays visible in both outcomes.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.seriesState.collectLatest { state ->
                    when (state) {
                        is SeriesState.Loading -> showShimmer()
                        is SeriesState.Error,
                        is SeriesState.Empty -> {
                            binding.shimmerViewContainer.visibility = View.GONE
                            binding.shimmerViewContainer.stopShimmer()
                            binding.lvStream.visibility = View.GONE
                            binding.emptyLayout.visibility = View.VISIBLE
                            binding.searchInput.visibility = View.VISIBLE
                        }
                        is SeriesState.Success -> {
                            binding.shimmerViewContainer.visibility = View.GONE
                            binding.shimmerViewContainer.stopShimmer()
                            binding.lvStream.visibility = View.VISIBLE
                            binding.emptyLayout.visibility = View.GONE
                            binding.searchInput.visibility = View.VISIBLE
                        }
                        else -> Unit
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Runs until the view is destroyed. With collectLatest, a new PagingData cancels the
            // previous submitData before the new one is submitted.
            viewModel.seriesPagingFlow.collectLatest { mediaStreamPagingData ->
                seriesPagingAdapter.submitData(mediaStreamPagingData)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            seriesPagingAdapter.loadStateFlow.collectLatest { state ->
                if (state.refresh is LoadState.Loading) showShimmer() else {
                    binding.shimmerViewContainer.stopShimmer()
                    binding.shimmerViewContainer.visibility = View.GONE
                }
                // Empty means the refresh finished with zero items; together with a refresh error
                // it shows the empty layout, whose icon follows the category: star for "-2",
                // update icon for "-3", error icon for all others.
                val isEmpty = state.refresh is LoadState.NotLoading && seriesPagingAdapter.itemCount == 0
                binding.apply {
                    if (state.refresh is LoadState.Error || isEmpty) {
                        binding.emptyIcon.setImageResource(
                            when (selectedCategory?.category_id) {
                                "-2" -> R.drawable.star_white
                                "-3" -> R.drawable.icon_update
                                else -> R.drawable.error
                            }
                        )
                        emptyLayout.visibility = View.VISIBLE
                        searchInput.visibility = View.VISIBLE
                        lvStream.visibility = View.GONE
                        shimmerViewContainer.stopShimmer()
                        shimmerViewContainer.visibility = View.GONE
                    } else {
                        emptyLayout.visibility = View.GONE
                        lvStream.visibility = View.VISIBLE
                    }
                }
            }
        }
        // Added last; selectCategory removes and re-adds it around its own text reset.
        binding.search.addTextChangedListener(searchWatcher)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops pending search and category runnables so none of them touches the binding after
        // the view is gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        // The shimmer is stopped while paused and restarted on resume only if it is still visible.
        binding.shimmerViewContainer.stopShimmer()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (binding.shimmerViewContainer.visibility == View.VISIBLE) {
            binding.shimmerViewContainer.startShimmer()
        }
    }

    // Re-enables right navigation once a category has finished loading
    private fun addLoadStateObserver() {
        // This only ever sets navigationEnabled to true; it is cleared by the Up and Down category
        // moves.
        viewLifecycleOwner.lifecycleScope.launch {
            seriesPagingAdapter.loadStateFlow.collectLatest { state ->
                if (state.refresh is LoadState.NotLoading) navigationEnabled = true
            }
        }
    }

    // ------------------ Keyboard Functions ------------------

    internal fun hideKeyboard() {
        keyboardVisible = false
        customKeyboard.dismissIfShowing()
    }

    /**
     * Does nothing when the grid is empty. coerceIn leaves 0 for any non-empty list, so the first
     * cell is the target. credits is posted, so the credits observer applies grid mode later, and
     * focus is requested in a post because the cell's view holder may not be bound yet; if none is
     * found, no focus moves.
     */
    private fun focusFirstStream() {
        val adapter = binding.lvStream.adapter as? SeriesStreamAdapter ?: return
        if (adapter.itemCount <= 0) return
        val idx = 0.coerceIn(0, max(0, adapter.itemCount - 1))
        sharedViewModel.credits.postValue(2)
        binding.lvCategory.suppressLayout(true)
        binding.lvStream.suppressLayout(false)
        adapter.updateSelectedPosition(idx)
        binding.lvStream.scrollToPosition(idx)
        binding.lvStream.post {
            binding.lvStream.findViewHolderForAdapterPosition(idx)?.itemView?.requestFocus()
        }
    }

    /** Gives focus back to the grid cell that was selected before the search field took it. */
    internal fun scrollToLastItem() {
        // A selection of -1 is clamped to 0, so the first cell is used when nothing was selected.
        val position = seriesPagingAdapter.selectedPosition.coerceAtLeast(0)
        binding.lvStream.scrollToPosition(position)
        binding.lvStream.post(ScrollToItemRunnable(this, position))
    }

    // ------------------ Selection & Key Handling ------------------

    internal fun showShimmer() {
        // Hides the grid and the empty layout but leaves the search field as it is.
        binding.shimmerViewContainer.visibility = View.VISIBLE
        binding.shimmerViewContainer.startShimmer()
        binding.lvStream.visibility = View.GONE
        binding.emptyLayout.visibility = View.GONE
    }

    private fun scrollToPosition(view: RecyclerView, position: Int, shouldAnimate: Boolean) {
        // Negative positions, such as an unset index, are ignored.
        if (position < 0) return
        if (shouldAnimate) {
            // Smoothly scrolls the target row to the middle of the list
            val smoothScroller = object : LinearSmoothScroller(view.context) {
                // Returns the distance between the list's centre and the item's centre, so the
                // item ends up centred. For a box of 0..1000 and an item at 1200..1300 it gives
                // 500 - 1250 = -750, which moves the item to 450..550.
                override fun calculateDtToFit(
                    viewStart: Int,
                    viewEnd: Int,
                    boxStart: Int,
                    boxEnd: Int,
                    snapPreference: Int
                ): Int = (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
            }
            smoothScroller.targetPosition = position
            view.layoutManager?.startSmoothScroll(smoothScroller)
        } else {
            // Requires a LinearLayoutManager, which includes GridLayoutManager. The call is posted
            // so that view.height is measured, and the offset puts the item's top edge at half the
            // list height.
            val manager = view.layoutManager as? LinearLayoutManager ?: return
            view.post { manager.scrollToPositionWithOffset(position, view.height / 2) }
        }
    }

    internal fun selectCategory(value: SeriesCategory) {
        val categoryId = value.category_id
        // Without a playlist nothing changes, not even selectedCategory or the title.
        val playList = playList ?: return

        selectedCategory = value
        // firstLoad is reset so the first page update of the new category posts credits 1 again.
        firstLoad = true
        binding.tvCategoryName.text = value.category_name

        binding.lvStream.suppressLayout(false)
        // The watcher is detached while the field is cleared, so the reset does not schedule a
        // debounced search that would repeat the request made below.
        binding.search.removeTextChangedListener(searchWatcher)
        binding.search.setText("")
        binding.search.addTextChangedListener(searchWatcher)
        showShimmer()

        val isFavorite = categoryId == "-2"
        val isRecentlyWatched = categoryId == "-3"

        // The empty icon is set now so it already matches the category before any load state
        // arrives.
        if (isFavorite) binding.emptyIcon.setImageResource(R.drawable.star_white)
        else if (isRecentlyWatched) binding.emptyIcon.setImageResource(R.drawable.icon_update)
        else binding.emptyIcon.setImageResource(R.drawable.error)

        // Uses the same mapping as searchRunnable but with no query: ALL and Favorite send a null
        // category, Favorite sets the flag, and "-3" and real ids are passed as they are.
        when (categoryId) {
            "-1" -> viewModel.getSeriesStream(
                requireContext(), playList,
                null, false, null
            )
            "-2" -> viewModel.getSeriesStream(
                requireContext(), playList,
                null, true, null
            )
            "-3" -> viewModel.getSeriesStream(
                requireContext(), playList,
                "-3", false, null
            )
            else -> viewModel.getSeriesStream(
                requireContext(), playList,
                categoryId, false, null
            )
        }
    }

    internal fun isStateIdle(): Boolean {
        // A null credits value counts as 1, so only an explicit 0 is idle.
        val credits = sharedViewModel.credits.value ?: 1
        return credits == 0
    }

    /**
     * credits doubles as the focus level here: 1 means the category list, 2 means the stream grid.
     * True when the key is taken here; Back that leaves the screen and other keys go on to the
     * activity.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // With the keyboard open, Back closes it, drops focus from the search field and
                // moves to the first grid cell, or to nothing if the grid is empty.
                if (keyboardVisible) {
                    hideKeyboard()
                    binding.search.clearFocus()
                    focusFirstStream()
                    return true
                }
                when (sharedViewModel.credits.value) {
                    2 -> {
                        (binding.lvStream.adapter as? SeriesStreamAdapter)?.updateSelectedPosition(-1)
                        binding.lvCategory.suppressLayout(false)
                        binding.lvStream.suppressLayout(true)
                        sharedViewModel.credits.value = 1
                    }
                    1 -> {
                        // From the category list, the activity is finished if consumeCredits
                        // reports the call as handled; returning false also passes Back on to the
                        // activity.
                        sharedViewModel.consumeCredits(1) { isHandled ->
                            if (isHandled) {
                                requireActivity().finish()
                            }
                        }
                        return false
                    }
                    else -> sharedViewModel.consumeCredits(1) { isHandled ->
                        if (isHandled) {
                            // For any other level, null included, a handled consume is followed by
                            // addCredits(1).
                            sharedViewModel.addCredits(1)
                        }
                    }
                }
            }

            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER -> {
                // Enter acts only in grid mode, but is still consumed in every mode. getOrNull
                // returns null for an out-of-range position or an unloaded placeholder, so nothing
                // opens then; otherwise the same extras as a click are sent.
                if (sharedViewModel.credits.value == 2) {
                    (binding.lvStream.adapter as SeriesStreamAdapter?)?.let { adapter ->
                        val item = adapter.snapshot().getOrNull(adapter.selectedPosition)
                        if (item != null) {
                            val seriesList = adapter.snapshot().items
                            val seriesListCopy = ArrayList(seriesList)
                            val seriesIndex = seriesListCopy.indexOf(item)
                            val i = Intent(requireContext(), PortalSeriesInfo::class.java).apply {
                                putExtra("seriesList", seriesListCopy)
                                putExtra("seriesData", item)
                                putExtra("seriesIndex", seriesIndex)

                                putExtra("portalBaseUrl", PortalAuthState.baseUrl)
                                putExtra("portalPhp", PortalClientFactory.currentPortalPath)
                                putExtra("portalToken", PortalAuthState.token)
                                putExtra("portalCookies", PortalAuthState.cookies)
                            }
                            startActivity(i)
                        }
                    }
                }
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Repeats are swallowed, so holding Left moves at most one cell per press.
                if ((event?.repeatCount ?: 0) > 0) return true
                binding.search.clearFocus()
                // Outside grid mode, Left runs the same consume-then-add pattern as Back at other
                // levels and is consumed.
                if (sharedViewModel.credits.value != 2) {
                    sharedViewModel.consumeCredits(1) { isHandled ->
                        if (isHandled) {
                            sharedViewModel.addCredits(1)
                        }
                    }
                    return true
                }

                binding.lvCategory.suppressLayout(true)
                binding.lvStream.suppressLayout(false)

                (binding.lvStream.adapter as? SeriesStreamAdapter)?.let { liveAdapter ->
                    val currentIndex = liveAdapter.selectedPosition
                    // The left column or no selection leaves the grid: positions 0, 5 and 10 (or
                    // -1) unfreeze both lists and finish the activity if the consume is handled;
                    // position 7 moves to 6.
                    if (currentIndex % columnCount == 0 || currentIndex <= 0) {
                        binding.lvCategory.suppressLayout(false)
                        binding.lvStream.suppressLayout(false)
                        sharedViewModel.consumeCredits(1) { isHandled ->
                            if (isHandled) {
                                requireActivity().finish()
                            }
                        }
                    } else {
                        val nextPos = currentIndex - 1
                        liveAdapter.updateSelectedPosition(nextPos)
                        binding.lvStream.scrollToPosition(nextPos)
                    }
                }
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Right is swallowed while a category is still loading; outside grid mode it calls
                // addCredits(1) and is consumed.
                if (!navigationEnabled) return true
                binding.search.clearFocus()
                if (sharedViewModel.credits.value != 2) {
                    sharedViewModel.addCredits(1)
                    return true
                }
                binding.lvCategory.suppressLayout(true)
                binding.lvStream.suppressLayout(false)
                (binding.lvStream.adapter as? SeriesStreamAdapter)?.let { liveAdapter ->
                    val current = liveAdapter.selectedPosition
                    // Positions run in reading order, so Right from the last column wraps to the
                    // first cell of the next row (4 to 5); at the last item nothing happens.
                    if (current + 1 < liveAdapter.itemCount) {
                        val nextPos = current + 1
                        liveAdapter.updateSelectedPosition(nextPos)
                        binding.lvStream.scrollToPosition(nextPos)
                    }
                }
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                binding.search.clearFocus()
                when (sharedViewModel.credits.value) {
                    1 -> {
                        // In the category list, Down stops at the last entry, moves the highlight
                        // and title at once, and blocks Right until the new category has loaded.
                        val adapter = binding.lvCategory.adapter as? CategoryAdapter ?: return true
                        if (adapter.selectedIndex < adapter.itemCount - 1) {
                            val nextIndex = viewModel.categoryIndex + 1
                            viewModel.categoryIndex = nextIndex
                            val la = binding.lvCategory
                            adapter.selectedIndex = viewModel.categoryIndex
                            adapter.notifyDataSetChanged()
                            binding.tvCategoryName.text = adapter.getSelectedCategory().category_name
                            navigationEnabled = false
                            // Only a fresh press animates; held keys jump without animation, and
                            // the 500 ms debounce means holding Down loads only the category where
                            // it stops.
                            val shouldAnimate = (event?.repeatCount ?: 0) <= 0
                            val h = handler
                            scrollToPosition(la, viewModel.categoryIndex, shouldAnimate)
                            h.removeCallbacks(categoryRunnable)
                            h.postDelayed(categoryRunnable, 500L)
                        }
                    }
                    2 -> {
                        binding.lvCategory.suppressLayout(true)
                        binding.lvStream.suppressLayout(false)
                        (binding.lvStream.adapter as? SeriesStreamAdapter)?.let { adapter ->
                            val nextPosition = adapter.selectedPosition + columnCount
                            if (nextPosition < adapter.itemCount) {
                                adapter.updateSelectedPosition(nextPosition)
                                binding.lvStream.scrollToPosition(nextPosition)
                            }
                        }
                    }
                }
            }

            KeyEvent.KEYCODE_DPAD_UP -> {
                binding.search.clearFocus()
                when (sharedViewModel.credits.value) {
                    1 -> {
                        (binding.lvCategory.adapter as? CategoryAdapter)?.let { adapter ->
                            if (adapter.selectedIndex > 0) {
                                // Mirrors Down for the category list: stops at index 0, shows the
                                // new name at once and loads it only after 500 ms without further
                                // moves.
                                navigationEnabled = false
                                viewModel.categoryIndex = viewModel.categoryIndex - 1
                                adapter.selectedIndex = viewModel.categoryIndex
                                adapter.notifyDataSetChanged()
                                binding.tvCategoryName.text = adapter.getSelectedCategory().category_name
                                val shouldAnimate = (event?.repeatCount ?: 0) <= 0
                                val h = handler
                                scrollToPosition(binding.lvCategory, viewModel.categoryIndex, shouldAnimate)
                                h.removeCallbacks(categoryRunnable)
                                h.postDelayed(categoryRunnable, 500L)
                            }
                        }
                    }
                    2 -> {
                        binding.lvCategory.suppressLayout(true)
                        binding.lvStream.suppressLayout(false)
                        (binding.lvStream.adapter as? SeriesStreamAdapter)?.let { liveAdapter ->
                            val prevPos = liveAdapter.selectedPosition - columnCount
                            if (prevPos >= 0) {
                                liveAdapter.updateSelectedPosition(prevPos)
                                binding.lvStream.scrollToPosition(prevPos)
                            } else {
                                binding.lvCategory.suppressLayout(false)
                                binding.lvStream.suppressLayout(false)
                                binding.search.isEnabled = true
                                if (!binding.search.hasFocus()) binding.search.requestFocus()
                                binding.search.setShowSoftInputOnFocus(false)
                                keyboardVisible = true
                                customKeyboard.show(binding.search, false)
                            }
                        }
                    }
                }
            }

            else -> return false
        }
        // Every branch that gets this far reports the key as consumed, including Back from the
        // grid and Enter outside grid mode.
        return true
    }

}
