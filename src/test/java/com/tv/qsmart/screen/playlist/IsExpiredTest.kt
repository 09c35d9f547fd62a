package com.tv.qsmart.screen.playlist

import com.tv.qsmart.model.PlayList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The expiry rule the picker opens a playlist by (PlayListFragment.isExpired). */
@RunWith(RobolectricTestRunner::class)
class IsExpiredTest {
    private val day = 86_400_000L
    private val now = System.currentTimeMillis()

    private fun expired(exp: String?): Boolean =
        PlayListFragment::class.java.getDeclaredMethod("isExpired", PlayList::class.java)
            .apply { isAccessible = true }
            .invoke(PlayListFragment(), PlayList(1, "http://panel", "u", "p", "n", exp_date = exp)) as Boolean

    private fun fmt(pattern: String, millis: Long) = SimpleDateFormat(pattern, Locale.US).format(Date(millis))

    @Test
    fun unlimitedMissingOrUnreadableNeverBlocks() {
        assertEquals(listOf(false, false, false, false), listOf("Unlimited", null, "null", "soon").map { expired(it) })
    }

    @Test
    fun epochSecondsAndMilliseconds() {
        assertEquals(true, expired(((now - day) / 1000).toString()))
        assertEquals(false, expired(((now + day) / 1000).toString()))
        assertEquals(true, expired((now - day).toString()))
        assertEquals(false, expired((now + day).toString()))
    }

    @Test
    fun formattedDatesInEachPattern() {
        assertEquals(true, expired(fmt("MMMM d, yyyy, hh:mm a", now - day)))
        assertEquals(false, expired(fmt("yyyy-MM-dd HH:mm:ss", now + day)))
        assertEquals(true, expired(fmt("yyyy-MM-dd", now - 2 * day)))
        // Day first: a future 05-06-2099 is no year-5 date, a past 31/12/2025 no month 31.
        assertEquals(false, expired("05-06-2099"))
        assertEquals(true, expired("31/12/2025"))
    }
}
