/*
 * Shows the electronic programme guide for one live channel in a dialog, with a list of days on
 * the left and the selected day's programmes on the right. onCreate binds the views and registers
 * observers on the view model's LiveData, then picks the stream from the intent extras or the
 * cache. It starts loading the guide either from the portal by channel id or through the network
 * service with a timeline callback. Key presses reach moveSelection through the key listener;
 * statusIndex decides which list moves. Day changes made by key are debounced through
 * pendingRunnable. The binding, channelIndex, epgChannelId and playList are shared by all
 * observers, so onCreate must run before any other member is used.
 */
package com.tv.qsmart.screen.epg

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fullvideo.EpgTimelineCallback
import com.bumptech.glide.Glide
import com.tv.qsmart.R
import com.tv.qsmart.model.EpgTimeArchive
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.repository.NetworkService
import com.tv.qsmart.screen.fullvideo.FullScreenViewModel
import com.tv.qsmart.util.ApiEndpoint
import common.AppUtils
import util.ViewLookup
import databinding.AlertdialogEpgBinding
import ui.epg.EpgTimeAdapter as EpgDateAdapter
import ui.epg.EpgDialogCallback
import ui.epg.EpgNowPlayingAdapter as EpgListDataAdapter
import app.session.SessionPlayList

/**
 * channelPosition indexes into the stream array read in onCreate. sessionPlayList must be non-null
 * by the time onCreate runs. useEpgChannelId selects the portal path, where days are fetched one
 * at a time, instead of the single timeline request.
 */
