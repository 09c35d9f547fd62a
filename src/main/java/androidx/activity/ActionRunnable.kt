/*
 * Runs one of many unrelated deferred actions from a single Runnable. The constructor stores a
 * target object and an integer code, and run() casts the target to the type that code expects and
 * calls into it. The code and the target's runtime type must agree, because a mismatch throws
 * ClassCastException.
 */
package androidx.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.v_2
import androidx.media3.exoplayer.hls.HlsSampleStreamWrapper
import androidx.recyclerview.widget.RecyclerView
import androidx.room.AutoCloser
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.QueryInterceptorDatabase
import app.focus.FocusTarget
import app.movies.adapter.CategoryAdapter
import app.profile.ProfileAdapter
import app.series.adapter.EpisodeAdapter
import com.google.android.material.carousel.CarouselLayoutManager
import com.tv.qsmart.activity.SplashActivity
import com.tv.qsmart.screen.main.MainActivity
import com.tv.qsmart.screen.movie.Movie
import com.tv.qsmart.screen.season.PortalEpisodeActivity
import com.tv.qsmart.util.ApiEndpoint
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Runs one of several deferred actions on [targetRef], selected by [actionType].
 */
class ActionRunnable(@JvmField val targetRef: Any, @JvmField val actionType: Int) : Runnable {
  override fun run() {
    when (this.actionType) {
      0 -> (targetRef as ComponentActivity).invalidateOptionsMenu()
      2 -> (targetRef as Toolbar).m()
      3 -> (targetRef as androidx.emoji2.text.l_2.b_2).c()
      4 -> {
        val owner = targetRef as v_2
        val registry = owner.n
        // The ON_STOP check reads k after this branch may have set it. When j and i are both 0,
        // one run dispatches ON_PAUSE and then ON_STOP. When j is non-zero and k is still false,
        // nothing is dispatched.
        if (owner.j == 0) {
          owner.k = true
          registry.f(Lifecycle.Event.ON_PAUSE)
        }
        if (owner.i == 0 && owner.k) {
          registry.f(Lifecycle.Event.ON_STOP)
          owner.l = true
        }
      }
      5 -> (targetRef as HlsSampleStreamWrapper.Callback).onPrepared()
      6 -> {
        val context = targetRef as Context
        // Each run builds a new executor with zero core threads, a cap of one thread and a zero
        // keep-alive. Its single worker runs the task and then exits once the queue is empty.
        ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>())
          .execute(f.j_2(context, 1))
      }
      7 -> AutoCloser.b(targetRef as AutoCloser)
      8 -> MultiInstanceInvalidationClient.b(targetRef as MultiInstanceInvalidationClient)
      9 -> QueryInterceptorDatabase.h(targetRef as QueryInterceptorDatabase)
      10 -> (targetRef as CarouselLayoutManager).n1()
      12 -> (targetRef as FocusTarget).setFocused(true)
      13 -> {
        val activity = targetRef as SplashActivity
        activity.startActivity(Intent(activity, MainActivity::class.java))
        // Passing 0 for both animations turns off the transition, and finish() removes the splash
        // screen from the back stack.
        activity.overridePendingTransition(0, 0)
        activity.finish()
      }
      14 -> {
        val movie = targetRef as Movie
        val adapter = (movie.binding.categoryList as RecyclerView).adapter
        if (adapter != null) {
          val category = (adapter as CategoryAdapter).selectedCategory()
          val playList = movie.playList
          // A null loading value counts as not loading, so only an explicit true skips the reload.
          // A null playList also skips it.
          if (playList != null && movie.getViewModel().loading.value != true) {
            movie.resetMovieList()
            movie.binding.placeholderView.visibility = View.GONE
            (movie.binding.movieList as RecyclerView).visibility = View.VISIBLE
            // Ids "-1", "-2" and "-3" are reserved. For example, "-2" calls loadFavorites with no
            // URL, while an id such as "7" builds a category URL from playList and the selected
            // category.
            when (category.category_id) {
              "-1" -> movie.getViewModel().loadAllMovies(ApiEndpoint.vodStreamsUrl(playList))
              "-2" -> movie.getViewModel().loadFavorites()
              "-3" -> movie.getViewModel().loadRecent()
              else -> movie.getViewModel().loadCategoryMovies(ApiEndpoint.vodStreamsByCategoryUrl(playList, category))
            }
          }
        }
      }
      15 -> {
        val holder = targetRef as ProfileAdapter.ProfileViewHolder
        val binding = holder.binding
        // Moving focus between the name, edit and delete views keeps the highlight; it clears only
        // when none of the three has focus.
        if (!binding.nameView.hasFocus() && !binding.editButton.hasFocus() && !binding.deleteButton.hasFocus()) {
          holder.setHighlighted(false)
        }
      }
      else -> {
        // Every code not matched above, including 1, 11 and negative values, ends up here, so
        // targetRef must then be a PortalEpisodeActivity. The as? cast turns a missing or
        // different adapter into a no-op.
        val activity = targetRef as PortalEpisodeActivity
        (activity.binding.episodeList.adapter as? EpisodeAdapter)?.notifyDataSetChanged()
      }
    }
  }
}
