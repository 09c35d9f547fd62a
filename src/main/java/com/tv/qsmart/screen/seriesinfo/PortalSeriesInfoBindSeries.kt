/*
 * Fills a PortalSeriesInfo screen for one series stream with artwork, runtime, release date, cast
 * and trailers looked up by TMDB id. The id comes from the stream or, failing that, from a name
 * search on the IO dispatcher. Images, details, credits and trailers are then fetched one after
 * another on IO, and each result is bound to the views back on the caller's context before the
 * next request starts. Without a usable id, the stream cover becomes the backdrop and every TMDB
 * section is emptied and hidden. At the end it runs onComplete or restores list focus.
 */
package com.tv.qsmart.screen.seriesinfo

import android.view.View

import app.di.PortalImageListener
import app.di.PortalScrollOnLayout
import app.movieinfo.callbacks.RecyclerPaddingTask
import app.movieinfo.callbacks.ViewFadeTask
import app.series.SeriesAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.Target
import com.tv.qsmart.model.SeriesStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun bindSeriesData(
    activity: PortalSeriesInfo,
    fromList: Boolean,
    stream: SeriesStream,
    onComplete: (() -> Unit)?,
) {
    // Focus is read before the first suspension, because the list can lose focus while the
    // requests run.
    val shouldRestoreFocus = fromList && activity.binding.rv.hasFocus()

    // Without a stored id, clean the title and resolve the TMDB id by name
    val tmdbId = stream.tmdb_id?.toIntOrNull()?.takeIf { it != 0 } ?: withContext(Dispatchers.IO) {
        // A missing, unparseable or zero tmdb_id triggers the search. For example, "US | Breaking
        // Bad (2008)" loses "US | " to the prefix pattern and " (2008)" to the
        // trailing-parentheses pattern, so the search runs on "Breaking Bad".
        activity.resolveTmdbId(
            stream.name.orEmpty().let {
                it.replace(
                    Regex("^[A-Z]{2,3}\\s*[|:-]\\s*"),
                    "",
                )
            }.replace(Regex("^(VOD|SERIES)\\s*[|:-]?\\s*", RegexOption.IGNORE_CASE), "")
                .replace(Regex("\\s*\\([^)]*\\)$"), "")
                .trim(),
            null,
        )
    }

    // A null or non-positive id falls back to local data only, and the media, cast and trailer
    // adapters are reset so nothing from a previously shown series remains.
    if (tmdbId == null || tmdbId <= 0) {
        // Glide refuses a destroyed activity, so the backdrop is skipped once the screen is
        // closing.
        if (!activity.isDestroyed && !activity.isFinishing) {
            Glide.with(activity)
                .load(stream.cover)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(activity.binding.ivBack)
        }
        activity.binding.rvMedia.adapter = MediaAdapter(emptyList())
        activity.binding.rvCast.adapter = CastAdapter(emptyList())
        activity.binding.rvTrailers.adapter = TrailerAdapter(emptyList())

        activity.binding.sectionMedia.visibility = View.GONE
        activity.binding.sectionCast.visibility = View.GONE
        activity.binding.sectionTrailers.visibility = View.GONE
        activity.binding.tvRuntime.text = ""

        activity.binding.ivTitleLogo.visibility = View.GONE
        activity.binding.ivTitleLogo.setImageDrawable(null)
    } else {
        // The first value is the media list, which is stored on the activity before its adapter is
        // built from that field. The second value is the optional title-logo URL.
        val imageData = withContext(Dispatchers.IO) { activity.tmdbImages(tmdbId) }
        val mediaList = imageData.first
        val logoUrl = imageData.second
        activity.trailers = mediaList

        if (!logoUrl.isNullOrEmpty()) {
            Glide.with(activity)
                .load(logoUrl)
                .override(Target.SIZE_ORIGINAL)
                .listener(PortalImageListener(activity))
                .into(activity.binding.ivTitleLogo)
        } else {
            activity.binding.ivTitleLogo.visibility = View.GONE
            activity.binding.ivTitleLogo.setImageDrawable(null)
        }

        if (mediaList.isNotEmpty()) {
            // The first media entry's profile image serves as the backdrop, and the stream cover
            // is used only when the list is empty.
            val media = mediaList[0]
            Glide.with(activity)
                .load(media.profile)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(activity.binding.ivBack)
        } else if (!activity.isDestroyed && !activity.isFinishing) {
            Glide.with(activity)
                .load(stream.cover)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(activity.binding.ivBack)
        }
        activity.binding.rvMedia.adapter = MediaAdapter(activity.trailers)
        activity.updateSectionVisibility(activity.binding.sectionMedia, activity.binding.rvMedia)
        // Posting defers the padding adjustment until after the new adapter has been laid out.
        activity.binding.rvMedia.post(RecyclerPaddingTask(2, activity.binding.rvMedia))

        // Slide & Fade In Media Section
        if (!activity.keyNavigating) {
            val sectionMedia = activity.binding.sectionMedia

            sectionMedia.alpha = 0f
            sectionMedia.translationX = 50f
            sectionMedia.post(ViewFadeTask(sectionMedia, 100, 1))
        }

        val details = withContext(Dispatchers.IO) { activity.tmdbDetails(tmdbId) }
        val runtime = details.first
        val releaseDate = details.second

        // A positive value from the details call is shown as an episode count. Otherwise the
        // stream's run time in minutes is split, so 95 shows as "1h 35m".
        if (runtime != null && runtime > 0) {
            activity.setAnimatedText(activity.binding.tvRuntime, "$runtime Episodes")
        } else {
            val streamRt = stream.episode_run_time?.toIntOrNull() ?: 0
            if (streamRt > 0) {
                val hrs = streamRt / 60
                val mins = streamRt % 60
                activity.setAnimatedText(activity.binding.tvRuntime, "${hrs}h ${mins}m")
            } else {
                activity.setAnimatedText(activity.binding.tvRuntime, "")
            }
        }

        // The stream's own date, when present, is prefixed, as in "2008 • 2008-01-20". With no
        // TMDB date, the field is left unchanged.
        if (!releaseDate.isNullOrEmpty()) {
            val baseDate = stream.releaseDate.orEmpty()
            activity.setAnimatedText(
                activity.binding.tvReleaseDate,
                if (baseDate.isNotEmpty()) "$baseDate • $releaseDate" else releaseDate,
            )
        }

        val cast = withContext(Dispatchers.IO) { activity.tmdbCredits(tmdbId) }

        activity.binding.rvCast.adapter = CastAdapter(cast)
        activity.updateSectionVisibility(activity.binding.sectionCast, activity.binding.rvCast)
        activity.binding.rvCast.post(RecyclerPaddingTask(2, activity.binding.rvCast))

        // Slide & Fade In Cast Section
        if (!activity.keyNavigating) {
            val sectionCast = activity.binding.sectionCast

            sectionCast.alpha = 0f
            sectionCast.translationX = 50f
            sectionCast.post(ViewFadeTask(sectionCast, 100, 1))
        }

        val trailers = withContext(Dispatchers.IO) { activity.tmdbTrailers(tmdbId) }

        activity.binding.rvTrailers.adapter = TrailerAdapter(trailers)
        activity.updateSectionVisibility(
            activity.binding.sectionTrailers,
            activity.binding.rvTrailers,
        )
        activity.binding.rvTrailers.post(RecyclerPaddingTask(2, activity.binding.rvTrailers))

        if (!activity.keyNavigating) {
            val sectionTrailers = activity.binding.sectionTrailers
            sectionTrailers.alpha = 0f
            sectionTrailers.translationX = 50f
            sectionTrailers.post(ViewFadeTask(sectionTrailers, 100, 1))
        }
    }

    // A supplied callback replaces focus restoration entirely.
    if (onComplete != null) {
        onComplete()
    } else if (shouldRestoreFocus) {
        val recycler = activity.binding.rv
        // If the list has no SeriesAdapter, the function returns without restoring focus.
        val adapter = recycler.adapter as? SeriesAdapter ?: return
        val targetPos = adapter.selectedPosition
        if (targetPos >= 0) {
            val observer = recycler.viewTreeObserver
            // The listener receives the selected position, and requestLayout forces a layout pass
            // so that the listener is triggered.
            observer.addOnGlobalLayoutListener(PortalScrollOnLayout(targetPos, recycler, activity))
            recycler.requestLayout()
        }
    }
}
