/*
 * Holds many small deferred actions behind one Runnable. The constructor takes a target j and a
 * case number i, and run casts j to the type that case expects and acts on it. The pair is fixed
 * when the object is built, so a target of the wrong type only fails, with a ClassCastException,
 * once run is called. run may be called well after construction, so each case reads its target's
 * state at run time. The cases cover recreating an activity, forwarding to Room and widget
 * helpers, and UI updates on screens: focus, scrolling, titles and starting content loads.
 */
package androidx.activity

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.f1
import androidx.room.InvalidationTracker
import androidx.room.QueryInterceptorStatement
import androidx.room.RoomTrackingLiveData
import app.channels.LiveStreamAdapter2
import com.google.android.material.sidesheet.SideSheetBehavior
import com.tv.qsmart.screen.epidsode_player.EpisodePlayerActivity
import com.tv.qsmart.screen.gameday.GameDayFragment
import com.tv.qsmart.screen.guide.GuideTv
import com.tv.qsmart.screen.live.PortalLive
import com.tv.qsmart.screen.series.Series
import com.tv.qsmart.util.ApiEndpoint
import app.ui.guide.EpisodeViewRunnable
import java.lang.reflect.Method
import app.ui.adapters.CategoryAdapter
import app.ui.adapters.SeriesStreamAdapter

/**
 * j is the target of the action and i selects which branch of run handles it; the pair must agree,
 * because each branch casts j without checking it first.
 */
