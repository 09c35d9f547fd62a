/*
 * Runs a TV game-day screen made of a sport chip row, a curated leagues row and a grid of matches.
 * onCreateView inflates the layout, checks that every required view exists and builds
 * GameDayBinding by hand. onViewCreated wires the adapters so that clicks write selectedSport and
 * selectedLeague into the view model and call refreshReadyState, then it observes the view model's
 * state and starts a load. The observer switches between a shimmer for Loading, an error box for
 * Empty and the filled lists for Ready. The leagues row's visibility comes only from hasLeagues
 * and scrolled through updateContentVisibility, and callbacks check binding because it is null
 * outside the view's lifetime.
 */
package com.tv.qsmart.screen.gameday

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextClock
import android.widget.TextView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import databinding.GameDayBinding
import app.ui.live.GameDayFocusListener
import app.di.HiltGameDayFragmentBase
import com.facebook.shimmer.ShimmerFrameLayout
import com.github.ybq.android.spinkit.SpinKitView
import com.tv.qsmart.R
import com.tv.qsmart.screen.main.MainActivity
import com.tv.qsmart.viewmodel.BaseViewModel
import dagger.hilt.android.AndroidEntryPoint
import gameday.ui.LeagueAdapter
import gameday.ui.MatchAdapter
import ui.SportAdapter

@AndroidEntryPoint
class GameDayFragment : HiltGameDayFragmentBase() {

    /**
     * Fragment-scoped, so the current selection and state survive while the view is destroyed and
     * recreated; baseViewModel is shared with the activity.
     */
    val viewModel: GameDayViewModel by viewModels()
    /**
     * Set in onCreateView and cleared in onDestroyView, so any callback that can run later has to
     * handle null.
     */
    internal var binding: GameDayBinding? = null
    val baseViewModel: BaseViewModel by activityViewModels()

    internal lateinit var sportAdapter: SportAdapter
    private lateinit var leagueAdapter: LeagueAdapter
    /**
     * Created once per fragment instance, so it outlives each view; onDestroyView detaches it from
     * rvMatches.
     */
    private val matchAdapter = MatchAdapter()

    /** True once the latest load returned at least one league. Drives the leagues-row
     *  visibility (shown only after a fetch returns leagues, hidden again when a
     *  fetch returns none). */
    private var hasLeagues = false

    /** True while the matches list is scrolled away from the top; hides the
     *  leagues row and its label. */
    private var scrolled = false

    /** Single source of truth for the leagues row + its label. Visible only if
     *  there are leagues AND the page hasn't scrolled yet. Skips work + animation
     *  when the target state is already in effect.
     *
     *  [animate] wraps the change in an auto-transition so other views slide
     *  smoothly into their new place. Scroll changes pass true; state updates
     *  from the view model pass false. */
    fun updateContentVisibility(animate: Boolean) {
        val b = binding ?: return
        val target = if (hasLeagues && !scrolled) View.VISIBLE else View.GONE
        // Returns early when both views already match the target, so repeated Ready states don't
        // restart a transition. Example: hasLeagues true and scrolled false give VISIBLE; if the
        // label and row are already visible, nothing runs.
        if (b.rvLeagues.visibility == target && b.tvLeaguesLabel.visibility == target) return
        if (animate) {
            // Animate from the root so the surrounding views move along.
            android.transition.TransitionManager.beginDelayedTransition(
                b.root,
                android.transition.AutoTransition().setDuration(160)
            )
        }
        b.tvLeaguesLabel.visibility = target
        b.rvLeagues.visibility = target
    }

