package com.tv.qsmart.stubs

import android.os.Looper
import app.di2.AppComponent
import app.di2.BaseApplication
import com.tv.qsmart.StubServers
import com.tv.qsmart.model.Announcement
import com.tv.qsmart.model.DeviceConfig
import com.tv.qsmart.model.DeviceInfo
import com.tv.qsmart.model.DeviceInfoPayload
import com.tv.qsmart.model.ResponseStatus
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.repository.NetworkService
import com.tv.qsmart.util.ApiEndpoint
import com.tv.qsmart.util.Endpoints
import com.tv.qsmart.viewmodel.BaseViewModel
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's NetworkService, built as the Hilt component builds it (AppComponent). */
internal fun appComponent() = (RuntimeEnvironment.getApplication() as BaseApplication).generatedComponent() as AppComponent
internal fun networkService(): NetworkService = AppComponent.provideNetworkService(appComponent())

/** Runs one NetworkService call and waits for its callback: the answer, or the error it reported. */
internal fun <T> await(call: (ResponseCallback<T>) -> Unit): Result<T> {
    val latch = CountDownLatch(1)
    var out: Result<T>? = null
    call(object : ResponseCallback<T> {
        override fun onSuccess(response: T) { out = Result.success(response); latch.countDown() }
        override fun onError(e: Throwable) { out = Result.failure(e); latch.countDown() }
    })
    check(latch.await(20, TimeUnit.SECONDS)) { "no callback" }
    return out!!
}

/** The stand-in app backend, through ClientApi: the device check, the activation texts, announcements, update. */
@RunWith(RobolectricTestRunner::class)
class BackendStubTest {
    private val mac = "00:1A:79:12:34:56"   // data.json: the device given playlists 1 and 3

    @Before
    fun start() { StubServers.start() }

    @Test
    fun deviceCheckHandsOnTheDevicePlaylistsAndRefusesAKeyMadeForAnotherMac() {
        val api = networkService()
        val ok = await<ResponseStatus<DeviceInfoPayload>> { api.getDeviceInfo(DeviceInfo(mac, ApiEndpoint.generateAppKey(mac)), it) }.getOrThrow()
        assertEquals(1, ok.status)
        assertEquals(listOf("Home Panel", "Living Room MAG"), ok.data.playList.map { it.nick })
        assertEquals("expired", ok.data.vpn!!.subscription!!.status)

        val forged = await<ResponseStatus<DeviceInfoPayload>> { api.getDeviceInfo(DeviceInfo(mac, ApiEndpoint.generateAppKey("00:1A:79:AB:CD:EF")), it) }.getOrThrow()
        assertEquals(0, forged.status)
        assertNull(forged.data)
    }

    @Test
    fun licenceAnswerReachesDeviceInfoStateAsRefused() {
        val vm = BaseViewModel(networkService(), appComponent().sharedPreferencesProvider.get())
        vm.registerDevice(DeviceInfo(mac, ApiEndpoint.generateAppKey(mac), "Android"))
        val deadline = System.currentTimeMillis() + 20_000
        while (vm.deviceInfoState.value == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val payload = (vm.deviceInfoState.value as ResponseState.Success).response
        assertTrue(payload.isSubscriptionOver)
        assertFalse(payload.hasUserSubscribe)
    }

    @Test
    fun activationTextsAnnouncementsAndUpdateComeFromTheData() {
        val api = networkService()
        val config = await<DeviceConfig> { api.getConfig(it) }.getOrThrow()
        assertEquals(Endpoints.EDIT_PLAYLISTS, config.barcode)
        // the device's own announcement is listed for it only, newest first
        val mine = await<ResponseStatus<List<Announcement>>> { api.getAnnouncements(mac, it) }.getOrThrow().data
        val other = await<ResponseStatus<List<Announcement>>> { api.getAnnouncements("00:1A:79:AB:CD:EF", it) }.getOrThrow().data
        assertEquals(listOf("Your subscription", "Maintenance", "Welcome"), mine.map { it.title })
        assertEquals(listOf("Maintenance", "Welcome"), other.map { it.title })
        // the update check's URL (InitializeAppCallback) and the APK it names
        val update = JSONObject(URL(Endpoints.APP_UPDATE.value + "?mac=" + mac).readText())
        assertTrue(update.getBoolean("update_available"))
        val apk = URL(update.getString("apk_url")).readBytes()
        assertEquals("PK", String(java.util.zip.GZIPInputStream(apk.inputStream()).readBytes(), 0, 2))
    }
}
