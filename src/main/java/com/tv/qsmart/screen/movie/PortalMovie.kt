/*
 * A TV movie browser screen: a category list beside a five-column paged grid of movies, moved
 * through with D-pad keys handled in handleKeyDown. Which list has focus is kept as an integer in
 * the activity-scoped baseViewModel.credits, where 0 counts as loading and 1 and 2 name the two
 * lists. Both the key handler and the credits observer branch on that value. Categories arrive
 * through viewModel.movieCategories with three synthetic entries prepended, and each selection or
 * debounced search calls selectCategory, which asks the view model for a stream whose PagingData
 * is submitted to moviePagingAdapter. Load-state collectors swap the shimmer placeholder for the
 * grid or an empty view, and Enter or a click opens PortalMovieInfo with the loaded items and the
 * portal session values.
 */
package com.tv.qsmart.screen.movie

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.paging.LoadState
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.R
import com.tv.qsmart.databinding.PortalMovieBinding
import com.tv.qsmart.dialogs.CustomKeyboardDialog
import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.network.PortalAuthState
import app.movies.adapter.CategoryAdapter as MovieCategoryAdapter
import app.movies.adapter.StreamPagingAdapter
import com.tv.qsmart.screen.movieinfo.PortalMovieInfo
import app.session.SessionPlayList
import com.tv.qsmart.viewmodel.BaseViewModel
import app.di.HiltPortalMovieBase
import dagger.hilt.android.AndroidEntryPoint
import java.util.ArrayList
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Hilt injects sessionPlayList into this fragment when it attaches, so it is ready by the time
 * onViewCreated reads the current playlist from it.
 */
@AndroidEntryPoint
class PortalMovie : HiltPortalMovieBase() {

    /**
     * Replaced on every onCreateView; posted runnables and view-lifecycle collectors touch it, so
     * they must not outlive the view (see onDestroyView).
     */
    lateinit var binding: PortalMovieBinding

    /**
     * Scoped to the activity, so its credits focus state and quota outlive this fragment's view
     * and are shared with anything else using the same activity-scoped model.
     */
    private val baseViewModel: BaseViewModel
            by activityViewModels()

    /**
     * Fragment-scoped, so categoryIndex and streamIndex survive view recreation and are used to
     * restore the selected category when categories are delivered again.
     */
    val viewModel: PortalMovieViewModel
            by viewModels()

    @Inject lateinit var sessionPlayList: SessionPlayList

    /**
     * Null until onViewCreated copies the session's current playlist; selectCategory and category
     * loading do nothing while it is null.
     */
    private var appPlayList: PlayList? = null

    lateinit var moviePagingAdapter: StreamPagingAdapter

    /**
     * Gates D-pad Right: only while true does Right move the grid selection or call addCredits;
     * moving between categories with Up or Down sets it back to false.
     */
    var categoryFocusLocked = false

    private lateinit var customKeyboard: CustomKeyboardDialog
    /**
     * Makes Back close the custom keyboard instead of changing focus; set when Up leaves the
     * grid's top row, cleared by hideCustomKeyboard.
     */
    var keyboardVisible = false

    /**
     * Category whose stream is showing; read by the debounced search and sent as the info screen's
     * category name.
     */
    var selectedCategory: MovieCategory? = null
    /**
     * Favorite ids seen at the last resume; null until the first onResume, so the first resume
     * never triggers a refresh.
     */
    private var lastFavoriteIds: String? = null

    /**
     * True after a fresh category selection until the first pages update arrives while not
     * loading, which then hands focus to the category list.
     */
    private var firstLoad = true

