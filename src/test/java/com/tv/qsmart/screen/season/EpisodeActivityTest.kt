package com.tv.qsmart.screen.season

import android.view.KeyEvent
import androidx.recyclerview.widget.RecyclerView
import app.series.adapter.EpisodeAdapter
import com.tv.qsmart.R
import com.tv.qsmart.screen.epidsode_player.EpisodePlayerActivity
import com.tv.qsmart.screen.series.SeriesWalk
import com.tv.qsmart.screen.series.key
import com.tv.qsmart.screen.series.until
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class EpisodeActivityTest {
    @Test
    fun seasonsListTheirEpisodesWithTmdbStillsAndEnterPlaysOne() {
        val walk = SeriesWalk("Home Panel")
        walk.details(2).binding.browser.performClick()
        val seasons = walk.follow(EpisodeActivity::class.java)
        // Both seasons are drawn in their column.
        until("season 2's row") { seasons.findViewById<RecyclerView>(R.id.rv_season).findViewHolderForAdapterPosition(1) }
        val episodes = until("season 1's episodes") {
            (seasons.findViewById<RecyclerView>(R.id.rv_episode).adapter as? EpisodeAdapter)?.items?.takeIf { it.isNotEmpty() }
        }
        assertEquals(listOf("1", "2", "3"), episodes.map { it.episode_num })
        // TMDB's stills are matched to the episodes by number.
        until("TMDB's stills") { episodes.takeIf { it.all { e -> e.info.movie_image.orEmpty().contains("/t/p/w500") } } }

        // Down picks season 2, Right moves to its episodes, Down picks the second, Enter plays it.
        key(seasons, KeyEvent.KEYCODE_DPAD_DOWN)
        until("season 2's episodes") { (seasons.findViewById<RecyclerView>(R.id.rv_episode).adapter as? EpisodeAdapter)?.items?.takeIf { it[0].title.contains("S2E1") } }
        for (code in listOf(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER)) { key(seasons, code); until("the key's work") { true } }
        val player = walk.follow(EpisodePlayerActivity::class.java)
        assertEquals(1, player.intent.getIntExtra("episodeIndex", -1))
        assertEquals("Dockside - S2E2 - Customs", player.binding.tvTitle.text.toString())
    }
}
