package com.tv.qsmart.screen.episodeplayer

import android.view.KeyEvent
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import app.series.adapter.EpisodeAdapter
import app.ui.guide.EpisodePlayerListener
import com.tv.qsmart.R
import com.tv.qsmart.screen.epidsode_player.EpisodePlayerActivity
import com.tv.qsmart.screen.season.EpisodeActivity
import com.tv.qsmart.screen.series.Series
import com.tv.qsmart.screen.series.SeriesWalk
import com.tv.qsmart.screen.series.adapter.SeriesStreamAdapter
import com.tv.qsmart.screen.series.key
import com.tv.qsmart.screen.series.until
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class EpisodePlayerTest {
    @Test
    fun theEndOfAnEpisodePlaysTheNextAndTheSeriesIsRecentlyWatched() {
        val walk = SeriesWalk("Home Panel")
        walk.details(2).binding.browser.performClick()
        val seasons = walk.follow(EpisodeActivity::class.java)
        until("season 1's episodes") { (seasons.findViewById<RecyclerView>(R.id.rv_episode).adapter as? EpisodeAdapter)?.items?.takeIf { it.isNotEmpty() } }
        key(seasons, KeyEvent.KEYCODE_DPAD_RIGHT)   // the episode column
        until("the episode column") { true }
        key(seasons, KeyEvent.KEYCODE_ENTER)
        val player = walk.follow(EpisodePlayerActivity::class.java)
        val playing = { player.exoPlayer!!.currentMediaItem!!.localConfiguration!!.uri.toString() }
        assertEquals("/series/demo/demo123/3001101.mp4", playing().substringAfterLast(":").dropWhile { it.isDigit() })

        // ExoPlayer's word that the episode has ended.
        EpisodePlayerListener(player).onPlaybackStateChanged(Player.STATE_ENDED)
        assertEquals("/series/demo/demo123/3001102.mp4", playing().substringAfterLast(":").dropWhile { it.isDigit() })
        assertEquals("Dockside - S1E2 - Cargo", player.binding.tvTitle.text.toString())

        // Back on Series, Recently Watched (two rows below ALL) lists the series.
        val series = walk.screen<Series>()
        walk.press(KeyEvent.KEYCODE_BACK)
        repeat(2) { walk.press(KeyEvent.KEYCODE_DPAD_DOWN) }
        until("Recently Watched") { (series.binding.lvStream.adapter as SeriesStreamAdapter).streams.map { it.name }.takeIf { it == listOf("Dockside") } }
    }
}
