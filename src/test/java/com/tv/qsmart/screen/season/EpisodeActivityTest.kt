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

        key(seasons, KeyEvent.KEYCODE_ENTER)
        val player = walk.follow(EpisodePlayerActivity::class.java)
        assertEquals(0, player.intent.getIntExtra("episodeIndex", -1))
        assertEquals("Dockside - S1E1 - Night Shift", player.binding.tvTitle.text.toString())
    }
}