class EpgDataDialog(
    private val context: Context,
    internal val viewModel: FullScreenViewModel,
    private val channelPosition: Int,
    private var sessionPlayList: SessionPlayList?,
    internal val epgDialogCallback: EpgDialogCallback,
    internal val useEpgChannelId: Boolean,
) :
    AppCompatDialog(context, R.style.CustomDialogTheme) {

    /**
     * Assigned only in onCreate; moveSelection, scrollToPosition and pendingRunnable throw
     * UninitializedPropertyAccessException if they are reached before it.
     */
    internal lateinit var alertdialogEpgBinding: AlertdialogEpgBinding
    /**
     * Filled from the "streamList" intent extra, falling back to AppUtils.cachedStreams when that
     * is missing or empty.
     */
    private var streams: Array<LiveStream>? = null
    /**
     * Last row index received from currentDayIndex; it becomes the selected programme row whenever
     * a successful epgTimesState rebuilds the right list.
     */
    private var channelIndex: Int = 0
    /**
     * Set only on the portal path; every loadPortalEpgForDate call here is guarded by it being
     * non-null.
     */
    internal var epgChannelId: String? = null
    internal var playList: PlayList? = null
    /**
     * Bound to the main looper so the debounced runnable touches views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper()) // Initialize the handler
    /**
     * Runs the deferred part of a day change: it refreshes the day list, then either fetches the
     * selected day or shows its programmes.
     */
    private val pendingRunnable = Runnable {
        val adapterTime = alertdialogEpgBinding.leftList.adapter as EpgDateAdapter?

        adapterTime?.notifyDataSetChanged()
        // getOrNull makes an out-of-range selectedPosition a no-op instead of a crash.
        adapterTime?.items?.getOrNull(adapterTime.selectedPosition)?.let { item ->
            // An empty portal day is fetched (its rows arrive through epgTimesState); any other
            // day's programmes are shown from the first row.
            if (item.listOfEpgData.isEmpty() && useEpgChannelId && epgChannelId != null) {
                // Dropping the adapter keeps the previous day's programmes from showing while the
                // fetch is pending.
                alertdialogEpgBinding.rightList.adapter = null
                viewModel.loadPortalEpgForDate(playList!!, epgChannelId!!, adapterTime.selectedPosition)
            } else {
                alertdialogEpgBinding.rightList.adapter = EpgListDataAdapter(item.listOfEpgData, useEpgChannelId)
                scrollToPosition(0)
            }
        }
    }

    /**
     * Moves the selection one row (+1 forward, −1 back) in the focused list. statusIndex 1 means
     * the day list and 2 the programme list; any other value does nothing. For example, with day 3
     * of 7 selected, forward selects day 4.
     */
    fun moveSelection(forward: Boolean) {
        val focus = viewModel.statusIndex.value
        when (focus) {
            1 -> {
                val adapterTime = alertdialogEpgBinding.leftList.adapter as EpgDateAdapter?
                adapterTime?.let { adapter ->
                    val currentPosition = adapter.selectedPosition
                    val newPosition = if (forward) currentPosition + 1 else currentPosition - 1

                    // At either edge the move is ignored. For example, backward from row 0 gives
                    // −1, which is outside 0 until itemCount.
                    if (newPosition in 0 until adapter.itemCount) {
                        adapter.selectedPosition = newPosition
                        adapter.notifyDataSetChanged()
                        alertdialogEpgBinding.leftList.scrollToPosition(newPosition)

                        // Cancelling the pending run first means rapid presses load only the day
                        // the user stops on. Three presses 200 ms apart produce a single run 500
                        // ms after the last one.
                        handler.removeCallbacks(pendingRunnable)

                        handler.postDelayed(pendingRunnable, 500)
                    }
                }
            }

            2 -> {
                val adapterNowPlaying = alertdialogEpgBinding.rightList.adapter as EpgListDataAdapter?
                adapterNowPlaying?.let { adapter ->
                    val currentPosition = adapter.selectedPosition
                    val newPosition = if (forward) currentPosition + 1 else currentPosition - 1

                    // The same edge rule as the day list applies; no fetch is needed here because
                    // the rows are already loaded.
                    if (newPosition in 0 until adapter.itemCount) {
                        adapter.selectedPosition = newPosition
                        adapter.notifyDataSetChanged()
                        scrollToPosition(newPosition)
                    }
                }
            }
        }
    }

    /**
     * With a LinearLayoutManager, the row is placed 250 px from the list's start edge so it is not
     * pinned to the top. Any other layout manager falls back to a plain scroll.
     */
    fun scrollToPosition(position: Int) {
        (alertdialogEpgBinding.rightList.layoutManager as? LinearLayoutManager?)?.scrollToPositionWithOffset(
            position, 250
        )
            ?: alertdialogEpgBinding.rightList.scrollToPosition(
                position
            )
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bind the dialog layout; every listed child view is required
        val rootView = LayoutInflater.from(this.context).inflate(R.layout.alertdialog_epg, null, false)
        // Declared as returning Nothing so it can sit on the right of each ?: and abort binding on
        // the first missing view.
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(id)))
        // drawer_layout and left_arrow are only checked for presence; no reference to them is
        // kept.
        ViewLookup.findChildViewById(R.id.drawer_layout, rootView) as ConstraintLayout? ?: missingView(R.id.drawer_layout)
        val epgTitle = ViewLookup.findChildViewById(R.id.epgTitle, rootView) as TextView? ?: missingView(R.id.epgTitle)
        ViewLookup.findChildViewById(R.id.left_arrow, rootView) as ImageView? ?: missingView(R.id.left_arrow)
        val lvDate = ViewLookup.findChildViewById(R.id.lv_date, rootView) as RecyclerView? ?: missingView(R.id.lv_date)
        val lvEpg = ViewLookup.findChildViewById(R.id.lv_epg, rootView) as RecyclerView? ?: missingView(R.id.lv_epg)
        val streamIcon = ViewLookup.findChildViewById(R.id.streamIcon, rootView) as ImageView? ?: missingView(R.id.streamIcon)
        // The inflated root must be a FrameLayout, or this cast throws ClassCastException.
        val frameLayout = rootView as FrameLayout
        alertdialogEpgBinding = AlertdialogEpgBinding(frameLayout, epgTitle, lvDate, lvEpg, streamIcon)
        setContentView(frameLayout)
        // Throws if no session playlist was passed; every later playList!! relies on this
        // assignment.
        playList = sessionPlayList!!.playList


        // Both lists stay hidden until the first successful epgTimesState, so a failed or empty
        // load leaves them invisible.
        alertdialogEpgBinding.leftList.visibility = View.INVISIBLE
        alertdialogEpgBinding.rightList.visibility = View.INVISIBLE

        // Errors only show a toast. Each success either builds the day list (the first time) or
        // refreshes it (later, for example when a fetched portal day arrives), then rebuilds the
        // right list for the selected day.
        viewModel.epgTimesState.observe(this) { state ->
            when (state) {
                is ResponseState.Error -> {
                    Toast.makeText(
                        context,
                        state.throwable.message ?: state.throwable.toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                is ResponseState.Success -> {
                    alertdialogEpgBinding.leftList.visibility = View.VISIBLE
                    alertdialogEpgBinding.rightList.visibility = View.VISIBLE
                    // Restore saved focus position, or default if none
                    val savedFocus = viewModel.selectedDay.value ?: DEFAULT_INDEX
                    val leftAdapter = alertdialogEpgBinding.leftList.adapter

                    // Only the first success creates the day adapter and restores the saved day;
                    // later successes keep the user's current selection.
                    if (leftAdapter == null) {
                        val mAdapter = EpgDateAdapter(
                            state.response as List<EpgTimeArchive>
                        )

                        alertdialogEpgBinding.leftList.adapter = mAdapter
                        (alertdialogEpgBinding.leftList.adapter as EpgDateAdapter).apply {
                            selectedPosition = savedFocus
                            notifyDataSetChanged()
                        }
                        alertdialogEpgBinding.leftList.scrollToPosition(savedFocus)

                        // Fetch EPG if needed
                        if (useEpgChannelId && epgChannelId != null) {
                            val epgArchive =
                                (state.response as List<EpgTimeArchive>).getOrNull(
                                    savedFocus
                                )
                            if (epgArchive != null && epgArchive.listOfEpgData.isEmpty()) {
                                viewModel.loadPortalEpgForDate(
                                    playList!!, epgChannelId!!, savedFocus
                                )
                            }
                        }
                    } else {
                        (alertdialogEpgBinding.leftList.adapter as EpgDateAdapter).notifyDataSetChanged()
                    }

                    // Update right list with EPG data
                    val dateAdapter =
                        alertdialogEpgBinding.leftList.adapter as EpgDateAdapter
                    // The selected day is checked against the response's indices, so an
                    // out-of-range selection leaves the right list as it is.
                    if (dateAdapter.selectedPosition in (state.response as ArrayList<*>).indices) {
                        val selectedEpgTimeArchive =
                            (state.response as ArrayList<*>)[dateAdapter.selectedPosition] as EpgTimeArchive
                        if (selectedEpgTimeArchive.listOfEpgData.isNotEmpty()) {
                            val mAdapter = EpgListDataAdapter(
                                selectedEpgTimeArchive.listOfEpgData,
                                useEpgChannelId
                            )

                            alertdialogEpgBinding.rightList.adapter = mAdapter

                            (alertdialogEpgBinding.rightList.adapter as EpgListDataAdapter).apply {
                                // Restores the last row reported by currentDayIndex rather than
                                // starting at the top.
                                selectedPosition = channelIndex
                                notifyDataSetChanged()
                            }
                            // Row 0 is already in view, so only later rows need a scroll.
                            if (channelIndex > 0) {
                                scrollToPosition(channelIndex)
                            }

                            // Focus moves from days to programmes only when the shown day is the
                            // restored one. postValue delivers the change on a later main-thread
                            // pass, after this observer returns.
                            if (viewModel.statusIndex.value == 1 && dateAdapter.selectedPosition == savedFocus) {
                                // Update focus after right list data is populated
                                viewModel.statusIndex.postValue(2)
                            }

                        } else {
                            // A day without programmes clears the right list instead of showing
                            // the previous day.
                            alertdialogEpgBinding.rightList.adapter = null
                        }
                    }
                }

                else -> {}
            }
        }

        // Observe right list focus changes
        viewModel.currentDayIndex.observe(this) { state ->
            // Update only the necessary parts of the right list
            val focusRightAdapter =
                alertdialogEpgBinding.rightList.adapter as EpgListDataAdapter?
            channelIndex = state
            // channelIndex is stored above even when the list has no adapter yet, so the next
            // rebuild still applies it.
            if (focusRightAdapter != null) {

                val previousPosition = focusRightAdapter.selectedPosition

                // Only update if the position has actually changed
                if (previousPosition != state) {
                    // Update the selected position
                    focusRightAdapter.selectedPosition = state

                    // Notify the adapter that the data has changed
                    focusRightAdapter.notifyDataSetChanged()

                    // Scroll to the new position
                    scrollToPosition(state)

                }
            }
        }

        // Observe left list focus changes
        viewModel.selectedDay.observe(this) { state ->
            // Update only the necessary parts of the left list
            val focusLeftAdapter =
                alertdialogEpgBinding.leftList.adapter as EpgDateAdapter?
            if (focusLeftAdapter != null) {

                // Skipping an equal position avoids rebuilding the right list when the view model
                // repeats the current day.
                val previousPosition = focusLeftAdapter.selectedPosition

                // Only update if the position has actually changed
                if (previousPosition != state) {
                    // Update the selected position
                    focusLeftAdapter.selectedPosition = state

                    // Notify the adapter that the data has changed
                    focusLeftAdapter.notifyDataSetChanged()

                    alertdialogEpgBinding.leftList.scrollToPosition(state)
                    // state is used directly as an index into items, so it must be within range.
                    val epgArchive =
                        focusLeftAdapter.items[focusLeftAdapter.selectedPosition]
                    // The same rule as pendingRunnable applies, but it runs at once, without the
                    // 500 ms debounce.
                    if (epgArchive.listOfEpgData.isEmpty() && useEpgChannelId && epgChannelId != null) {
                        alertdialogEpgBinding.rightList.adapter = null
                        viewModel.loadPortalEpgForDate(
                            playList!!, epgChannelId!!, state
                        )
                    } else {
                        // Update right list with the selected timeline data immediately
                        val mAdapter = EpgListDataAdapter(
                            epgArchive.listOfEpgData,
                            useEpgChannelId
                        )

                        // Unlike pendingRunnable, the new programme list is not scrolled back to
                        // its first row here.
                        alertdialogEpgBinding.rightList.adapter = mAdapter
                    }
                }
            }
        }

        // Observe focus changes between the two lists
        viewModel.statusIndex.observe(this) { focusedList ->
            when (focusedList) {
                // With the days focused, the day list is drawn in its normal colours and the
                // programme adapter's focused flag is set.
                1 -> { // Left list focused
                    // Re-enables layout passes on both lists.
                    alertdialogEpgBinding.leftList.suppressLayout(false)
                    alertdialogEpgBinding.rightList.suppressLayout(false)

                    (alertdialogEpgBinding.leftList.adapter as EpgDateAdapter?)?.apply {
                        useGrayBackground = false
                        notifyDataSetChanged()
                    }
                    (alertdialogEpgBinding.rightList.adapter as EpgListDataAdapter?)?.apply {
                        focused = true
                        notifyDataSetChanged()
                    }
                }

                // With the programmes focused, the day list turns gray and the programme adapter's
                // focused flag is cleared.
                2 -> { // Right list focused
                    (alertdialogEpgBinding.leftList.adapter as EpgDateAdapter?)?.apply {
                        useGrayBackground = true  // Set gray when right list is focused
                        notifyDataSetChanged()
                    }
                    (alertdialogEpgBinding.rightList.adapter as EpgListDataAdapter?)?.apply {
                        focused = false
                        notifyDataSetChanged()
                    }
                }

                else -> {
                    (alertdialogEpgBinding.leftList.adapter as EpgDateAdapter?)?.apply {
                        useGrayBackground = true
                        notifyDataSetChanged()
                    }
                    (alertdialogEpgBinding.rightList.adapter as EpgListDataAdapter?)?.apply {
                        focused = true
                        notifyDataSetChanged()
                    }
                }
            }
        }


        // The dialog's context must be an AppCompatActivity, or this cast throws.
        val extras = (context as AppCompatActivity).intent.extras
        if (extras != null) {
            // An extra of another type yields null through as? and leads to the cached streams.
            streams = extras.getSerializable("streamList") as? Array<LiveStream>
            if (streams.isNullOrEmpty()) {
                streams = AppUtils.cachedStreams
            }
            var stream: LiveStream? = null
            // If channelPosition is out of range, nothing is loaded, the title and icon stay
            // unset, and the lists never become visible.
            if (!streams.isNullOrEmpty() && channelPosition < streams!!.size) {
                stream = streams!![channelPosition]

                if (useEpgChannelId) {
                    // An empty or missing epg_channel_id falls back to stream_id; for example, ""
                    // uses the stream's id.
                    val channelId = stream.epg_channel_id?.takeIf { it.isNotEmpty() } ?: stream.stream_id
                    epgChannelId = channelId
                    viewModel.initPortalEpg(playList!!, channelId)

                } else {
                    val uri = ApiEndpoint.liveSimpleDataTableUrl(playList!!, stream)
                    // epgTime is taken as whole hours and turned into seconds. For example, "2"
                    // becomes 7200, and null becomes 0. A non-integer string makes toInt throw
                    // NumberFormatException.
                    val timeZone = viewModel.epgTime()
                    val callbackUrl =
                        EpgTimelineCallback(viewModel, ((timeZone ?: "0").toInt() * 3600))
                    (viewModel.networkService as NetworkService).getLiveStreamMeta(uri, callbackUrl)
                }
                // If the channel icon fails to load, the app logo is shown instead.
                Glide.with(alertdialogEpgBinding.streamIcon).load(stream.stream_icon)
                    .error(R.drawable.logo).into(alertdialogEpgBinding.streamIcon)
                alertdialogEpgBinding.epgTitle.text = stream.name
            }
        }
        // The listener gets this dialog, so key presses can reach moveSelection and the view
        // model.
        this.setOnKeyListener(EpgKeyListener(this))
    }

    companion object {
        /**
         * The day selected when the view model has no saved selectedDay.
         */
        const val DEFAULT_INDEX = 0
    }
}