    /**
     * Column count of the grid; the Up, Down and Left arithmetic in handleKeyDown assumes each row
     * holds exactly this many items.
     */
    private val spanCount = 5
    /**
     * Main-thread handler for the 500 ms search and category debounces; all its callbacks are
     * cleared in onDestroyView.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val searchTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Shows the shimmer as soon as non-empty text appears, before the debounced search
            // actually runs.
            if (!s.isNullOrEmpty()) showLoadingState()
        }
        override fun afterTextChanged(s: Editable?) {
            // Debounce typing before acting on the search text
            handler.removeCallbacks(searchRunnable)
            // Each edit reschedules the search, so typing three letters within 500 ms of each
            // other runs it once, 500 ms after the last letter.
            handler.postDelayed(searchRunnable, 500L)
        }
    }

    /**
     * Passes the current text even when empty; an empty string is not null, so selectCategory
     * keeps the search field and firstLoad as they are instead of resetting them.
     */
    private val searchRunnable = Runnable {
        selectedCategory?.let { selectCategory(it, binding.search.text.toString()) }
        // Runs even without a selected category and acts on whatever items the grid holds now,
        // which can still be the previous results because the new stream loads asynchronously.
        scrollToSelectedMovie()
    }
    /**
     * Fired 500 ms after the last Up or Down in the category list, so holding the key loads only
     * the category where it stops.
     */
    private val categoryRunnable = Runnable {
        (binding.lvCategory.adapter as? MovieCategoryAdapter)?.let { adapter ->
            selectCategory(adapter.getSelectedCategory())
        }
    }

    /**
     * The flag is cleared whether or not the dialog was actually showing.
     */
    fun hideCustomKeyboard() {
        keyboardVisible = false
        customKeyboard.dismissIfShowing()
    }

    /**
     * Moves focus into the grid at its first item: selectedIndex always works out to 0 once the
     * grid has an item, the focus state becomes 2, and the category list's layout is frozen. With
     * an empty grid nothing changes at all.
     */
    fun scrollToSelectedMovie() {
        (binding.lvStream.adapter as? StreamPagingAdapter)?.let { adapter ->
            if (adapter.itemCount > 0) {
                val selectedIndex = 0.coerceAtLeast(0).coerceAtMost(adapter.itemCount - 1)
                // postValue applies the new state on a later main-thread pass, so the credits
                // observer runs after this method returns.
                baseViewModel.credits.postValue(2)
                binding.lvCategory.suppressLayout(true)
                binding.lvStream.suppressLayout(false)
                adapter.updateSelectedPosition(selectedIndex)
                binding.lvStream.scrollToPosition(selectedIndex)
                // Posted so the centering scroll runs after the layout caused by the jump above.
                binding.lvStream.post { scrollCategoryTo(binding.lvStream, selectedIndex, smooth = true) }
            }
        }
    }

    /**
     * Resets the search and the grid for the given category and requests its stream; with a
     * query (the typed search) the text stays and the category's stream is searched. Does nothing
     * without a current playlist.
     */
    fun selectCategory(category: MovieCategory, query: String? = null) {
        // Without a playlist nothing happens and selectedCategory keeps its previous value.
        val pl = appPlayList ?: return
        selectedCategory = category
        // A null query means a new category choice: the name label updates, firstLoad is re-armed
        // and the search text is cleared.
        if (query == null) {
            firstLoad = true
            binding.tvCategoryName.text = category.category_name
            binding.lvStream.suppressLayout(false)
            // The watcher is detached while the text is cleared, so clearing it neither shows the
            // shimmer nor schedules a search.
            binding.search.removeTextChangedListener(searchTextWatcher)
            binding.search.setText("")
            binding.search.addTextChangedListener(searchTextWatcher)
        }
        showLoadingState()
        // The synthetic entries added in the category observer map to special requests: ALL (-1)
        // and Favorite (-2) pass no category id, Favorite alone sets the boolean flag, and
        // Recently Watched passes -3 as its id; real categories pass their own id.
        when (category.category_id) {
            "-1" -> viewModel.getMovieStream(requireContext(), pl, null, false, query)
            "-2" -> viewModel.getMovieStream(requireContext(), pl, null, true, query)
            "-3" -> viewModel.getMovieStream(requireContext(), pl, "-3", false, query)
            else -> viewModel.getMovieStream(requireContext(), pl, category.category_id, false, query)
        }
    }

    /**
     * Only the value 0 counts as loading; a null value does not.
     */
    val isLoading: Boolean get() = baseViewModel.credits.value == 0

