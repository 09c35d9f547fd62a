package com.tv.qsmart.screen.epgplayer

import android.content.Intent
import android.view.View
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.di2.AppComponent
import com.tv.qsmart.App
import com.tv.qsmart.screen.fullvideo.HARBOUR
import com.tv.qsmart.screen.fullvideo.portal
import com.tv.qsmart.screen.fullvideo.until
import com.tv.qsmart.screen.live.PortalLiveRepository
import com.tv.qsmart.util.ApiEndpoint
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class EpgPlayerTest {
    @Test
    fun aPortalProgrammeWithArchivePlaysFromItsCreateLink() {
        val app = RuntimeEnvironment.getApplication() as App
        val pl = portal()
        (app.generatedComponent() as AppComponent).helperProvider.get().currentPlayList = pl
        val repository = PortalLiveRepository(app, null)
        val stream = runBlocking { repository.getAllChannels(app, pl, true) }.single { it.stream_id == HARBOUR.stream_id }
        val yesterday = LocalDate.now().minusDays(1).toString()
        val epg = runBlocking { repository.getEpgForDate(app, pl, stream.stream_id, yesterday) }.first { it.has_archive == 1 }

        val intent = Intent(app, EpgPlayerActivity::class.java)
            .putExtra(EpgPlayerActivity.EXTRA_STREAM, stream).putExtra(EpgPlayerActivity.EXTRA_EPG, epg)
        val a = Robolectric.buildActivity(EpgPlayerActivity::class.java, intent).setup().get()

        assertEquals(ApiEndpoint.decodeBase64(epg.title), a.binding.tvTitle.text.toString())
        val url = until("the archive link") { a.viewModel.archiveUrl.value }
        assertTrue(url, url.endsWith("/${stream.stream_id}_${epg.id}.ts"))

        // At its end no "next" is offered: yesterday's programme is not in the list, which holds today only.
        until("today's programmes") { a.viewModel.epgListings.value }
        val player = EpgPlayerActivity::class.java.getDeclaredField("player").apply { isAccessible = true }.get(a) as ExoPlayer
        until("the programme's end") { player.playbackState.takeIf { it == Player.STATE_ENDED } }
        assertEquals(View.GONE, a.binding.layNextEvent.visibility)
    }
}
