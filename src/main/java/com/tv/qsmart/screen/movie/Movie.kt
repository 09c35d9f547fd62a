/*
 * Drives a two-pane TV movie screen: a category list beside a five-column grid of movie streams,
 * moved through with remote keys passed to handleKeyDown. baseViewModel.credits holds the focus
 * level (1 is the category list, 2 is the stream grid), and its observer re-styles both lists
 * whenever it changes. movieViewModel keeps categoryIndex and streamIndex, so the selection
 * survives the trip to MovieInfo and back. Data flows from onViewCreated's category request, to
 * the categories observer, which loads the selected category's streams, to the movieStreams
 * observer, which fills the grid and sets isNavigationEnabled. Category moves made with UP and
 * DOWN reload streams through delayed runnables on the main-thread handler, and RIGHT does nothing
 * until that reload arrives.
 */
package com.tv.qsmart.screen.movie

import app.movies.adapter.CategoryAdapter
import app.movies.adapter.StreamAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.HiltMovieBase
import com.tv.qsmart.R
import com.tv.qsmart.dialogs.CustomKeyboardDialog
import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.screen.movieinfo.MovieInfo
import com.tv.qsmart.util.ApiEndpoint
import com.tv.qsmart.viewmodel.BaseViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.binding.CategoryListBinding
import app.player.MovieScrollTask
import app.session.SessionPlayList
import shared.StreamHolder
import javax.inject.Inject

/**
 * Fragment whose key handling, delayed runnables and LiveData observers all touch binding, so
 * binding must be set by onCreateView before any of them run.
 */
@AndroidEntryPoint
class Movie : HiltMovieBase() {
    lateinit var binding: CategoryListBinding
    /**
     * Copied from sessionPlayList in onViewCreated. While it is null, no categories or streams are
     * requested and the profile header stays unset.
     */
    var playList: PlayList? = null
    /**
     * Created in onViewCreated and shown from ENTER while the search field has focus. It is the
     * only input path for search, because the system soft keyboard is turned off for that field.
     */
    lateinit var customKeyboard: CustomKeyboardDialog


    @Inject
    lateinit var sessionPlayList: SessionPlayList

    /**
     * Starts false and becomes true only at the end of each movieStreams result. UP and DOWN set
     * it back to false when they change category. While it is false, RIGHT does nothing, so the
     * stream grid cannot be entered while it still shows the previous category.
     */
    private var isNavigationEnabled = false

    private val baseViewModel: BaseViewModel by activityViewModels()
    val movieViewModel: MovieViewModel by viewModels()
    /**
     * Stays true until the first movieStreams result. Until then, selection and scrolling reset to
     * the top instead of restoring the stored indices.
     */
    private var isFirstLoad = true
    /**
     * Column count of the stream grid. UP and DOWN step by this amount, and LEFT uses it to detect
     * the first column.
     */
    private val spanCount = 5

    /**
     * Bound to the main looper, so the posted runnables below run on the UI thread, where touching
     * views is allowed.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val searchWatcher by lazy { MovieSearchWatcher(this) }
    /**
     * Skips index 0 and uses the centring smooth scroll. It is posted 500 ms after a category move
     * and 100 ms after resuming.
     */
    private val scrollRunnable = Runnable { // Scroll the category list to the selected category
        if (movieViewModel.categoryIndex > 0) {
            scrollToPosition(binding.lvCategory, movieViewModel.categoryIndex, true)
        }
    }