    /**
     * The focus state in baseViewModel.credits (1 for categories, 2 for the grid) decides what
     * each D-pad key does. True when the key is taken here; Back that leaves the screen and other
     * keys go on to the activity.
     */
    fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Enter or center opens the highlighted movie only while the grid has focus (state 2); in
        // other states the key is still consumed.
        when (keyCode) {
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                if (baseViewModel.credits.value == 2) {
                    val currentCategoryAdapter = binding.lvCategory.adapter
                    currentCategoryAdapter?.let { categoryView ->
                        val categoryAdapter = categoryView as MovieCategoryAdapter
                        val streamAdapter = binding.lvStream.adapter as? StreamPagingAdapter
                        streamAdapter?.let { adapter ->
                            val selectedMovie = adapter.peek(adapter.selectedPosition)
                            if (selectedMovie != null) {
                                // Both positions go into the fragment-scoped view model;
                                // categoryIndex is what the category observer restores when
                                // categories are delivered again.
                                viewModel.categoryIndex = categoryAdapter.selectedPosition
                                viewModel.streamIndex = adapter.selectedPosition
                                // The info screen gets only the items loaded so far, not the whole
                                // category; snapshot().items drops unloaded placeholders, and
                                // indexOf finds the movie by equality within that list.
                                val items = moviePagingAdapter.snapshot().items
                                val dataList = ArrayList(items)
                                val selectedIndex = dataList.indexOf(selectedMovie)
                                appPlayList?.url
                                val movieInfoIntent = Intent(requireContext(), PortalMovieInfo::class.java).apply {
                                    putExtra("movieList", dataList)
                                    putExtra("movieData", selectedMovie)
                                    putExtra("movieIndex", selectedIndex)
                                    putExtra(
                                        "portalBaseUrl",
                                        PortalAuthState.baseUrl ?: viewModel.repository.portalRoot
                                    )
                                    putExtra("portalPhp", viewModel.repository.portalFile)
                                    putExtra("portalToken", PortalAuthState.token)
                                    putExtra("portalCookies", PortalAuthState.cookies)
                                    // Without a selected category the info screen is titled
                                    // Related Movies.
                                    putExtra("categoryName", selectedCategory?.category_name ?: "Related Movies")
                                }
                                startActivity(movieInfoIntent)
                            }
                        }
                    }
                }
            }

            KeyEvent.KEYCODE_BACK -> {
                // With the custom keyboard open, Back only closes it and returns focus to the
                // grid's first item.
                if (keyboardVisible) {
                    hideCustomKeyboard()
                    binding.search.clearFocus()
                    scrollToSelectedMovie()
                } else {
                    when (baseViewModel.credits.value) {
                        2 -> {
                            (binding.lvStream.adapter as? StreamPagingAdapter)?.updateSelectedPosition(-1)
                            binding.lvCategory.suppressLayout(false)
                            binding.lvStream.suppressLayout(true)
                            baseViewModel.credits.value = 1
                        }

                        1 -> {
                            // From the category list, the activity is finished only when
                            // consumeCredits reports success.
                            baseViewModel.consumeCredits(1) { success ->
                                if (success) requireActivity().finish()
                            }
                            // Returning false lets the Back key continue to the caller even though
                            // it was acted on here.
                            return false
                        }

                        else -> {
                            // In any other state, including 0 while loading, a credit is consumed
                            // and added back when that succeeds; no focus change is made here
                            // directly.
                            baseViewModel.consumeCredits(1) { success ->
                                if (success) baseViewModel.addCredits(1)
                            }
                        }
                    }
                }
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Unless categoryFocusLocked is set, Right does nothing but is still consumed.
                if (categoryFocusLocked) {
                    binding.search.clearFocus()
                    // Outside the grid state, Right only calls addCredits(1).
                    if (baseViewModel.credits.value != 2) {
                        baseViewModel.addCredits(1)
                        return true
                    }
                    binding.lvCategory.suppressLayout(true)
                    binding.lvStream.suppressLayout(false)
                    (binding.lvStream.adapter as? StreamPagingAdapter)?.let { adapter ->
                        val nextPos = adapter.selectedPosition + 1
                        // Moves by one index with no row check, so from position 4 in the last
                        // column the selection goes to 5, the first column of the next row; at the
                        // last item it stays.
                        if (nextPos < adapter.itemCount) {
                            adapter.updateSelectedPosition(nextPos)
                            binding.lvStream.scrollToPosition(nextPos)
                        }
                    }
                }
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Auto-repeated Left presses are swallowed, so holding the key cannot run on into
                // the exit path below.
                if ((event?.repeatCount ?: 0) > 0) return true
                binding.search.clearFocus()
                // Outside the grid, Left consumes a credit and adds it back on success, without
                // moving any selection.
                if (baseViewModel.credits.value != 2) {
                    baseViewModel.consumeCredits(1) { success ->
                        if (success) baseViewModel.addCredits(1)
                    }
                    return true
                }
                binding.lvCategory.suppressLayout(true)
                binding.lvStream.suppressLayout(false)
                (binding.lvStream.adapter as? StreamPagingAdapter)?.let { adapter ->
                    val currentPos = adapter.selectedPosition
                    // The column is position modulo spanCount: at 7 the selection moves to 6, but
                    // at 5 or 0 (first column) or with no selection (-1) control goes to the exit
                    // path.
                    if (currentPos % spanCount != 0 && currentPos > 0) {
                        val prevPos = currentPos - 1
                        adapter.updateSelectedPosition(prevPos)
                        binding.lvStream.scrollToPosition(prevPos)
                    } else {
                        // Leaving from the first column unfreezes both lists and finishes the
                        // activity when consumeCredits succeeds.
                        binding.lvCategory.suppressLayout(false)
                        binding.lvStream.suppressLayout(false)
                        baseViewModel.consumeCredits(1) { success ->
                            if (success) requireActivity().finish()
                        }
                    }
                }
            }


