package com.tv.qsmart.stubs

import com.tv.qsmart.BuildConfig
import com.tv.qsmart.StubServers
import com.tv.qsmart.screen.main.probeInternet
import com.tv.qsmart.util.Endpoints
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The connectivity probes, on the stand-in through the setting; unset, the code's own hosts stay. */
@RunWith(RobolectricTestRunner::class)
class ProbeStubTest {
    @Test
    fun probesAnswerNoContentOnTheStandIn() {
        val base = StubServers.start()
        assertTrue(runBlocking { probeInternet() })
        assertTrue(BuildConfig.INTERNET_TEST_IP.startsWith(base))
        assertEquals(204, (URL(BuildConfig.INTERNET_TEST_IP).openConnection() as HttpURLConnection).responseCode)

        System.clearProperty("qsmart.stubs")
        try {
            assertEquals("https://clients3.google.com/generate_204", Endpoints.local("https://clients3.google.com/generate_204"))
        } finally {
            StubServers.start()
        }
    }
}