class k_2(@JvmField val j: Any, @JvmField val i: Int) : Runnable {
    override fun run() {
        when (i) {
            0 -> {
                (j as ComponentActivity.e).let { runnable ->
                    runnable.j?.run()
                    // Clearing the stored task after running it means a second run of this
                    // instance finds null and does nothing, so the stored task runs at most once.
                    runnable.j = null
                }
            }
            1 -> {
                (j as Toolbar).let {
                    // The safe calls make this a no-op when T or its j is null.
                    it.T?.j?.collapseActionView()
                }
            }

            2 -> {
                (j as f1).let { popup -> popup.c(false) }
            }

            3 -> {
                (j as Activity).let { activity ->
                    if (!activity.isFinishing) {
                        val sdk = Build.VERSION.SDK_INT
                        var recreated = false
                        // From API 28 the plain recreate is used directly and the reflective path
                        // below is never entered.
                        if (sdk >= 28) {
                            activity.recreate()
                            recreated = true
                        } else {
                            // API 26/27 stop the activity through ActivityThread before relaunching it
                            val isOreo = sdk == 26 || sdk == 27
                            val performStopActivity: Method? = b0.e.f
                            // The reflective path needs f on API 26/27, and e_3 or d on every
                            // level below 28; if these are missing, recreated stays false and the
                            // plain recreate runs instead. Example: on API 25 with f null but d
                            // set, the condition holds, because f is only checked on 26 and 27.
                            if ((!isOreo || performStopActivity != null) && (b0.e.e_3 != null || b0.e.d != null)) {
                                try {
                                    // A null token or activity thread also leaves recreated false,
                                    // so the fallback recreate handles it.
                                    val token = b0.e.c.get(activity)
                                    if (token != null) {
                                        val activityThread = b0.e.b.get(activity)
                                        if (activityThread != null) {
                                            val application = activity.application
                                            val callbacks = b0.e.a_2(activity)
                                            // The callbacks are registered before the stop or
                                            // recreate call below, so they are already in place
                                            // when that call causes lifecycle events.
                                            application.registerActivityLifecycleCallbacks(callbacks)
                                            val uiHandler: Handler = b0.e.g
                                            uiHandler.post(b0.b_2(callbacks, token))
                                            try {
                                                if (isOreo) {
                                                    // These positional arguments must match the
                                                    // reflected method's parameter list exactly;
                                                    // otherwise Method.invoke throws, and the outer
                                                    // catch swallows the error.
                                                    performStopActivity!!.invoke(
                                                        activityThread,
                                                        token,
                                                        null,
                                                        null,
                                                        0,
                                                        false,
                                                        null,
                                                        null,
                                                        false,
                                                        false,
                                                    )
                                                } else {
                                                    activity.recreate()
                                                }
                                            } finally {
                                                // Because this post sits in finally, the b0.c_2 task
                                                // is queued even when the invoke or recreate throws.
                                                uiHandler.post(b0.c_2(application, callbacks))
                                            }
                                            recreated = true
                                        }
                                    }
                                } catch (ignored: Throwable) {
                                }
                            }
                        }
                        // fall back to a plain recreate when the reflective path was not taken
                        if (!recreated) {
                            activity.recreate()
                        }
                    }
                }
            }

            4 -> {
                InvalidationTracker.a(j as InvalidationTracker)
            }

            5 -> {
                QueryInterceptorStatement.f(j as QueryInterceptorStatement)
            }

            6 -> {
                RoomTrackingLiveData.a(j as RoomTrackingLiveData)
            }

            7 -> {
                (j as p3.d_2).let { a ->
                    a.a(true)
                }
            }

            9 -> {
                (j as SideSheetBehavior.d_2).let { runnable ->
                    with(runnable) {
                        b = false
                        `this$0`.let { behavior ->
                            if (behavior.q?.g() == true) {
                                runnable.a(runnable.a)
                            } else if (behavior.p == 2) {
                                behavior.y(runnable.a)
                            }
                        }
                    }
                }
            }

            10 -> {
                (j as b4.l_2).let { runnable ->
                    runnable.h.isPopupShowing.let {
                        // t runs while m still holds the previous popup state; m takes the new
                        // value only afterwards.
                        runnable.t(it)
                        runnable.m = it
                    }
                }
            }

            11 -> {
                (j as EpisodePlayerActivity).let { activity ->
                    activity.binding.episodeList.y.toInt().let { y ->
                        activity.binding.scrollView.v(y)
                        // The scroll view is moved to the episode list's top offset first, and
                        // EpisodeViewRunnable is then posted to the list, so it runs later from
                        // the list's queue rather than inside this call.
                        activity.binding.episodeList.post(EpisodeViewRunnable(activity, 1))
                    }
                }
            }

            12 -> {
                (j as GameDayFragment).let { fragment ->
                    fragment.sportAdapter.let { adapter ->
                        adapter.items.indexOf(fragment.viewModel.selectedSport).coerceAtLeast(0).let { index ->
                            fragment.binding?.let {
                                // indexOf gives -1 when selectedSport is not in items, and
                                // coerceAtLeast turns that into 0, so the first sport is targeted.
                                // A null binding skips the step, and a row with no bound view
                                // holder passes focus to the RecyclerView itself.
                                val recyclerView = it.rvSports
                                (recyclerView.findViewHolderForAdapterPosition(index)?.itemView ?: recyclerView).requestFocus()
                            }
                        }
                    }
                }
            }

            13 -> {
                GuideTv.runDeferred(j as GuideTv)
            }

            14 -> {
                (j as PortalLive).let { live ->
                    val adapter = live.binding.channelList.adapter as? LiveStreamAdapter2
                    // If the list has no adapter or it is not a LiveStreamAdapter2, nothing is
                    // updated.
                    if (adapter != null) {
                        val currentSelected = adapter.selectedItem()
                        // With no selected item the channel name becomes an empty string and the
                        // EPG panel is cleared with an empty list.
                        live.binding.channelName.text = currentSelected?.name.orEmpty()
                        if (currentSelected != null) {
                            // A null playList skips the EPG load, but the channel name above has
                            // already been set.
                            live.playList?.let { playList ->
                                val epgChannelId = currentSelected.epg_channel_id
                                // a blank EPG channel id falls back to the stream id
                                val channelId = if (epgChannelId != null) {
                                    (if (!d9.i_2.M0(epgChannelId)) epgChannelId else null) ?: currentSelected.stream_id
                                } else {
                                    // Example: a null epg_channel_id uses stream_id; a non-null id
                                    // for which M0 returns false is used as is; otherwise
                                    // stream_id is used.
                                    currentSelected.stream_id
                                }
                                live.viewModel.loadEpg(live.requireContext(), playList, channelId)
                            }
                        } else {
                            live.showEpg(emptyList())
                        }
                    }
                }
            }

            15 -> {
                (j as Series).let { series ->
                    series.binding.categoryList.adapter?.let { adapter ->
                        (adapter as CategoryAdapter).getSelectedCategory().let { category ->
                            series.binding.categoryTitle.text = category.category_name
                            series.playList?.let { server ->
                                if (series.viewModel.loading.value != true) {
                                    series.resetList()
                                    series.binding.emptyView.visibility = View.GONE
                                    series.binding.seriesList.visibility = View.VISIBLE
                                    // The ids -1, -2 and -3 load favorites, history and the watch
                                    // list; any other id loads series through a URL built from the
                                    // server and the category.
                                    when (category.category_id) {
                                        "-1" -> {
                                            series.viewModel.getFav(ApiEndpoint.getFavUrl(server))
                                        }
                                        "-2" -> {
                                            series.viewModel.getHistory()
                                        }
                                        "-3" -> {
                                            series.viewModel.getWatchList()
                                        }
                                        else -> series.viewModel.getSeries(ApiEndpoint.seriesByCategoryUrl(server, category))
                                    }
                                }
                            }
                        }
                    }
                }
            }

            16 -> {
                (j as SeriesStreamAdapter.SeriesStreamViewHolder).let { bindingHolder ->
                    bindingHolder.binding.titleText.requestFocus()
                    bindingHolder.binding.titleText.isSelected = true
                }
            }

            else -> {
                (j as Button).let {
                    // Any case number without its own branch ends up here, so its target must be a
                    // Button, and the click is simulated with performClick.
                    it.performClick()
                }
            }
        }
    }
}
