package com.tv.qsmart.stubs

import com.tv.qsmart.StubServers
import com.tv.qsmart.model.DeviceInfo
import com.tv.qsmart.model.DeviceInfoPayload
import com.tv.qsmart.model.ResponseStatus
import com.tv.qsmart.network.PortalAuthState
import com.tv.qsmart.network.PortalClient
import com.tv.qsmart.screen.movie.PortalMovieRepository
import com.tv.qsmart.util.ApiEndpoint
import com.tv.qsmart.util.Endpoints
import java.net.URL
import java.net.URLEncoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The stand-in Stalker/MAG portal, reached with the portal playlist the backend hands this device. */
@RunWith(RobolectricTestRunner::class)
class PortalStubTest {
    @Test
    fun portalSignsInThisDeviceAndRefusesOtherMacsAndDeadTokens() {
        StubServers.start()
        val app = RuntimeEnvironment.getApplication()
        val mac = ApiEndpoint.getBestMacAddress(app)
        // the owner adds the catalogue's portal playlist to this device on the edit-playlists page
        URL(Endpoints.EDIT_PLAYLISTS + "?mac=" + mac + "&appkey=" + URLEncoder.encode(ApiEndpoint.generateAppKey(mac), "UTF-8") + "&add=3").readText()
        val portal = await<ResponseStatus<DeviceInfoPayload>> { networkService().getDeviceInfo(DeviceInfo(mac, ApiEndpoint.generateAppKey(mac)), it) }
            .getOrThrow().data.playList.single { it.type == "portal" }

        PortalClient.authenticate(portal.url, portal.userName, portal.password)
        val expiry = LocalDateTime.parse(PortalClient.getAccountInfo(portal.url).expDate, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        assertTrue(expiry.isBefore(LocalDateTime.now().minusDays(1)))
        val categories = runBlocking { PortalMovieRepository(null).getMovieCategories(app, portal, true) }
        assertEquals(listOf("Action", "Drama", "Comedy"), categories.map { it.category_name })

        PortalAuthState.token = "0BADC0FFEE"
        assertThrows(IllegalStateException::class.java) { PortalClient.getAccountInfo(portal.url) }
        assertThrows(IllegalStateException::class.java) { PortalClient.authenticate(portal.url, "00:1A:79:00:00:01", "") }
    }
}