            KeyEvent.KEYCODE_DPAD_UP -> {
                binding.search.clearFocus()
                when (baseViewModel.credits.value) {
                    2 -> {
                        (binding.lvStream.adapter as? StreamPagingAdapter)?.let { adapter ->
                            val currentPos = adapter.selectedPosition
                            // Up moves a full row while one exists above, so position 7 becomes 2.
                            if (currentPos >= spanCount) {
                                val newPos = currentPos - spanCount
                                adapter.updateSelectedPosition(newPos)
                                binding.lvStream.scrollToPosition(newPos)
                            } else {
                                // Top row reached: move focus to the search field and open the on-screen keyboard
                                binding.lvCategory.suppressLayout(false)
                                binding.lvStream.suppressLayout(false)
                                binding.search.isEnabled = true
                                // The search field takes focus and the system input method is
                                // suppressed, so only the custom keyboard appears.
                                if (!binding.search.hasFocus()) binding.search.requestFocus()
                                binding.search.showSoftInputOnFocus = false
                                keyboardVisible = true
                                customKeyboard.show(binding.search, isNumeric = false)
                            }
                        }
                    }

                    1 -> {
                        (binding.lvCategory.adapter as? MovieCategoryAdapter)?.let { adapter ->
                            if (adapter.selectedPosition > 0) {
                                categoryFocusLocked = false
                                // The index is stepped from viewModel.categoryIndex, not from
                                // adapter.selectedPosition, so the two must already agree; they
                                // are set together here and when categories are delivered.
                                viewModel.categoryIndex = viewModel.categoryIndex - 1
                                adapter.selectedPosition = viewModel.categoryIndex
                                adapter.notifyDataSetChanged()
                                binding.tvCategoryName.text = adapter.getSelectedCategory().category_name
                                val isKeyHeld = (event?.repeatCount ?: 0) > 0
                                // Smooth scrolling is skipped while the key auto-repeats, so the
                                // list keeps up with a held key.
                                scrollCategoryTo(binding.lvCategory, viewModel.categoryIndex, smooth = !isKeyHeld)
                                handler.removeCallbacks(categoryRunnable)
                                // Only the label and highlight change right away; the stream
                                // request waits for the debounce.
                                handler.postDelayed(categoryRunnable, 500L)
                            }
                        }
                    }

                    else -> {}
                }
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                binding.search.clearFocus()
                when (baseViewModel.credits.value) {
                    2 -> {
                        (binding.lvStream.adapter as? StreamPagingAdapter)?.let { adapter ->
                            val newPos = adapter.selectedPosition + spanCount
                            if (newPos < adapter.itemCount) {
                                adapter.updateSelectedPosition(newPos)
                                binding.lvStream.scrollToPosition(newPos)
                            }
                        }
                    }

                    1 -> {
                        (binding.lvCategory.adapter as? MovieCategoryAdapter)?.let { adapter ->
                            if (adapter.selectedPosition < adapter.itemCount - 1) {
                                viewModel.categoryIndex = viewModel.categoryIndex + 1
                                adapter.selectedPosition = viewModel.categoryIndex
                                adapter.notifyDataSetChanged()
                                binding.tvCategoryName.text = adapter.getSelectedCategory().category_name
                                categoryFocusLocked = false
                                val isKeyHeld = (event?.repeatCount ?: 0) > 0
                                scrollCategoryTo(binding.lvCategory, viewModel.categoryIndex, smooth = !isKeyHeld)
                                handler.removeCallbacks(categoryRunnable)
                                handler.postDelayed(categoryRunnable, 500L)
                            }
                        }
                    }

                    else -> {}
                }
            }

