package com.tv.qsmart.screen.season

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.series.adapter.EpisodeAdapter
import com.tv.qsmart.R
import com.tv.qsmart.screen.epidsode_player.EpisodePlayerActivity
import com.tv.qsmart.screen.series.SeriesWalk
import com.tv.qsmart.screen.series.key
import com.tv.qsmart.screen.series.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class PortalEpisodeActivityTest {
    @Test
    fun enterOnAnEpisodeAuthenticatesResolvesItsLinkAndPlaysIt() {
        val walk = SeriesWalk("Living Room MAG")
        walk.portalDetails("Dockside").binding.browser.performClick()
        val seasons = walk.follow(PortalEpisodeActivity::class.java)
        until("season 2's row") { seasons.findViewById<RecyclerView>(R.id.rv_season).findViewHolderForAdapterPosition(1) }
        val episodes = until("season 1's episodes") { (seasons.findViewById<RecyclerView>(R.id.rv_episode).adapter as? EpisodeAdapter)?.items?.takeIf { it.size == 3 } }
        // The season data's tmdb_id gives the episodes TMDB's names.
        assertEquals(listOf("Night Shift", "Cargo", "Low Tide"), episodes.map { it.title })

        key(seasons, KeyEvent.KEYCODE_DPAD_RIGHT)
        key(seasons, KeyEvent.KEYCODE_ENTER)
        val player = walk.follow(EpisodePlayerActivity::class.java)
        assertTrue(player.intent.getStringExtra("portal_final_url")!!.matches(Regex("http://.*/play/series/[^/]+/3001101\\.mp4")))
        assertEquals(0, player.intent.getIntExtra("episodeIndex", -1))

        // A pick from the player's list is resolved on the portal too, not as an Xtream URL.
        key(player, KeyEvent.KEYCODE_DPAD_DOWN)
        player.binding.rvEpisodes.scrollToPosition(1)
        until("the list's second episode") { player.binding.rvEpisodes.findViewHolderForAdapterPosition(1) }
            .itemView.findViewById<View>(R.id.view).performClick()
        until("episode 2's link") {
            player.exoPlayer?.currentMediaItem?.localConfiguration?.uri?.toString()?.takeIf { it.matches(Regex("http://.*/play/series/[^/]+/3001102\\.mp4")) }
        }
    }
}
