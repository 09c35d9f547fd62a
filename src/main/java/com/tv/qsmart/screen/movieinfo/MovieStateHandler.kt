/*
 * Turns a movie stream response into screen content on MovieInfo. Only a Success whose payload
 * carries info is handled; any other state, null included, changes nothing. The stream data first
 * fills the title, release date, runtime, plot, rating badge and a placeholder certification right
 * away. A coroutine on MovieInfo's lifecycleScope then looks up a TMDB id and title logo in
 * parallel; when an id is found it also fetches details and credits in parallel, and it then sets
 * the cast, logo, poster, certification, genres and rating. MovieInfo.loadJob holds that coroutine
 * and is cancelled before each new start, so a later response replaces an earlier lookup instead
 * of racing it.
 */
package com.tv.qsmart.screen.movieinfo

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tv.qsmart.R
import com.tv.qsmart.model.MovieStreamInfo
import com.tv.qsmart.network.ResponseState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MovieStateHandler(private val movieInfo: MovieInfo) :
    (ResponseState<MovieStreamInfo>?) -> Unit {

    companion object {

        /**
         * Writes a 0 to 100 score into the rating badge, with info serving as the Context for
         * color lookup. Above zero it shows the percentage and tints by band: 69 and up uses
         * rating_high, 39 to 68 yellow and below 39 red, so 90 is rating_high, 40 yellow and 38
         * red. Zero or a negative score shows N/A on dark gray. The tint only applies when the
         * badge background is a GradientDrawable; any other background keeps its color.
         */
        private fun updateRatingView(info: MovieInfo, rating: Int) {

            val activity = info

            if (rating > 0) {

                activity.binding.tvRating.text =
                    "$rating%"

                val color = when {

                    rating >= 69 ->
                        ContextCompat.getColor(activity, R.color.rating_high)

                    rating >= 39 ->
                        ContextCompat.getColor(activity, R.color.yellow)

                    else ->
                        ContextCompat.getColor(activity, R.color.red)
                }

                (activity.binding.ratingBadge.background as? GradientDrawable)
                    ?.setColor(color)

            } else {

                activity.binding.tvRating.text = "N/A"

                (activity.binding.ratingBadge.background as? GradientDrawable)
                    ?.setColor(Color.DKGRAY)
            }
        }
    }

    override fun invoke(state: ResponseState<MovieStreamInfo>?){
        if (state is ResponseState.Success<*>) {
            // The unchecked cast assumes a Success here carries a MovieStreamInfo; any other
            // payload type throws ClassCastException.
            val dto = state.response as MovieStreamInfo
            // Without info nothing is updated, and any running loadJob is left alone.
            val info = dto.info ?: return
            val data = dto.movieData

            movieInfo.setAnimatedText(movieInfo.binding.tvTitle, data?.name)

            movieInfo.durationSeconds = info.duration_secs

            // Duration comes from duration_secs. When that is 0, the episode_run_time string is
            // read as minutes, so "95" gives 5700 seconds, while an empty or non-numeric string
            // leaves it at 0.
            if (movieInfo.durationSeconds == 0L) {

                val runtimeStr = info.episode_run_time

                runtimeStr?.takeIf {
                    it.isNotEmpty()
                }?.toIntOrNull()?.let { runtimeMinutes ->

                    movieInfo.durationSeconds =
                        runtimeMinutes * 60L
                }
            }

            // Runs only after durationSeconds holds its final value for this response.
            movieInfo.updatePlaybackState()

            val durationSec = movieInfo.durationSeconds
            // Seconds are cut down to whole minutes and split into hours and minutes, so 5700 s
            // gives 95 min and "1h 35m"; zero, negative or under 60 s gives "0h 0m".
            val totalMinutes =
                if (durationSec > 0) (durationSec / 60).toInt() else 0

            val hours = totalMinutes / 60
            val minutes = totalMinutes % 60

            movieInfo.setAnimatedText(movieInfo.binding.tvReleaseDate, info.releaseDate)
            movieInfo.setAnimatedText(movieInfo.binding.tvRuntime, "${hours}h ${minutes}m")
            movieInfo.setAnimatedText(movieInfo.binding.tvDec, info.plot)

            // A missing or non-numeric rating_5based becomes 0f, which the badge shows as N/A,
            // while "4.5" becomes 90.
            val rating1_5 =
                movieInfo.stream?.rating_5based
                    ?.toFloatOrNull() ?: 0f

            // The 5-based rating is shown as a percentage.
            updateRatingView(movieInfo, (rating1_5 * 20).toInt())

            val binding = movieInfo.binding

            // NR on dark gray stands in until the certification from tmdbDetails is applied inside
            // the coroutine below.
            binding.tvCertification.text = "NR"

            binding.tvCertification.visibility = View.VISIBLE

            (binding.tvCertification.background as? GradientDrawable)
                ?.setColor(Color.DKGRAY)

            // The name goes to the lookups unchanged. The year is the first four characters of
            // releaseDate, and anything shorter, such as "abc", gives null, so the search runs
            // without a year.
            val cleanName =
                data?.name
            val cleanYear =
                info.releaseDate
                    ?.takeIf { it.length >= 4 }
                    ?.substring(0, 4)

            // The title text is reset to fully shown and any logo from an earlier load is cleared;
            // the logo only replaces the title once a new image has loaded.
            binding.tvTitle.visibility = View.VISIBLE
            binding.tvTitle.alpha = 1f
            binding.tvTitle.translationX = 0f

            Glide.with(binding.ivTitleLogo).clear(binding.ivTitleLogo)
            binding.ivTitleLogo.visibility = View.GONE

            // Without a name no lookup runs. The previous loadJob is cancelled so it cannot
            // overwrite these views, the poster is loaded with false (the same flag that later
            // reports whether a logo URL exists), and the adapters are set up without cast.
            if (cleanName.isNullOrBlank()) {
                movieInfo.loadJob?.cancel()
                movieInfo.loadPoster(info.movie_image, false)
                movieInfo.setupAdapters()

                binding.tvCertification.text = "NR"
                binding.tvCertification.visibility = View.VISIBLE
                return
            }

            // Cancelling before reassigning means only the coroutine for the latest response
            // writes to the shared views.
            movieInfo.loadJob?.cancel()

            movieInfo.loadJob =
                movieInfo.lifecycleScope.launch {

                    // Both lookups run at once on IO. awaitAll returns their results in argument
                    // order as a List<Any?>, so index 0 is the id and index 1 the logo URL, and
                    // the safe casts turn anything else into null.
                    val results =
                        withContext(Dispatchers.IO) {
                            awaitAll(
                                async {
                                    movieInfo.resolveTmdbId(
                                        cleanName,
                                        cleanYear
                                    )
                                },
                                async { movieInfo.tmdbLogo(cleanName, cleanYear) }
                            )
                        }

                    val movieId =
                        results[0] as? Int

                    val logoUrl =
                        results[1] as? String

                    val posterImage =
                        info.movie_image

                    // All-null details stand for no TMDB match, so certification falls back to NR,
                    // genres to null and the rating to 0, which shows N/A.
                    var details: Triple<String?, String?, Double?> =
                        Triple(null, null, null)

                    if (movieId != null) {

                        // Details and credits are fetched in parallel; each helper switches to IO
                        // itself, so the awaiting happens back in the lifecycleScope coroutine.
                        val detailsDef =
                            async {
                                movieInfo.tmdbDetails(movieId)
                            }

                        val castDef =
                            async {
                                movieInfo.tmdbCredits(movieId)
                            }

                        val results =
                            awaitAll(detailsDef, castDef)

                        // Index 0 is the details Triple and index 1 the cast list, matching the
                        // order passed to awaitAll; both casts are unchecked.
                        details =
                            results[0]
                                    as Triple<
                                    String?,
                                    String?,
                                    Double?
                                    >

                        val castList =
                            results[1]
                                    as List<
                                    CastAdapter.Cast
                                    >

                        movieInfo.setupAdapters(
                            castList,
                        )
                        // Media and trailer rows (and the TMDB images) come from the details loader.
                        loadMovieDetails(movieInfo, info, cleanName, cleanYear ?: "")
                    }
                    else{
                        // With no id, the adapters are set up without cast and no details loader
                        // runs.
                        movieInfo.setupAdapters()
                    }

                    // With a blank or missing logo URL, the title text made visible above stays
                    // shown.
                    if (!logoUrl.isNullOrBlank()) {
                        Glide.with(binding.ivTitleLogo)
                            .load(
                                logoUrl
                            )
                            // The logo view is hidden until the image is in, so it has no size to wait for.
                            .override(Target.SIZE_ORIGINAL)
                            .listener(object : RequestListener<Drawable?> {

                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable?>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // A failed logo falls back to the title text, and returning
                                    // false lets Glide carry on with its normal failure handling.
                                    binding.tvTitle.visibility = View.VISIBLE
                                    binding.ivTitleLogo.visibility = View.GONE

                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable,
                                    model: Any,
                                    target: Target<Drawable?>,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {

                                    // The logo swaps in for the title and fades in from
                                    // transparent over 600 ms; returning false lets Glide put the
                                    // drawable into the view.
                                    binding.ivTitleLogo.visibility = View.VISIBLE
                                    binding.tvTitle.visibility = View.GONE

                                    binding.ivTitleLogo.alpha = 0f
                                    binding.ivTitleLogo.animate()
                                        .alpha(1f)
                                        .setDuration(600)
                                        .setInterpolator(FastOutSlowInInterpolator())
                                        .start()

                                    return false
                                }
                            }).into(binding.ivTitleLogo)
                    }

                    // The second argument is true only when a logo URL was found, whether or not
                    // the logo itself loads.
                    movieInfo.loadPoster(
                        posterImage,
                        !logoUrl.isNullOrBlank()
                    )
                    val certification = details.first

                    // A null or blank certification shows NR.
                    binding.tvCertification.text =certification?.takeIf { it.isNotBlank() } ?: "NR"

                    binding.tvCertification.visibility = View.VISIBLE

                    // Only these exact codes get colors, so "PG-13" is yellow; anything else, null
                    // or "TV-MA" included, stays dark gray.
                    val color = when(certification) {
                        "G" -> Color.GREEN
                        "PG" -> Color.CYAN
                        "PG-13" -> Color.YELLOW
                        "R" -> Color.RED
                        "NC-17" -> Color.BLACK
                        else -> Color.DKGRAY
                    }

                    (binding.tvCertification.background as? GradientDrawable)
                        ?.setColor(color)

                    // Genres are the comma-joined names from tmdbDetails, or null when there were
                    // none.
                    movieInfo.setAnimatedText(
                        binding.tvGenres,
                        details.second
                    )

                    // The vote average, on a 0 to 10 scale, times 10 gives the badge score and
                    // replaces the stream rating: 7.3 gives 73 and rating_high, while 3.85 gives
                    // 38 after truncation and red.
                    updateRatingView(
                        movieInfo,
                        (details.third ?: 0.0)
                            .times(10)
                            .toInt()
                    )
                }
        }
    }
}