            else -> return false
        }
        // Every listed key that reaches here is consumed; unlisted keys return false earlier.
        return true
    }

    /**
     * Brings position into view in either list: the smooth path delegates to CenterSmoothScroller,
     * and the immediate path centers the item itself.
     */
    fun scrollCategoryTo(view: RecyclerView, position: Int, smooth: Boolean) {
        // Negative positions, such as a cleared selection, are ignored.
        if (position < 0) return
        if (smooth) {
            val smoothScroller = CenterSmoothScroller(view.context).apply {
                targetPosition = position
            }
            view.layoutManager?.startSmoothScroll(smoothScroller)
        } else {
            (view.layoutManager as? LinearLayoutManager)?.let { layoutManager ->
                view.post {
                    // Runs after pending layout; if the item has no view yet its width is unknown,
                    // so it is only scrolled to the start edge.
                    val viewHolder = view.findViewHolderForAdapterPosition(position)
                    if (viewHolder == null) {
                        layoutManager.scrollToPositionWithOffset(position, 0)
                        return@post
                    }
                    val itemWidth = viewHolder.itemView.width
                    // Offset that centers the item: a 1000-pixel list and a 200-pixel item give
                    // 400. Only a LinearLayoutManager, which GridLayoutManager extends, takes this
                    // path.
                    val centerOffset = (view.width / 2) - (itemWidth / 2)
                    layoutManager.scrollToPositionWithOffset(position, centerOffset)
                }
            }
        }
    }

    /**
     * Undone by the load-state collector when a refresh finishes, which then shows either the grid
     * or the empty layout.
     */
    fun showLoadingState() {
        binding.apply {
            shimmerViewContainer.visibility = View.VISIBLE
            shimmerViewContainer.startShimmer()
            lvStream.visibility = View.GONE
            emptyLayout.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PortalMovieBinding.inflate(inflater)
        // appPlayList is only set in onViewCreated, so this header setup applies when the view is
        // recreated for an existing fragment instance; the first creation gets it in
        // onViewCreated.
        appPlayList?.let { pl ->
            binding.tvProfileName.text = pl.nick
            val icons = listOf(
                R.drawable.icon_user,
                R.drawable.icon_user1,
                R.drawable.icon_user2,
                R.drawable.icon_user3,
                R.drawable.icon_user4
            )
            // The icon follows the playlist's position in the session list, matched by url and
            // nick; a missing match or list gives 0, and the index wraps, so position 7 picks the
            // third icon.
            var index = sessionPlayList.playLists?.indexOfFirst { it.url == pl.url && it.nick == pl.nick } ?: 0
            if (index < 0) index = 0
            binding.ivProfileIcon.setImageResource(icons[index % icons.size])
            binding.ivProfileIcon.visibility = View.VISIBLE
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops pending search and category runnables so they cannot run against a view that is
        // gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        // The shimmer stops while paused and restarts in onResume only if the placeholder is still
        // visible.
        binding.shimmerViewContainer.stopShimmer()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (binding.shimmerViewContainer.visibility == View.VISIBLE) {
            binding.shimmerViewContainer.startShimmer()
        }
        // Reload the list when the favorites changed while another screen was open
        val prefs = requireContext().getSharedPreferences("portal_fav", Context.MODE_PRIVATE)
        val currentFavoriteIds = prefs.getString("fav_ids", "") ?: ""
        // Refreshes only when an earlier resume recorded ids and the stored string differs now,
        // for example going from no stored ids to one.
        if (lastFavoriteIds != null && lastFavoriteIds != currentFavoriteIds) {
            moviePagingAdapter.refresh()
        }
        lastFavoriteIds = currentFavoriteIds
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Created per view; its text callback is left empty.
        customKeyboard = CustomKeyboardDialog(requireContext())
        customKeyboard.textListener = { }

        // Every key press from the search field goes to handleKeyDown (its release is no second
        // press) and is consumed, so the field never handles navigation keys itself.
        binding.search.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) handleKeyDown(keyCode, event)
            true
        }

        val background = binding.searchLayout.background
        // The search bar background is tinted while the field has focus, and the tint is removed
        // when focus leaves.
        binding.search.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                background?.setTint(Color.parseColor("#E60A51A2"))
            } else {
                background?.setTintList(null)
            }
        }

        baseViewModel.quota = 2
        // The playlist is read once per view from the session; the data loading below depends on
        // it being non-null.
        appPlayList = sessionPlayList.currentPlayList
        appPlayList?.let { pl ->
            binding.tvProfileName.text = pl.nick
            val profileIcons = listOf(
                R.drawable.icon_user,
                R.drawable.icon_user1,
                R.drawable.icon_user2,
                R.drawable.icon_user3,
                R.drawable.icon_user4
            )
            var index = sessionPlayList.playLists?.indexOfFirst { it.url == pl.url && it.nick == pl.nick } ?: 0
            if (index < 0) index = 0
            binding.ivProfileIcon.setImageResource(profileIcons[index % profileIcons.size])
            binding.ivProfileIcon.visibility = View.VISIBLE
        }

        // The click path opens the same info screen as Enter but does not store categoryIndex or
        // streamIndex. It refers to moviePagingAdapter inside its own constructor lambda, which
        // only runs on a click after the assignment.
        moviePagingAdapter = StreamPagingAdapter { movieStream ->
            val items = moviePagingAdapter.snapshot().items
            val dataList = ArrayList(items)
            val selectedIndex = dataList.indexOf(movieStream)

            val movieInfoIntent = Intent(requireContext(), PortalMovieInfo::class.java).apply {
                putExtra("movieList", dataList)
                putExtra("movieData", movieStream)
                putExtra("movieIndex", selectedIndex)

                putExtra(
                    "portalBaseUrl",
                    PortalAuthState.baseUrl ?: viewModel.repository.portalRoot
                )
                putExtra("portalPhp", viewModel.repository.portalFile)
                putExtra("portalToken", PortalAuthState.token)
                putExtra("portalCookies", PortalAuthState.cookies)

                putExtra(
                    "categoryName",
                    selectedCategory?.category_name ?: "Related Movies"
                )
            }

            startActivity(movieInfoIntent)
        }

        binding.lvStream.adapter = moviePagingAdapter
        // Hand focus to the category list once the first page of a category is shown
        moviePagingAdapter.addOnPagesUpdatedListener {
            // Fires once per category selection and never while credits is 0; an update during
            // loading leaves firstLoad set for a later one.
            if (!isLoading && firstLoad) {
                firstLoad = false
                baseViewModel.credits.postValue(1)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Only the refresh state matters here; append and prepend loads leave the shimmer and
            // empty view alone.
            moviePagingAdapter.loadStateFlow.collectLatest { loadState ->
                if (loadState.refresh is LoadState.NotLoading) {
                    binding.shimmerViewContainer.stopShimmer()
                    binding.shimmerViewContainer.visibility = View.GONE
                    // Counted after the refresh completes, so an empty category shows emptyLayout
                    // in place of the grid.
                    val hasItems = moviePagingAdapter.itemCount > 0
                    binding.lvStream.visibility = if (hasItems) View.VISIBLE else View.GONE
                    binding.emptyLayout.visibility = if (hasItems) View.GONE else View.VISIBLE
                }
            }
        }

        // Categories are requested once per view; the result comes back through movieCategories.
        appPlayList?.let { pl ->
            viewModel.getMovieCategories(requireContext(), pl)
        }

        binding.lvStream.apply {
            setHasFixedSize(false)
            // A large view cache and prefetch keep D-pad row jumps from waiting on binding, and
            // animations are off, so the notifyDataSetChanged calls made on focus changes do not
            // animate.
            setItemViewCacheSize(50)
            recycledViewPool.clear()
            itemAnimator = null
            // Uses spanCount columns, matching the arithmetic in handleKeyDown.
            val gridLayoutManager = GridLayoutManager(this.context, spanCount).apply {
                isItemPrefetchEnabled = true
                initialPrefetchItemCount = 30
            }
            layoutManager = gridLayoutManager
        }

        binding.search.apply {
            // Focusable in touch mode as well, so requestFocus from the Up handler works in either
            // mode.
            isFocusable = true
            isFocusableInTouchMode = true
        }

        // 1: category list has focus, 2: movie grid has focus
        baseViewModel.credits.observe(viewLifecycleOwner) { connected ->
            when (connected) {
                // Each branch sets the adapters' focus flags and rebinds the grid so its item
                // highlighting follows the new state.
                1 -> {
                    binding.lvCategory.suppressLayout(false)
                    (binding.lvCategory.adapter as? MovieCategoryAdapter)?.setFocused(false)
                    (binding.lvStream.adapter as? StreamPagingAdapter)?.let { adapter ->
                        adapter.hasFocus = true
                        adapter.notifyDataSetChanged()
                    }
                }

                2 -> {
                    binding.lvStream.suppressLayout(false)
                    (binding.lvCategory.adapter as? MovieCategoryAdapter)?.setFocused(true)
                    (binding.lvStream.adapter as? StreamPagingAdapter)?.let { adapter ->
                        if (adapter.selectedPosition < 0) {
                            // Entering the grid with no selection highlights the first item.
                            adapter.selectedPosition = 0
                        }
                        adapter.hasFocus = false
                        adapter.notifyDataSetChanged()
                    }
                }

                else -> {
                    (binding.lvCategory.adapter as? MovieCategoryAdapter)?.setFocused(true)
                    (binding.lvStream.adapter as? StreamPagingAdapter)?.let { adapter ->
                        adapter.hasFocus = true
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

        // Each delivery builds a new adapter; clicking a category selects it with no query.
        viewModel.movieCategories.observe(viewLifecycleOwner) { categories ->
            val extendedCategories = ArrayList<MovieCategory>().apply {
                // Three synthetic entries come first, so the first real category sits at index 3
                // and the ids -1 to -3 route to the special requests in selectCategory.
                add(MovieCategory("-1", "ALL"))
                add(MovieCategory("-2", "Favorite"))
                add(MovieCategory("-3", "Recently Watched"))
                addAll(categories)
            }

            val adapter = MovieCategoryAdapter(extendedCategories) { selectedCategory ->
                selectCategory(selectedCategory)
            }
            binding.lvCategory.adapter = adapter
            // Restores the list position saved in the fragment-scoped view model.
            scrollCategoryTo(binding.lvCategory, viewModel.categoryIndex, smooth = false)

            appPlayList?.let {
                adapter.selectedPosition = viewModel.categoryIndex
                // A saved index out of range labels the header Unknown and falls back to whatever
                // the adapter reports as selected.
                if (viewModel.categoryIndex >= 0 && viewModel.categoryIndex < extendedCategories.size) {
                    val category = extendedCategories[viewModel.categoryIndex]
                    binding.tvCategoryName.text = category.category_name
                    selectedCategory = category
                } else {
                    binding.tvCategoryName.text = "Unknown"
                    selectedCategory = null
                }
                selectCategory(selectedCategory ?: adapter.getSelectedCategory())
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // collectTotalCount runs only while the view is at least STARTED and is started again
            // after each stop.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectTotalCount(this@PortalMovie)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest lets new PagingData cancel the previous submitData, so only the latest
            // stream request feeds the grid.
            viewModel.moviePagingFlow.collectLatest { pagingData ->
                moviePagingAdapter.submitData(pagingData)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // A second collector on the same load states, handed to applyLoadStates alongside the
            // shimmer handling above.
            moviePagingAdapter.loadStateFlow.collectLatest { loadState ->
                applyLoadStates(this@PortalMovie, loadState)
            }
        }

        // Attached last; selectCategory detaches and reattaches this same watcher around clearing
        // the text.
        binding.search.addTextChangedListener(searchTextWatcher)
    }
}
