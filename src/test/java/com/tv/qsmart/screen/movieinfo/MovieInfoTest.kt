package com.tv.qsmart.screen.movieinfo

import android.view.KeyEvent
import android.view.View
import app.movies.MovieListener
import com.tv.qsmart.screen.movie.Movie
import com.tv.qsmart.screen.movie.movies
import com.tv.qsmart.screen.movie.started
import com.tv.qsmart.screen.playlist.Picker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MovieInfoTest {
    @Test
    fun detailsOfTheSecondPosterFrameItAndFillTheTmdbRows() {
        val p = Picker()
        p.movies<Movie>("Home Panel") { it.binding.tvCount.text == "Total Movies: 6" }
        p.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        p.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        p.key(KeyEvent.KEYCODE_DPAD_CENTER)
        val info = started(MovieInfo::class.java).get()
        val b = info.binding
        p.until("trailers, media and cast") {
            (listOf(b.sectionTrailers, b.sectionMedia, b.sectionCast).all { it.visibility == View.VISIBLE } &&
                listOf(b.rvTrailers, b.rvMedia, b.rvCast).all { it.adapter != null }).takeIf { it }
        }
        assertEquals("Copper Sky", b.tvTitle.text.toString())
        assertEquals(listOf(1, 1, 2), listOf(b.rvTrailers, b.rvMedia, b.rvCast).map { it.adapter!!.itemCount })
        assertEquals("PG", b.tvCertification.text.toString())
        assertEquals(1, (b.rv.adapter as MovieListener).selectedPosition)

        // A backdrop focused in the Media row is loaded as the background once focus rests; focus stays on it.
        val media = p.until("the media row's item") { b.rvMedia.findViewHolderForAdapterPosition(0)?.itemView }
        media.requestFocus()
        p.until("the backdrop's load") {
            b.ivBack.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)?.toString()?.takeIf { it.contains("[model=${info.items[0].profile},") }
        }
        assertTrue(media.hasFocus())
    }
}
