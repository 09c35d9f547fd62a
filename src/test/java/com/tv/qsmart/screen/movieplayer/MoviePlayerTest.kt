package com.tv.qsmart.screen.movieplayer

import android.view.KeyEvent
import android.view.View
import app.movies.adapter.StreamAdapter
import com.tv.qsmart.screen.movie.Movie
import com.tv.qsmart.screen.movie.key
import com.tv.qsmart.screen.movie.movies
import com.tv.qsmart.screen.movie.started
import com.tv.qsmart.screen.movie_player.MoviePlayerActivity
import com.tv.qsmart.screen.movieinfo.MovieInfo
import com.tv.qsmart.screen.playlist.Picker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoviePlayerTest {
    @Test
    fun watchPlaysTheMovieAndLeavingItOffersResumeAndRecentlyWatched() {
        val p = Picker()
        val m = p.movies<Movie>("Home Panel") { it.binding.tvCount.text == "Total Movies: 6" }
        p.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        p.key(KeyEvent.KEYCODE_DPAD_CENTER)
        val details = started(MovieInfo::class.java)
        val info = details.get()
        p.until("the title logo") { info.binding.ivTitleLogo.takeIf { it.visibility == View.VISIBLE && it.drawable != null } }
        p.until("Watch focused") { info.binding.browser.takeIf { it.hasFocus() } }
        key(info, KeyEvent.KEYCODE_DPAD_CENTER)
        details.pause()
        val running = started(MoviePlayerActivity::class.java)
        val player = running.get()
        p.until("the movie playing") {
            player.exoPlayer?.takeIf { it.isPlaying && it.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/movie/demo/demo123/2001.mp4") }
        }
        p.until("some of it played") { player.binding.progress.progress.takeIf { it > 0 } }
        running.pause().stop().destroy()

        details.resume()
        p.until("Resume") { info.binding.tvWatchText.text.takeIf { it == "Resume" } }
        assertEquals(View.VISIBLE, info.binding.btnStartOver.visibility)
        details.pause().stop().destroy()

        p.key(KeyEvent.KEYCODE_BACK)   // to the categories
        p.key(KeyEvent.KEYCODE_DPAD_DOWN)
        p.key(KeyEvent.KEYCODE_DPAD_DOWN)
        val grid = m.binding.lvStream.adapter as StreamAdapter
        p.until("Recently Watched") { grid.streams.map { it.name }.takeIf { it == listOf("The Long Harbour") } }
    }
}
