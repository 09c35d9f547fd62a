package com.tv.qsmart.stubs

import com.tv.qsmart.StubServers
import com.tv.qsmart.screen.gameday.Sport
import com.tv.qsmart.screen.gameday.SportsApi
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The stand-in Game Day source, through SportsApi. */
@RunWith(RobolectricTestRunner::class)
class GameDayStubTest {
    @Test
    fun todaysFixturesComeFromTheLeagueDataAndABadZoneIsRefused() {
        StubServers.start()
        val today = LocalDate.now(ZoneOffset.UTC).toString()
        val fixtures = SportsApi.parseFixtures(Sport.FOOTBALL, SportsApi.fetchDayJson(Sport.FOOTBALL, "UTC", today)!!)
        assertEquals(5, fixtures.size)
        assertTrue(fixtures.all { it.league == "Premier Division" })
        assertTrue(fixtures.any { it.statusShort == "HT" && it.homeScore != null })
        assertNull(SportsApi.fetchDayJson(Sport.FOOTBALL, "Mars/Olympus", today))
    }
}
