/*
 * Fills the movie info screen for one stream. It resolves a TMDB id, normalizes the rating and
 * added time, and then either loads the logo, backdrop, media, cast, trailers and details, or
 * shows the stream icon and hides the three sections. Network work runs in
 * withContext(Dispatchers.IO), while view binding runs on the caller's context, so the caller has
 * to be on the UI thread. The normalized copy is saved through the view model at the end; after
 * that, either onDone runs or list focus is restored.
 */
package com.tv.qsmart.screen.movieinfo

import android.view.View
import app.movies.MovieListener
import app.movieinfo.callbacks.ViewFadeTask
import app.movieinfo.callbacks.PosterLoadListener
import app.movieinfo.callbacks.ScrollToPositionListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.Target
import com.tv.qsmart.model.MovieStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Loads TMDB images, cast, trailers and details for [streamInfo] into the screen
 * and saves the updated stream through the view model.
 */
internal suspend fun bindMovieDetails(
    shouldFocus: Boolean,
    info: PortalMovieInfo,
    streamInfo: MovieStream,
    viewModel: String,
    onDone: (() -> Unit)?
) {
    // Captured before any suspension, so the focus restoration at the end reflects whether the
    // list held focus when binding began, not after its views were rebound.
    val hadFocus = shouldFocus && !info.awaitingFocus && info.binding.rv.hasFocus()
    // A portal id that is absent or not an integer becomes null and triggers the name-based
    // lookup.
    var tmdbId = streamInfo.portalTmdbId?.toIntOrNull()
    val movieName = streamInfo.name ?: ""
    // The lookup is tried a second time if the first one finds nothing.
    if (tmdbId == null) tmdbId = withContext(Dispatchers.IO) { info.resolveTmdbId(movieName, viewModel) }
    if (tmdbId == null) tmdbId = withContext(Dispatchers.IO) { info.resolveTmdbId(movieName, viewModel) }

    var ratingDisplay = "0.0"
    val rawRating = streamInfo.rating_5based
    // Ratings above 5 are treated as 10-based and halved, so "7.4" gives "3.7" while "4.2" stays
    // "4.2"; unparseable text counts as 0, and empty, "0" and "n/a" leave "0.0".
    if (!rawRating.isNullOrEmpty() && rawRating != "0" && rawRating != "n/a") {
        try { val rating = rawRating.toFloatOrNull() ?: 0f; ratingDisplay = if (rating > 5) String.format(Locale.US, "%.1f", rating / 2) else String.format(Locale.US, "%.1f", rating) } catch (_: Exception) {}
    }

    var addedFinal = "0"
    val addedRaw = streamInfo.added
    if (!addedRaw.isNullOrEmpty() && addedRaw != "0") {
        // A digits-only value is kept as is. Otherwise it is parsed as a UTC date-time, then as a
        // UTC date, and converted to epoch seconds, so "1970-01-02" gives "86400"; if both parses
        // fail, "0" remains.
        if (addedRaw.matches(Regex("\\d+")).not()) {
            try { addedFinal = run { val f2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()); f2.timeZone = TimeZone.getTimeZone("UTC"); ((f2.parse(addedRaw)?.time ?: 0L) / 1000).toString() } } catch (_: Exception) { try { addedFinal = run { val f3 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()); f3.timeZone = TimeZone.getTimeZone("UTC"); ((f3.parse(addedRaw)?.time ?: 0L) / 1000).toString() } } catch (_: Exception) {} }
        } else addedFinal = addedRaw
    }

    // tmdb_id keeps the stream's existing value when no id was resolved.
    val enriched = streamInfo.copy(rating_5based = ratingDisplay, added = addedFinal, tmdb_id = tmdbId?.toString() ?: streamInfo.tmdb_id)

    if (tmdbId != null) {
        val (castList, logoUrl) = withContext(Dispatchers.IO) { tmdbImages(info, tmdbId) }
        info.castMembers = castList
        if (!logoUrl.isNullOrEmpty()) Glide.with(info).load(logoUrl).override(Target.SIZE_ORIGINAL).listener(PosterLoadListener(info)).into(info.binding.ivTitleLogo)
        // The backdrop uses the first cast entry's profile and falls back to the stream icon when
        // the list is empty; loads are skipped once the activity is destroyed or finishing.
        if (castList.isNotEmpty()) { if (!info.isDestroyed && !info.isFinishing) Glide.with(info).load(castList[0].profile).transition(DrawableTransitionOptions.withCrossFade()).into(info.binding.ivBack) } else { if (!info.isDestroyed && !info.isFinishing) Glide.with(info).load(streamInfo.stream_icon).transition(DrawableTransitionOptions.withCrossFade()).into(info.binding.ivBack) }
        // Each section gets its adapter, a visibility update and a relayout. Outside horizontal
        // navigation, it then starts transparent and shifted 50 px right before a posted
        // ViewFadeTask runs; cast and trailers repeat this pattern.
        info.binding.rvMedia.adapter = MediaAdapter(info.castMembers); info.updateSectionVisibility(info.binding.sectionMedia, info.binding.rvMedia); info.relayoutRecycler(info.binding.rvMedia); if (!info.isHorizontalNav) { info.binding.sectionMedia.alpha = 0f; info.binding.sectionMedia.translationX = 50f; info.binding.sectionMedia.post(ViewFadeTask(info.binding.sectionMedia, 100L, 0)) }
        val ca = withContext(Dispatchers.IO) { info.tmdbCredits(tmdbId) }; info.binding.rvCast.adapter = CastAdapter(ca); info.updateSectionVisibility(info.binding.sectionCast, info.binding.rvCast); info.relayoutRecycler(info.binding.rvCast); if (!info.isHorizontalNav) { info.binding.sectionCast.alpha = 0f; info.binding.sectionCast.translationX = 50f; info.binding.sectionCast.post(ViewFadeTask(info.binding.sectionCast, 100L, 0)) }
        val trail = withContext(Dispatchers.IO) { tmdbTrailers(info, tmdbId) }; info.binding.rvTrailers.adapter = TrailerAdapter(trail); info.updateSectionVisibility(info.binding.sectionTrailers, info.binding.rvTrailers); info.relayoutRecycler(info.binding.rvTrailers); if (!info.isHorizontalNav) { info.binding.sectionTrailers.alpha = 0f; info.binding.sectionTrailers.translationX = 50f; info.binding.sectionTrailers.post(ViewFadeTask(info.binding.sectionTrailers, 100L, 0)) }
        val (cert, releaseDate, runtimeMin) = withContext(Dispatchers.IO) { info.tmdbDetails(tmdbId) }
        if (cert != null && !cert.isBlank()) info.binding.tvCertification.text = cert
        // Existing text "X" becomes "X • date"; blank text is replaced by the date alone.
        if (!releaseDate.isNullOrEmpty()) { val rdt = info.binding.tvReleaseDate.text.toString(); info.setTextAnimated(info.binding.tvReleaseDate, if (!rdt.isBlank()) "$rdt • $releaseDate" else releaseDate) }
        // Runtime in minutes is stored on the current movie and shown as hours and minutes, so 135
        // becomes "2h 15m".
        if (runtimeMin != null && runtimeMin > 0) { info.currentMovie?.let { it.portalRuntime = runtimeMin }; info.setTextAnimated(info.binding.tvRuntime, "${runtimeMin / 60}h ${runtimeMin % 60}m") }
    } else {
        if (!info.isDestroyed && !info.isFinishing) Glide.with(info).load(streamInfo.stream_icon).transition(DrawableTransitionOptions.withCrossFade()).into(info.binding.ivBack)
        // Without an id, all three lists get empty adapters and their sections are removed from
        // layout.
        info.binding.rvMedia.adapter = MediaAdapter(emptyList()); info.binding.rvCast.adapter = CastAdapter(emptyList()); info.binding.rvTrailers.adapter = TrailerAdapter(emptyList()); info.binding.sectionMedia.visibility = View.GONE; info.binding.sectionCast.visibility = View.GONE; info.binding.sectionTrailers.visibility = View.GONE
    }
    // The enriched copy is saved whether or not an id was found.
    saveMovieStream(info.viewModel, enriched)
    // A supplied onDone replaces focus restoration entirely.
    if (onDone != null) { onDone(); return }
    // Focus is restored only if it was requested, the list held focus at the start, and nothing is
    // awaiting focus. The adapter's non-negative position is then scrolled to through a global
    // layout listener that requestLayout triggers.
    if (shouldFocus && hadFocus && !info.awaitingFocus) { val rv = info.binding.rv; val adapter = rv.adapter as? MovieListener; if (adapter != null) { val pos = adapter.position; if (pos >= 0) { rv.viewTreeObserver.addOnGlobalLayoutListener(ScrollToPositionListener(pos, rv, info)); rv.requestLayout() } } }
}