    /**
     * Loads the streams of the highlighted category once category moves pause (the 'Movie' case of
     * androidx.activity.ActionRunnable): "-1" all, "-2" favourites, "-3" recently watched, else that
     * category. The result re-enables navigation through the movieStreams observer.
     */
    private val categoryLoadRunnable = Runnable {
        // A safe cast, so nothing is requested while the category list has no CategoryAdapter.
        val adapter = binding.lvCategory.adapter as? CategoryAdapter ?: return@Runnable
        val category = adapter.getSelectedCategory()
        // With no playlist no request is made here, so isNavigationEnabled keeps whatever value it
        // already had.
        val pl = playList ?: return@Runnable
        binding.emptyLayout.visibility = View.GONE
        binding.lvStream.visibility = View.VISIBLE
        // Must keep the same id-to-request mapping as the categories observer in onViewCreated, or
        // the first load and later moves would fetch different data for the same entry.
        when (category.category_id) {
            "-1" -> movieViewModel.loadMovieStreams(ApiEndpoint.vodStreamsUrl(pl))
            "-2" -> movieViewModel.getFavouriteStream()
            "-3" -> movieViewModel.getRecentlyWatchedMovies()
            else -> movieViewModel.getMovieStream(ApiEndpoint.vodStreamsByCategoryUrl(pl, category))
        }
    }

