package com.tv.qsmart.screen.movie

import android.app.Activity
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.movies.adapter.StreamAdapter
import com.tv.qsmart.BehindPlaylist
import com.tv.qsmart.R
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.screen.movieinfo.MovieInfo
import com.tv.qsmart.screen.playlist.Picker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MovieTest {
    @Test
    fun moviesShowCategoriesAndOkOnTheOneSearchResultOpensItsDetails() {
        val p = Picker()
        val m = p.movies<Movie>("Home Panel") { it.binding.tvCount.text == "Total Movies: 6" }
        // ALL, Favorite, Recently Watched and the panel's three categories, drawn in the column.
        p.until("the category column") { m.binding.lvCategory.childCount.takeIf { it == 6 } }

        p.key(KeyEvent.KEYCODE_DPAD_RIGHT)   // into the grid
        p.key(KeyEvent.KEYCODE_DPAD_RIGHT)   // the second poster
        val grid = m.binding.lvStream.adapter as StreamAdapter
        assertEquals(1, grid.selectedPosition)
        m.binding.search.setText("winter")
        p.until("one result") { grid.itemCount.takeIf { it == 1 } }
        p.key(KeyEvent.KEYCODE_DPAD_CENTER)
        val details = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MovieInfo::class.java.name, details.component!!.className)
        assertEquals("Winter Letters", (details.getSerializableExtra("movieStream") as MovieStream).name)
    }
}

/** The movies screen of the playlist [nick], opened from the drawer as the app does, once [ready]. */
internal inline fun <reified T : Fragment> Picker.movies(nick: String, crossinline ready: (T) -> Boolean): T {
    BehindPlaylist.open(fragment, cards().listOfUser.first { it.nick == nick })
    activity.binding.navView.menu.performIdentifierAction(R.id.movie_fragment, 0)
    return until(nick + " movies") {
        ((activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as? T)?.takeIf { ready(it) }
    }
}

/** Starts the activity the app asked for last, as the OS would. */
internal fun <T : Activity> started(cls: Class<T>): ActivityController<T> {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(cls.name, intent?.component?.className)
    return Robolectric.buildActivity(cls, intent).setup()
}

/** A key as the device sends it, to [activity]'s window. */
internal fun key(activity: Activity, code: Int) {
    // Robolectric's activity answers currentFocus from its own field: the window's focused view, as on a device.
    shadowOf(activity).setCurrentFocus(activity.window.decorView.findFocus())
    activity.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
    activity.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
}