    /** True if [recyclerView]'s focused child should be handled as the row's first.
     * For the matches grid that is the first column of any row. */
    fun isFirstInRow(child: View, recyclerView: RecyclerView): Boolean {
        // Maps a focused descendant to its item view; a view outside any item gives false.
        val view = recyclerView.findContainingItemView(child) ?: return false
        val position = recyclerView.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return false

        // Falls back to 1 column when the layout manager isn't a GridLayoutManager.
        val spanCount = (recyclerView.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        // For the matches grid, with spanCount 3, position 6 gives 6 % 3 == 0 (first column) and
        // position 7 does not; other lists count only position 0. binding!! throws if this is
        // called after onDestroyView.
        return if (recyclerView === binding!!.rvMatches) {
            position % spanCount == 0
        } else {
            position == 0
        }
    }

    fun setScrolled(value: Boolean) {
        // Scroll callbacks fire on many frames, so only a real change of state triggers the
        // animated update.
        if (scrolled == value) return
        scrolled = value
        updateContentVisibility(animate = true)
    }

    /** Replaces the loading shimmers with the matches list, if they are still showing. */
    fun hideLoading() {
        val b = binding ?: return
        val shimmer = b.shimmerViewContainer
        // Only the first call after Loading does the swap; this is also the only place rvMatches
        // becomes visible again after Loading sets it INVISIBLE.
        if (shimmer.visibility != View.VISIBLE) return
        shimmer.stopShimmer()
        shimmer.visibility = View.GONE
        b.rvMatches.visibility = View.VISIBLE
        b.shimmerLeagues.stopShimmer()
        b.shimmerLeagues.visibility = View.GONE
    }

    /**
     * Registered on the root's tree in onViewCreated and removed in onDestroyView.
     */
    private val focusChangeListener = GameDayFocusListener(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_game_day, container, false)
        // Returns Nothing, so each elvis chain below types as non-null; the message carries the
        // resource name of the missing ID.
        fun missing(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Views without a binding field are still required by the layout.
        val btnRetry = ViewBindings.findChildViewById<Button>(view, R.id.btn_retry) ?: missing(R.id.btn_retry)
        // Views checked only for presence have no field in the binding but must still exist in the
        // layout.
        ViewBindings.findChildViewById<LinearLayout>(view, R.id.clock_box) ?: missing(R.id.clock_box)
        val emptyBox = ViewBindings.findChildViewById<LinearLayout>(view, R.id.empty_box) ?: missing(R.id.empty_box)
        ViewBindings.findChildViewById<ImageView>(view, R.id.iv_empty) ?: missing(R.id.iv_empty)
        ViewBindings.findChildViewById<Barrier>(view, R.id.leagues_bottom) ?: missing(R.id.leagues_bottom)
        val leftArrow = ViewBindings.findChildViewById<ImageView>(view, R.id.left_arrow) ?: missing(R.id.left_arrow)
        val menutext = ViewBindings.findChildViewById<LinearLayout>(view, R.id.menutext) ?: missing(R.id.menutext)
        val progress = ViewBindings.findChildViewById<SpinKitView>(view, R.id.progress) ?: missing(R.id.progress)
        val rvLeagues = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rv_leagues) ?: missing(R.id.rv_leagues)
        val rvMatches = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rv_matches) ?: missing(R.id.rv_matches)
        val rvSports = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rv_sports) ?: missing(R.id.rv_sports)
        val shimmerLeagues = ViewBindings.findChildViewById<ShimmerFrameLayout>(view, R.id.shimmer_leagues)
            ?: missing(R.id.shimmer_leagues)
        val shimmerViewContainer = ViewBindings.findChildViewById<ShimmerFrameLayout>(view, R.id.shimmer_view_container)
            ?: missing(R.id.shimmer_view_container)
        val tvCount = ViewBindings.findChildViewById<TextView>(view, R.id.tv_count) ?: missing(R.id.tv_count)
        ViewBindings.findChildViewById<TextClock>(view, R.id.tv_date) ?: missing(R.id.tv_date)
        val tvEmpty = ViewBindings.findChildViewById<TextView>(view, R.id.tv_empty) ?: missing(R.id.tv_empty)
        val tvLeaguesLabel = ViewBindings.findChildViewById<TextView>(view, R.id.tv_leagues_label)
            ?: missing(R.id.tv_leagues_label)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_matches_label) ?: missing(R.id.tv_matches_label)
        ViewBindings.findChildViewById<TextClock>(view, R.id.tv_time_now) ?: missing(R.id.tv_time_now)
        ViewBindings.findChildViewById<TextView>(view, R.id.tv_title) ?: missing(R.id.tv_title)

        // Assumes the layout's root is a ConstraintLayout; any other root throws
        // ClassCastException.
        val root = view as ConstraintLayout
        // Arguments are positional, so their order must match GameDayBinding's constructor.
        binding = GameDayBinding(
            root, btnRetry, emptyBox, leftArrow, menutext, progress,
            rvLeagues, rvMatches, rvSports, shimmerLeagues, shimmerViewContainer,
            tvCount, tvEmpty, tvLeaguesLabel
        )
        return root
    }

    override fun onDestroyView() {
        // Removed from both the root tree and the window's decor view tree before binding is
        // cleared, because the root can't be reached afterwards.
        binding?.root?.viewTreeObserver?.removeOnGlobalFocusChangeListener(focusChangeListener)
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalFocusChangeListener(focusChangeListener)
        // Detaches the long-lived matchAdapter from the RecyclerView that is being destroyed.
        binding?.rvMatches?.adapter = null
        super.onDestroyView()
        // Cleared after super so teardown can still use the views; later observer or post
        // callbacks see null.
        binding = null
    }

    override fun onPause() {
        // Stops the shimmer animations while paused; onResume restarts only those still visible,
        // so a shimmer already hidden by hideLoading stays off.
        binding?.shimmerViewContainer?.stopShimmer()
        binding?.shimmerLeagues?.stopShimmer()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding?.shimmerViewContainer?.let { if (it.visibility == View.VISIBLE) it.startShimmer() }
        binding?.shimmerLeagues?.let { if (it.visibility == View.VISIBLE) it.startShimmer() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // postValue hands the value 1 to the shared credits LiveData each time a view is created.
        baseViewModel.credits.postValue(1)

        // Non-null here because onCreateView has just assigned it.
        binding!!.apply {
            // Back / menu buttons
            leftArrow.setOnClickListener {
                // Goes through the back dispatcher so any registered back callbacks run.
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
            menutext.setOnClickListener {
                (activity as? MainActivity)?.toggleMenuBar(true)
            }

            // Sport chips row
            sportAdapter = SportAdapter { sport ->
                sportAdapter.select(sport)
                // Clears the league filter on a sport change, then refreshReadyState recomputes
                // with both fields set.
                viewModel.selectedSport = sport
                viewModel.selectedLeague = null
                viewModel.refreshReadyState()
            }
            rvSports.adapter = sportAdapter
            rvSports.setHasFixedSize(true)
            // Restores the chip highlight from the view model after the view is recreated.
            sportAdapter.select(viewModel.selectedSport)

            // Curated-leagues row — hidden until a data load returns at least one
            // league; hidden again when scrolled.
            leagueAdapter = LeagueAdapter(onLeagueClick = { league ->
                // Click = filter feature. Tapping the active league deselects
                // it (returns to the plain sport view); tapping another switches.
                viewModel.selectedLeague = if (league == viewModel.selectedLeague) {
                    null
                } else {
                    league
                }
                // Keep the sport chip in sync: selecting a league pins its
                // parent sport here; deselecting returns to whatever sport was
                // already in effect.
                viewModel.selectedLeague?.let { viewModel.selectedSport = it.sport }
                viewModel.refreshReadyState()
                leagueAdapter.setSelectedSport(viewModel.selectedLeague)
                sportAdapter.select(viewModel.selectedSport)
            })
            rvLeagues.adapter = leagueAdapter
            leagueAdapter.setSelectedSport(viewModel.selectedLeague)

            // Matches grid — 1/2/3 columns based on screen width
            val context = requireContext()
            val metrics = resources.displayMetrics
            // Converts the width to dp. Example: 1920 px at density 2.0 gives 960 dp and 3
            // columns; 1280 px gives 640 dp and 2 columns.
            val widthDp = metrics.widthPixels / metrics.density
            val spanCount = when {
                widthDp >= 900f -> 3
                widthDp >= 600f -> 2
                else -> 1
            }
            rvMatches.layoutManager =
                GridLayoutManager(context, spanCount)
            rvMatches.adapter = matchAdapter
            rvMatches.setHasFixedSize(false)
            rvMatches.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                    // A downward step above 6 px hides the leagues row, and reaching the top
                    // restores it. Smaller movements in the middle of the list change nothing; for
                    // example, dy = 4 partway down leaves the row as it is.
                    if (dy > 6) setScrolled(true)
                    else if (!rv.canScrollVertically(-1)) setScrolled(false)
                }
            })

            // Focus listener is stored so we can remove it when the view is torn
            // down.
            root.viewTreeObserver.addOnGlobalFocusChangeListener(focusChangeListener)

            // force = true asks for a new load; the initial load below passes false.
            btnRetry.setOnClickListener { viewModel.load(force = true) }
        }

        // Bound to viewLifecycleOwner, so delivery stops when the view is destroyed.
        viewModel.state.observe(viewLifecycleOwner) { s ->
            val b = binding ?: return@observe
            val progress = b.progress
            val rv = b.rvMatches
            val tvCount = b.tvCount
            val emptyBox = b.emptyBox

            when (s) {
                GameDayViewModel.UiState.Loading -> {
                    progress.visibility = View.GONE
                    // INVISIBLE keeps the grid's layout space while the shimmer covers it. The
                    // leagues shimmer shows only when no leagues have arrived yet, so a reload
                    // keeps an existing row.
                    rv.visibility = View.INVISIBLE
                    b.shimmerViewContainer.apply { visibility = View.VISIBLE; this.startShimmer() }
                    if (!hasLeagues) {
                        b.tvLeaguesLabel.visibility = View.VISIBLE
                        b.shimmerLeagues.apply { visibility = View.VISIBLE; this.startShimmer() }
                    }
                    emptyBox.visibility = View.GONE
                    tvCount.text = ""
                }

                GameDayViewModel.UiState.Empty -> {
                    // Empty is shown as an error: the list is cleared, gd_error is shown and retry
                    // is always offered.
                    hideLoading()
                    updateContentVisibility(animate = false)
                    progress.visibility = View.GONE
                    matchAdapter.submitList(emptyList(), null)
                    b.tvEmpty.text = getString(R.string.gd_error)
                    b.btnRetry.visibility = View.VISIBLE
                    emptyBox.visibility = View.VISIBLE
                    tvCount.text = ""
                }

                is GameDayViewModel.UiState.Ready -> {
                    hideLoading()
                    progress.visibility = View.GONE
                    // Set before updateContentVisibility so the row follows this result.
                    hasLeagues = s.leagues.isNotEmpty()
                    updateContentVisibility(animate = false)
                    val visibleLeagues = s.leagues
                    leagueAdapter.submitList(visibleLeagues, null)
                    leagueAdapter.setSelectedSport(viewModel.selectedLeague)

                    // Runs once the new list is committed; it scrolls to the top only if the same
                    // view is still live and there are events.
                    val commit = Runnable {
                        if (binding === b && s.events.isNotEmpty()) b.rvMatches.scrollToPosition(0)
                    }

                    matchAdapter.submitList(s.events, commit)

                    val total = s.events.size
                    // Example: 12 events with 3 live use the live format with 12 and 3; with 0
                    // live, the plain format with 12 is used.
                    val live = s.events.count { e -> e.isLive() }
                    tvCount.text = if (live > 0) {
                        getString(R.string.gd_count_live_fmt, total, live)
                    } else {
                        getString(R.string.gd_count_fmt, total)
                    }

                    if (s.events.isEmpty()) {
                        b.tvEmpty.text = getString(R.string.gd_no_events)
                        // An empty result offers retry only when some sports failed to load.
                        b.btnRetry.visibility = if (s.failedSports.isNotEmpty()) View.VISIBLE else View.GONE
                        emptyBox.visibility = View.VISIBLE
                    } else {
                        emptyBox.visibility = View.GONE
                    }

                    // If nothing else has focus, seed it on the sports row.
                    if (!b.rvSports.hasFocus() &&
                        !b.rvLeagues.hasFocus() &&
                        !rv.hasFocus() &&
                        !b.btnRetry.hasFocus()
                    ) {
                        b.rvSports.post { b.rvSports.requestFocus() }
                    }
                }
            }
        }

        // Initial load.
        viewModel.load(force = false)
    }

}