    /**
     * Returns true on every path, including keys it does not list, so it always reports the key as
     * consumed. Its meaning depends on the focus level in credits and on whether the search field
     * has focus.
     */
    fun handleKeyDown(
        keyCode: Int,
        event: KeyEvent?,
    ): Boolean {
        // A null event counts as a first press. A repeat count above zero means the key is being
        // held down.
        val repeatCount = event?.repeatCount ?: 0
        val filterKeys = repeatCount > 0

        when (keyCode) {
            // On the search field this opens the custom keyboard. At level 2 it opens MovieInfo
            // for the selected stream. At level 1 it does nothing.
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                if (binding.search.hasFocus()) {
                    customKeyboard.show(binding.search, false)
                } else if (baseViewModel.credits.value == 2) {
                    val currentCategoryAdapter =
                        binding.lvCategory.adapter as CategoryAdapter? ?: return true
                    val streamAdapter = binding.lvStream.adapter as StreamAdapter? ?: return true
                    // Guards against the -1 selection set by BACK and against an empty grid.
                    // Example: selectedPosition -1 with 8 streams returns without opening
                    // anything.
                    if (streamAdapter.selectedPosition !in streamAdapter.streams.indices) return true
                    // Publishes the whole current list through the shared StreamHolder before
                    // MovieInfo starts, alongside the single stream and its index passed as
                    // extras.
                    StreamHolder.streams = streamAdapter.streams
                    val categoryName = currentCategoryAdapter.getSelectedCategory().category_name
                    startActivity(
                        Intent(requireContext(), MovieInfo::class.java).apply {
                            putExtra("movieStream", streamAdapter.streams[streamAdapter.selectedPosition])
                            putExtra("MOVIE_STREAM_INDEX", streamAdapter.selectedPosition)
                            putExtra("categoryName", categoryName)
                        }
                    )
                    // Stores both indices so the categories and streams observers can restore this
                    // position when the screen is shown again.
                    movieViewModel.categoryIndex = currentCategoryAdapter.selectedPosition
                    movieViewModel.streamIndex = streamAdapter.selectedPosition
                }
            }

            KeyEvent.KEYCODE_BACK -> {
                // Held BACK keys are swallowed, so one long press cannot leave several levels at
                // once.
                if (filterKeys)
                    return true
                // The search text is cleared and the keyboard dismissed on every single press,
                // before any branch is chosen.
                binding.search.text?.clear()
                customKeyboard.dismissIfShowing()

                if (binding.search.hasFocus()) {
                    // LIFT FOCUS FROM EDIT TEXT
                    binding.search.clearFocus()

                    // reset focus back to categories or stream list
                    when (baseViewModel.credits.value) {
                        // Passes false to the adapter of the list that takes focus, which is the
                        // same value the credits observer passes for that level.
                        1 -> {
                            // allow focus to return to category list
                            (binding.lvCategory.adapter as? CategoryAdapter)?.setFocused(false)
                            binding.lvCategory.requestFocus()
                        }

                        2 -> {
                            // allow focus to return to stream list
                            (binding.lvStream.adapter as? StreamAdapter)?.setFocused(false)
                            binding.lvStream.requestFocus()
                        }
                    }
                    // Leaving the search field only moves focus back. The focus level in credits
                    // is not changed here.
                    return true

                } else {
                    when (baseViewModel.credits.value) {
                        2 -> { // LEVEL 2: STREAMS
                            // Return from Stream List -> Category List
                            val sAdapter =
                                binding.lvStream.adapter as StreamAdapter? ?: return true
                            // -1 clears the highlight in the grid, which is why ENTER checks the
                            // index range before opening anything.
                            sAdapter.updateSelectedPosition(-1)
                            // Turn on the Category switch
                            binding.lvCategory.suppressLayout(false)
                            // Lock the stream list layout
                            binding.lvStream.suppressLayout(true)

                            // The credits observer then applies the level 1 styling to both lists.
                            baseViewModel.credits.value = 1
                            return true
                        }

                        // Whether the activity finishes depends on the boolean that consumeCredits
                        // hands to its callback.
                        1 -> { // LEVEL 1: CATEGORY
                            // Leave the screen
                            baseViewModel.consumeCredits(1) { active ->
                                if (active) requireActivity().finish()
                            }
                        }

                        else -> {
                            // Consumes one credit and adds it back when the callback reports true.
                            baseViewModel.consumeCredits(1) { active ->
                                if (active) baseViewModel.addCredits(1)
                            }
                        }
                    }
                }
                // BACK is consumed whether or not the activity finishes.
                return true
            }

            KeyEvent.KEYCODE_DPAD_UP -> {
                // UP is swallowed while the search field has focus, since there is nothing above
                // it.
                if (binding.search.hasFocus()) {
                    return true
                }

                when (baseViewModel.credits.value) {
                    // Moves the category highlight up one entry, but not past index 0.
                    1 -> {
                        val catAdapter =
                            binding.lvCategory.adapter as CategoryAdapter? ?: return true
                        binding.lvCategory.suppressLayout(false)
                        if (movieViewModel.categoryIndex > 0) {
                            isNavigationEnabled = false
                            // Only categoryIndex and the adapter highlight change here. Streams
                            // for the new category are requested by categoryLoadRunnable once the
                            // moves pause. isNavigationEnabled stays false until a stream result
                            // arrives, which blocks RIGHT.
                            val newIndex = movieViewModel.categoryIndex - 1

                            movieViewModel.categoryIndex = newIndex
                            // Every category change resets the stream selection to the first item.
                            movieViewModel.streamIndex = 0
                            catAdapter.selectedPosition = movieViewModel.categoryIndex
                            // notifyDataSetChanged redraws every row so the old highlight is
                            // cleared along with the new one being drawn.
                            catAdapter.notifyDataSetChanged()
                            binding.tvCategoryName.text = catAdapter.getSelectedCategory().category_name
                            // A held key (fast is false) goes through MovieScrollTask instead of a
                            // smooth scroll.
                            scrollToPosition(binding.lvCategory, movieViewModel.categoryIndex, !filterKeys)
                            // Each call cancels the pending runnable before posting it again, so a
                            // run of presses ends in one scroll and one load, 500 ms after the
                            // last press. Example: four DOWN presses 200 ms apart produce a single
                            // stream request.
                            handler.removeCallbacks(scrollRunnable)
                            handler.postDelayed(scrollRunnable, 500)
                            handler.removeCallbacks(categoryLoadRunnable)
                            handler.postDelayed(categoryLoadRunnable, 500)

                        }
                    }

                    2 -> {
                        val currentStreamAdapter =
                            binding.lvStream.adapter as StreamAdapter? ?: return true
                        // suppressLayout(true) makes the category RecyclerView ignore layout and
                        // scroll calls while the grid is being moved.
                        binding.lvCategory.suppressLayout(true)
                        binding.lvStream.suppressLayout(false)

                        val currentIndex = currentStreamAdapter.selectedPosition
                        // Steps one row up. Example: index 7 with 5 columns moves to index 2,
                        // while index 3 is in the top row and moves focus to the search field.
                        val targetIndex = currentIndex - spanCount
                        if (currentIndex >= spanCount) {
                            currentStreamAdapter.updateSelectedPosition(targetIndex)
                            binding.lvStream.scrollToPosition(targetIndex)
                        } else {
                            // Top row: move focus up to the search field
                            binding.lvCategory.suppressLayout(false)
                            // Both lists are unsuppressed before focus moves up, so neither stays
                            // frozen while the search field is in use.
                            binding.lvStream.suppressLayout(false)
                            binding.search.requestFocus()
                        }
                    }
                }
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // DOWN from the search field returns focus to the list for the current level and
                // does nothing else.
                if (binding.search.hasFocus()) {
                    binding.search.clearFocus()
                    when (baseViewModel.credits.value) {
                        1 -> {
                            (binding.lvCategory.adapter as? CategoryAdapter)?.setFocused(false)
                            binding.lvCategory.requestFocus()
                        }

                        2 -> {
                            (binding.lvStream.adapter as? StreamAdapter)?.setFocused(false)
                            binding.lvStream.requestFocus()
                        }
                    }
                    return true
                }

                // Outside the search field, DOWN always clears search focus first.
                binding.search.clearFocus()
                when (baseViewModel.credits.value) {
                    1 -> {
                        val catAdapter =
                            binding.lvCategory.adapter as CategoryAdapter? ?: return true
                        binding.lvCategory.suppressLayout(false)

                        // Stops at the last category. Example: with 13 entries, index 12 does not
                        // move.
                        if (movieViewModel.categoryIndex < catAdapter.itemCount - 1) {
                            val newIndex = movieViewModel.categoryIndex + 1

                            movieViewModel.categoryIndex = newIndex
                            movieViewModel.streamIndex = 0
                            catAdapter.selectedPosition = movieViewModel.categoryIndex
                            catAdapter.notifyDataSetChanged()

                            binding.tvCategoryName.text = catAdapter.getSelectedCategory().category_name
                            // Unlike UP, this is set after the highlight and name are updated.
                            // Either way, RIGHT stays blocked until streams arrive.
                            isNavigationEnabled = false
                            scrollToPosition(binding.lvCategory, movieViewModel.categoryIndex, !filterKeys)
                            handler.removeCallbacks(scrollRunnable)
                            handler.postDelayed(scrollRunnable, 500)
                            handler.removeCallbacks(categoryLoadRunnable)
                            handler.postDelayed(categoryLoadRunnable, 500)
                        }
                    }

                    2 -> {
                        val currentStreamAdapter =
                            binding.lvStream.adapter as StreamAdapter? ?: return true
                        binding.lvCategory.suppressLayout(true)
                        binding.lvStream.suppressLayout(false)
                        val currentIndex = currentStreamAdapter.selectedPosition
                        // Steps one row down only if that item exists. Example: index 7 with 10
                        // streams targets 12, which is past index 9, so nothing moves.
                        val targetIndex = currentIndex + spanCount

                        if (targetIndex <= currentStreamAdapter.streams.size - 1) {
                            currentStreamAdapter.updateSelectedPosition(targetIndex)
                            binding.lvStream.scrollToPosition(targetIndex)
                        }
                    }
                }
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Held LEFT keys are swallowed, so holding the key cannot run through a row and
                // then leave the grid.
                if (filterKeys)
                    return true

                // While the search field has focus, LEFT returns here, which means the next block
                // is never entered.
                if (binding.search.hasFocus()) {
                    return true
                }
                if (binding.search.hasFocus()) {
                    // LIFT FOCUS FROM EDIT TEXT
                    binding.search.clearFocus()
                    baseViewModel.consumeCredits(1) { success ->
                        if (success) baseViewModel.addCredits(1)
                    }
                    return true
                }
                // From this point the search field does not have focus.
                binding.search.clearFocus()
                when (baseViewModel.credits.value) {
                    2 -> {
                        val sAdapter =
                            binding.lvStream.adapter as StreamAdapter? ?: return true
                        binding.lvCategory.suppressLayout(true)
                        binding.lvStream.suppressLayout(false)
                        val currentIndex = sAdapter.selectedPosition
                        // Moves left within a row. Index 6 goes to 5, while indexes 0, 5, 10 and
                        // so on fall into the branch that leaves the grid.
                        if (currentIndex % spanCount != 0 && currentIndex > 0) {
                            val targetIndex = currentIndex - 1
                            sAdapter.updateSelectedPosition(targetIndex)
                            binding.lvStream.scrollToPosition(targetIndex)
                        } else {
                            // First column: leave the stream list
                            binding.search.text?.clear()
                            binding.lvCategory.suppressLayout(false)
                            binding.lvStream.suppressLayout(false)
                            // Both lists are unsuppressed and the search cleared before the
                            // callback can finish the activity.
                            baseViewModel.consumeCredits(1) { success -> if (success) requireActivity().finish() }
                        }
                    }

                    else -> {
                        // At level 1 and other levels, LEFT consumes one credit and adds it back
                        // when the callback reports true.
                        baseViewModel.consumeCredits(1) { success ->
                            if (success) baseViewModel.addCredits(1)
                        }
                        return true
                    }
                }
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Disabled until the current category's streams have arrived, so in that window
                // RIGHT simply falls through to the final return.
                if (isNavigationEnabled) {
                    if (binding.search.hasFocus()) {
                        return true
                    }

                    // LIFT FOCUS FROM EDIT TEXT
                    binding.search.clearFocus()

                    when (baseViewModel.credits.value) {
                        2 -> {
                            val sAdapter =
                                binding.lvStream.adapter as StreamAdapter? ?: return true
                            binding.lvCategory.suppressLayout(true)
                            binding.lvStream.suppressLayout(false)

                            val currentIndex = sAdapter.selectedPosition
                            // Move one item to the right, stopping at the last item
                            if (currentIndex < sAdapter.streams.size - 1) {
                                val targetIndex = currentIndex + 1
                                sAdapter.updateSelectedPosition(targetIndex)
                                binding.lvStream.scrollToPosition(targetIndex)
                            }
                        }
                        else -> {
                            // Outside the grid, RIGHT adds one credit, and the credits observer
                            // restyles the lists for the new value.
                            baseViewModel.addCredits(1)
                            return true
                        }
                    }
                }
            }
        }
        // Keys with no case, and cases that do not return early, all end here as consumed.
        return true
    }

    /**
     * With fast set, it centres the target using CenterSmoothScroller. Without it, it posts a
     * MovieScrollTask, which runs after the RecyclerView's pending work and needs a
     * LinearLayoutManager (GridLayoutManager is one).
     */
    fun scrollToPosition(
        rv: RecyclerView,
        position: Int,
        fast: Boolean,
    ) {
        // Negative positions, such as a -1 selection, are ignored.
        if (position < 0) return

        if (fast) {
            // Does nothing when no layout manager is attached.
            rv.layoutManager?.startSmoothScroll(CenterSmoothScroller(rv.context).apply {
                targetPosition = position
            })
        } else {
            val layoutManager = rv.layoutManager as? LinearLayoutManager ?: return
            rv.post(MovieScrollTask(rv, layoutManager, position, 1))
        }
    }

    /**
     * Shows the loading placeholder in place of both the grid and the empty message. The loading
     * observer calls it.
     */
    fun showShimmer() {
        binding.shimmerViewContainer.visibility = View.VISIBLE
        binding.shimmerViewContainer.startShimmer()
        binding.lvStream.visibility = View.GONE
        binding.emptyLayout.visibility = View.GONE
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Must run before any other member touches binding, because binding is lateinit.
        binding = CategoryListBinding.inflateMovie(inflater)
        return binding.root
    }

    override fun onPause() {
        // Stops the animation while the screen is hidden. onResume starts it again only if the
        // placeholder is still visible.
        binding.shimmerViewContainer.stopShimmer()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // A still-visible shimmer means a load is in progress. Otherwise, after the first load,
        // the category list is re-centred on the stored index.
        if (binding.shimmerViewContainer.visibility == View.VISIBLE) {
            binding.shimmerViewContainer.startShimmer()
        } else {
            if (!isFirstLoad) {
                handler.removeCallbacks(scrollRunnable)

                handler.postDelayed(scrollRunnable, 100)
            }
        }
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        customKeyboard =
            CustomKeyboardDialog(requireContext())
        customKeyboard.textListener = {
        }

        // Set on the activity-scoped view model each time the view is created.
        baseViewModel.quota = 2
        // The playlist is read once per view. Categories are requested only when one exists.
        playList = sessionPlayList.playList
        movieViewModel.checkAndForceCategoryReset()
        playList?.let {
            movieViewModel.getMovieCategory(ApiEndpoint.vodCategoriesUrl(it))
        }

        // An empty placeholder, so the adapter casts in handleKeyDown and the observers succeed
        // before categories arrive. The categories observer replaces it.
        val catAdapter = CategoryAdapter(mutableListOf()) {
        }

        with(
            binding.lvCategory
        ) {
            adapter = catAdapter
        }


        with(
            binding.lvStream
        ) {
            // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own
            // size, which lets it skip a re-measure on each update.
            setHasFixedSize(true) // prevent height changes
            setItemViewCacheSize(50) // preload items
            // Clears any recycled views from a previous view instance before the grid layout is
            // set.
            recycledViewPool.clear()

            layoutManager =
                GridLayoutManager(context, spanCount).apply {
                    isItemPrefetchEnabled = true
                    initialPrefetchItemCount = 20
                }

            // An empty placeholder, for the same reason as the category one. The movieStreams
            // observer normally reuses it and swaps its data.
            adapter =
                StreamAdapter(
                    emptyArray<MovieStream>(),
                    emptyArray<MovieStream>()
                ) {
                }
        }
        // Stops the system keyboard from opening when the field gains focus. Text comes only from
        // customKeyboard.
        binding.search.showSoftInputOnFocus = false
        binding.search.onFocusChangeListener = SearchFocusListener(this)

        // Skipped entirely while the search field has focus. The key handlers restore list focus
        // themselves when the search field is left.
        baseViewModel.credits.observe(viewLifecycleOwner) { focusLevel ->
            if (binding.search.hasFocus()) {
                return@observe
            }
            when (focusLevel) {
                // At level 1 the category adapter gets false and the stream adapter true. This
                // matches the false that handleKeyDown passes to whichever list takes focus.
                1 -> {
                    // Category list has focus
                    binding.lvCategory.suppressLayout(false)
                    (binding.lvCategory.adapter as CategoryAdapter?)?.setFocused(false)
                    (binding.lvStream.adapter as StreamAdapter?)?.setFocused(true)
                }

                // On entering the grid, a -1 selection left by BACK becomes 0, so ENTER has a
                // valid item.
                2 -> {
                    // Stream list has focus
                    binding.lvStream.suppressLayout(false)
                    (binding.lvCategory.adapter as CategoryAdapter?)?.setFocused(true)
                    (binding.lvStream.adapter as StreamAdapter?)?.let { streamAdapter ->
                        if (streamAdapter.selectedPosition < 0) {
                            streamAdapter.selectedPosition = 0
                        }
                        streamAdapter.setFocused(false)
                    }
                }

                else -> {
                    (binding.lvCategory.adapter as CategoryAdapter?)?.setFocused(true)
                    (binding.lvStream.adapter as StreamAdapter?)?.setFocused(true)
                }
            }
        }

        // bind profile info to textview and imageview
        playList?.let { playList ->
            binding.tvProfileName.text = playList.nick
            // The profile icon is picked by the playlist's position in the saved playlists,
            // cycling through these five images.
            val customDrawable = listOf(
                R.drawable.icon_user,
                R.drawable.icon_user1,
                R.drawable.icon_user2,
                R.drawable.icon_user3,
                R.drawable.icon_user4
            )
            // A null list or no match (-1) both give 0. Example: a match at index 7 picks 7 % 5 =
            // 2, which is icon_user2.
            var imgRes = sessionPlayList.playLists?.indexOfFirst {
                it.url == playList.url && it.nick == playList.nick
            } ?: 0
            if (imgRes < 0) {
                imgRes = 0
            }
            binding.ivProfileIcon.setImageResource(customDrawable[imgRes % customDrawable.size])
            binding.ivProfileIcon.visibility = View.VISIBLE
        }

        // Switches between the shimmer and the grid. When loading ends, the grid is shown only if
        // the empty message is not visible.
        movieViewModel.loading.observe(viewLifecycleOwner) { loading ->
            if (loading) {
                showShimmer()
                binding.lvStream.isEnabled = false
            } else {
                binding.shimmerViewContainer.stopShimmer()
                binding.shimmerViewContainer.visibility = View.GONE
                if (binding.emptyLayout.visibility != View.VISIBLE) {
                    binding.lvStream.visibility = View.VISIBLE
                }
                binding.lvCategory.isEnabled = true
                binding.lvStream.isEnabled = true
                binding.lvCategory.alpha = 1f
            }
        }

        // Each emission builds a new adapter with three built-in entries followed by the server
        // categories, so server entries start at index 3.
        movieViewModel.movieCategories.observe(viewLifecycleOwner) { categories ->

            val newList = mutableListOf<MovieCategory>()

            // Built-in categories: all, favourites, recently watched
            newList.add(MovieCategory("-1", "ALL"))
            newList.add(
                MovieCategory(
                    "-2",
                    "Favorite"
                )
            )
            newList.add(
                MovieCategory(
                    "-3",
                    "Recently Watched"
                )
            )

            // The built-in ids are negative strings, which both the runnable and this observer
            // match against.
            newList.addAll(categories)
            // Reset a category index that is out of range for the new list
            if (movieViewModel.categoryIndex >= newList.size) {
                // Example: 10 server categories give 13 entries, so a stored index of 15 falls
                // back to 0 ("ALL").
                movieViewModel.categoryIndex = 0
            }

            val adapter = CategoryAdapter(newList) {
            }
            binding.lvCategory.adapter = adapter

            // A focus level that has not been set yet is treated as level 1.
            val credits = baseViewModel.credits.value ?: 1
            if (credits == 1) {
                adapter.setFocused(false)
            }
            // Highlight the stored category and load its streams
            playList?.let {
                adapter.selectedPosition = movieViewModel.categoryIndex
                adapter.notifyDataSetChanged()
                // The first load starts at the top of the list. Later emissions scroll to the
                // stored category.
                if (isFirstLoad) {
                    binding.lvCategory.scrollToPosition(0)
                } else {
                    binding.lvCategory.scrollToPosition(movieViewModel.categoryIndex)
                }

                // Streams for the restored category are requested right away, without the 500 ms
                // delay used for key moves.
                val selectedCategory = adapter.getSelectedCategory()
                when (selectedCategory.category_id) {
                    "-1" -> {
                        movieViewModel.loadMovieStreams(ApiEndpoint.vodStreamsUrl(it))
                    }

                    "-2" -> movieViewModel.getFavouriteStream()
                    "-3" -> movieViewModel.getRecentlyWatchedMovies()
                    else -> movieViewModel.getMovieStream(
                        ApiEndpoint.vodStreamsByCategoryUrl(it, selectedCategory)
                    )
                }
            }

        }


        // Each result hides the shimmer, shows either the grid or the empty message, refreshes the
        // adapter and re-enables navigation.
        movieViewModel.movieStreams.observe(viewLifecycleOwner) { moviesList ->
            binding.shimmerViewContainer.stopShimmer()
            binding.shimmerViewContainer.visibility = View.GONE
            binding.lvStream.visibility = View.VISIBLE

            val adapterCat = binding.lvCategory.adapter as? CategoryAdapter
            val selectedCategory = adapterCat?.getSelectedCategory()
            // These flags only choose the empty-state icon. The text is the same for all three
            // cases.
            val isFavorite =
                (selectedCategory?.category_id == "-2")
            val isRecently =
                (selectedCategory?.category_id == "-3")

            if (moviesList.isEmpty()) {
                binding.emptyLayout.visibility = View.VISIBLE
                binding.lvStream.visibility = View.GONE
                when {
                    isFavorite -> {
                        binding.emptyText.text = "No Contents"
                        binding.emptyIcon.setImageResource(R.drawable.star_white)
                    }

                    isRecently -> {
                        binding.emptyText.text = "No Contents"
                        binding.emptyIcon.setImageResource(R.drawable.icon_update)
                    }

                    else -> {
                        binding.emptyText.text = "No Contents"
                        binding.emptyIcon.setImageResource(R.drawable.error)
                    }
                }
            } else {
                binding.emptyLayout.visibility = View.GONE
                binding.lvStream.visibility = View.VISIBLE
            }

            // Update StreamAdapter
            val streamAdapter = binding.lvStream.adapter as? StreamAdapter
            // A new adapter is built only if the grid has no StreamAdapter. The placeholder from
            // onViewCreated normally means the else branch runs instead.
            val finalAdapter = streamAdapter ?: StreamAdapter(
                moviesList, moviesList
            ) {
            }

            // Refresh adapter data
            if (streamAdapter == null) {
                binding.lvStream.adapter = finalAdapter
            } else {
                finalAdapter.apply {
                    // streams is the list that the key handlers and ENTER index into. Both lists
                    // are replaced together with the new result.
                    streams = moviesList
                    allStreams = moviesList
                    notifyDataSetChanged()
                }
            }

            // Update item count text view
            binding.tvCount.text = "Total Movies: " + moviesList.size
            // Removing before adding keeps a single registration of the watcher, even though this
            // observer runs once per result.
            binding.search.removeTextChangedListener(searchWatcher)
            binding.search.addTextChangedListener(searchWatcher)

            // Update category name display
            (binding.lvCategory.adapter as CategoryAdapter?)?.let {
                val currentCategory = it.getSelectedCategory()
                binding.tvCategoryName.text = currentCategory.category_name
            }

            // Update stream index and scroll position
            val streamIndexPref = if (isFirstLoad) 0 else movieViewModel.streamIndex
            finalAdapter.apply {
                streamIndexPref.let {
                    selectedPosition = it
                    updateSelectedPosition(it)
                }
            }

            // postValue sets the focus level asynchronously, so the credits observer applies level
            // 1 after this callback finishes.
            if (isFirstLoad) {
                binding.lvStream.scrollToPosition(0)
                isFirstLoad = false
                // Start with the category list focused
                baseViewModel.credits.postValue(1)
            } else {
                val currentFocusLevel = baseViewModel.credits.value

                // Returning to the grid at level 2 restores the stored scroll position and gives
                // the grid focus. Otherwise the grid shows its top.
                if (currentFocusLevel == 2) {
                    finalAdapter.setFocused(false)

                    // Restore the stored stream position
                    binding.lvStream.scrollToPosition(movieViewModel.streamIndex)
                    binding.lvStream.requestFocus()
                } else {
                    binding.lvStream.scrollToPosition(0)
                }
            }

            // Allow moving between sections again
            isNavigationEnabled = true
        }
    }
}
