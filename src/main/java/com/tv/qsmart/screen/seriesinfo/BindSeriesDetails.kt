/*
 * Fills the series detail screen for one SeriesStream, using its positive tmdb_id or else a title
 * search. With an id, it fetches images, details, cast and trailers in turn, making each request
 * on the IO dispatcher and updating the views back on the caller's context. Without an id, it
 * shows the cover and hides every section. It then calls onComplete or, for a scroll-triggered
 * call whose list had focus, schedules a scroll back to the selected position.
 */
package com.tv.qsmart.screen.seriesinfo

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.Target
import com.tv.qsmart.model.SeriesStream
import app.di.SeriesImageListener
import app.di.SeriesInfoScrollOnLayout
import app.movieinfo.callbacks.RecyclerPaddingTask
import app.movieinfo.callbacks.ViewFadeTask
import app.series.SeriesAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SeriesInfo.bindSeriesDetails(
    item: SeriesStream,
    isFromScroll: Boolean,
    onComplete: (() -> Unit)?
) {
    val b = binding
    // This is read before the first suspension, so it reflects the list's focus when the call
    // starts, not after the network waits.
    val hadFocus = isFromScroll && b.rv.hasFocus()

    // A missing, non-numeric, zero or negative id becomes null; for example, "abc" or "0" gives
    // null, while "1399" gives 1399.
    var tmdbId: Int? = item.tmdb_id?.toIntOrNull()?.takeIf { it > 0 }

    if (tmdbId == null) {
        tmdbId = withContext(Dispatchers.IO) {
            // No release year is passed, so the search matches on title alone, and a null name
            // searches with an empty query.
            resolveTmdbId(item.name.orEmpty(), null)
        }
    }

    // ==========================================
    // Logic Split: TMDB id found vs. not found
    // ==========================================
    if (tmdbId != null && tmdbId > 0) {
        // === TMDB ID FOUND ===

        val (trailers, logoUrl) = withContext(Dispatchers.IO) { tmdbImages(tmdbId) }
        this@bindSeriesDetails.trailers = trailers

        if (!logoUrl.isNullOrEmpty()) {
            Glide.with(this@bindSeriesDetails).load(logoUrl)
                .override(Target.SIZE_ORIGINAL)
                .listener(SeriesImageListener(this@bindSeriesDetails)).into(b.ivTitleLogo)
        } else {
            b.ivTitleLogo.visibility = View.GONE
            b.ivTitleLogo.setImageDrawable(null)
        }

        if (trailers.isNotEmpty()) {
            // The first trailer entry's profile is used as the backdrop. With no entries, the
            // cover is loaded instead, but only while the activity is alive, because Glide.with
            // fails on a destroyed activity.
            Glide.with(this@bindSeriesDetails).load(trailers[0].profile)
                .transition(DrawableTransitionOptions.withCrossFade()).into(b.ivBack)
        } else if (!isDestroyed && !isFinishing) {
            Glide.with(this@bindSeriesDetails).load(item.cover)
                .transition(DrawableTransitionOptions.withCrossFade()).into(b.ivBack)
        }

        b.rvMedia.adapter = MediaAdapter(this@bindSeriesDetails.trailers)
        updateSectionVisibility(
            b.sectionMedia,
            b.rvMedia
        )
        b.rvMedia.post(RecyclerPaddingTask(3, b.rvMedia))
        if (!isHorizontalNav) {
            // Outside horizontal navigation, the section starts transparent and shifted 50 px to
            // the right, and the posted ViewFadeTask runs on a later pass of the main loop.
            b.sectionMedia.apply {
                alpha = 0f
                translationX = 50f
                post(ViewFadeTask(this, delay = 100L, kind = 2))
            }
        }

        val (duration, rating) = withContext(Dispatchers.IO) { tmdbDetails(tmdbId) }
        // The duration value is shown as an episode count: 24 gives "24 Episodes", while null or 0
        // clears the text.
        if (duration != null && duration > 0) {
            setAnimatedText(b.tvRuntime, "$duration Episodes")
        } else {
            setAnimatedText(b.tvRuntime, "")
        }
        // With no rating, the release-date text is left as it was. Otherwise the date and rating
        // are joined by a bullet, or the rating stands alone when the date is empty.
        if (!rating.isNullOrEmpty()) {
            val date = item.releaseDate.orEmpty()
            val text = if (date.isNotEmpty()) "$date • $rating" else rating
            setAnimatedText(b.tvReleaseDate, text)
        }

        val castList = withContext(Dispatchers.IO) { tmdbCredits(tmdbId) }
        b.rvCast.adapter = CastAdapter(castList)
        updateSectionVisibility(
            b.sectionCast,
            b.rvCast
        )
        b.rvCast.post(RecyclerPaddingTask(3, b.rvCast))
        if (!isHorizontalNav) {
            b.sectionCast.apply {
                alpha = 0f
                translationX = 50f
                post(ViewFadeTask(this, delay = 100L, kind = 2))
            }
        }

        val youtubeList = withContext(Dispatchers.IO) { tmdbTrailers(tmdbId) }
        b.rvTrailers.adapter = TrailerAdapter(youtubeList)
        updateSectionVisibility(
            b.sectionTrailers,
            b.rvTrailers
        )
        b.rvTrailers.post(RecyclerPaddingTask(3, b.rvTrailers))
        if (!isHorizontalNav) {
            b.sectionTrailers.apply {
                alpha = 0f
                translationX = 50f
                post(ViewFadeTask(this, delay = 100L, kind = 2))
            }
        }

    } else {
        // === NO TMDB ID ===

        // 1. Set Background to Cover (Fade In)
        if (!isDestroyed && !isFinishing) {
            Glide.with(this@bindSeriesDetails).load(item.cover)
                .transition(DrawableTransitionOptions.withCrossFade()).into(b.ivBack)
        }

        // 2. Clear all other sections (Leave them empty)
        b.rvMedia.adapter = MediaAdapter(emptyList())
        // New empty adapters replace any lists set by an earlier call, so no rows from another
        // series remain.
        b.rvCast.adapter = CastAdapter(emptyList())
        b.rvTrailers.adapter = TrailerAdapter(emptyList())

        // 3. Hide Sections
        b.sectionMedia.visibility = View.GONE
        b.sectionCast.visibility = View.GONE
        b.sectionTrailers.visibility = View.GONE

        // 4. Clear runtime text and title logo
        b.tvRuntime.text = ""
        b.ivTitleLogo.visibility = View.GONE
        b.ivTitleLogo.setImageDrawable(null)
    }

    // Scroll & Focus Logic (Runs for both scenarios)
    if (onComplete != null) onComplete() else if (isFromScroll && hadFocus) {
        val rv = b.rv
        // If the list's adapter is not a SeriesAdapter, the call ends here; a negative selected
        // position means there is nothing to scroll to.
        val adapter = (rv.adapter as? SeriesAdapter) ?: return
        val idx = adapter.selectedPosition
        if (idx >= 0) {
            // The listener is registered before requestLayout, so it is in place when the forced
            // layout pass runs.
            rv.viewTreeObserver.addOnGlobalLayoutListener(
                SeriesInfoScrollOnLayout(
                    idx,
                    rv,
                    this@bindSeriesDetails
                )
            )
            rv.requestLayout()
        }
    }
}
