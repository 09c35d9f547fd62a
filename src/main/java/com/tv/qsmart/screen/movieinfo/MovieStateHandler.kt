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

/**
 * Observes movie stream responses. Only a Success with non-null info updates the screen; every
 * other state, including null, is ignored.
 */
class MovieStateHandler(private val movieInfo: MovieInfo) :
    (ResponseState<MovieStreamInfo>?) -> Unit {

    companion object {

        /**
         * A rating of 0 or below means unknown and shows "N/A" on dark gray. Badge colors apply
         * only when the background is a GradientDrawable.
         */
        private fun updateRatingView(info: MovieInfo, rating: Int) {

            val activity = info

            if (rating > 0) {

                activity.binding.tvRating.text =
                    "$rating%"

                val color = when {

                    // Bands: 69 and up is high, 39 to 68 yellow, 1 to 38 red. For example, 70 is
                    // high and 38 is red.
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
            val dto = state.response as MovieStreamInfo
            val info = dto.info ?: return
            val data = dto.movieData
            val info1 = movieInfo

            info1.setAnimatedText(info1.binding.tvTitle, data?.name)

            info1.durationSeconds = info.duration_secs

            // A zero duration falls back to episode_run_time in minutes, so "95" gives 5700
            // seconds. Empty or non-numeric text leaves it at 0.
            if (info1.durationSeconds == 0L) {

                val runtimeStr = info.episode_run_time

                runtimeStr?.takeIf {
                    it.isNotEmpty()
                }?.toIntOrNull()?.let { runtimeMinutes ->

                    info1.durationSeconds =
                        runtimeMinutes * 60L
                }
            }

            // Runs after the fallback, so it sees the final duration.
            info1.updatePlaybackState()

            val durationSec = info1.durationSeconds
            // Leftover seconds are dropped: 5700 s is 95 min, shown as "1h 35m". A zero duration
            // shows "0h 0m".
            val totalMinutes =
                if (durationSec > 0) (durationSec / 60).toInt() else 0

            val hours = totalMinutes / 60
            val minutes = totalMinutes % 60

            info1.setAnimatedText(info1.binding.tvReleaseDate, info.releaseDate)
            info1.setAnimatedText(info1.binding.tvRuntime, "${hours}h ${minutes}m")
            info1.setAnimatedText(info1.binding.tvDec, info.plot)

            // Missing or unparsable text counts as 0, which shows "N/A". For example, "3.5"
            // becomes 70%.
            val rating1_5 =
                info1.stream?.rating_5based
                    ?.toFloatOrNull() ?: 0f

            // The 5-based rating is shown as a percentage.
            updateRatingView(info1, (rating1_5 * 20).toInt())

            val binding1 = info1.binding

            // Stays at "NR" on dark gray until TMDB details replace it.
            binding1.tvCertification.text = "NR"

            binding1.tvCertification.visibility = View.VISIBLE

            (binding1.tvCertification.background as? GradientDrawable)
                ?.setColor(Color.DKGRAY)

            val cleanName =
                data?.name
            // Takes the first four characters, so "2019-05-01" gives "2019". Shorter dates give
            // null, and the search then runs without a year.
            val cleanYear =
                info.releaseDate
                    ?.takeIf { it.length >= 4 }
                    ?.substring(0, 4)

            // Resets to the plain text title. The logo replaces it only after the image actually
            // loads.
            binding1.tvTitle.visibility = View.VISIBLE
            binding1.tvTitle.alpha = 1f
            binding1.tvTitle.translationX = 0f

            Glide.with(binding1.ivTitleLogo).clear(binding1.ivTitleLogo)
            binding1.ivTitleLogo.visibility = View.GONE

            // Without a name, no TMDB lookups run: the poster loads with false and the adapters
            // get no cast.
            if (cleanName.isNullOrBlank()) {
                info1.loadJob?.cancel()
                info1.loadPoster(info.movie_image, false)
                info1.setupAdapters()

                binding1.tvCertification.text = "NR"
                binding1.tvCertification.visibility = View.VISIBLE
                return
            }

            // Cancels any earlier load so its results cannot overwrite this movie's views.
            info1.loadJob?.cancel()

            info1.loadJob =
                info1.lifecycleScope.launch {

                    val results =
                        withContext(Dispatchers.IO) {
                            // The id search and logo lookup run at the same time. Results come
                            // back in argument order: index 0 is the id, index 1 the logo.
                            awaitAll(
                                async {
                                    info1.resolveTmdbId(
                                        cleanName,
                                        cleanYear
                                    )
                                },
                                async { info1.tmdbLogo(cleanName, cleanYear) }
                            )
                        }

                    val movieId =
                        results[0] as? Int

                    val logoUrl =
                        results[1] as? String

                    val posterImage =
                        info.movie_image

                    // These defaults stand when no id is found: "NR", no genres, and a rating of
                    // 0.
                    var details: Triple<String?, String?, Double?> =
                        Triple(null, null, null)

                    if (movieId != null) {

                        // Details and credits are fetched at the same time. Both functions switch
                        // to Dispatchers.IO themselves.
                        val detailsDef =
                            async {
                                info1.tmdbDetails(movieId)
                            }

                        val castDef =
                            async {
                                info1.tmdbCredits(movieId)
                            }

                        val results =
                            awaitAll(detailsDef, castDef)

                        // These unchecked casts depend on awaitAll keeping the order detailsDef,
                        // castDef.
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

                        info1.setupAdapters(
                            castList,
                        )
                        // Media and trailer rows (and the TMDB images) come from the details loader.
                        loadMovieDetails(info1, info, cleanName, cleanYear ?: "")
                    }
                    else{
                        info1.setupAdapters()
                    }

                    if (!logoUrl.isNullOrBlank()) {
                        Glide.with(binding1.ivTitleLogo)
                            .load(
                                logoUrl
                            )
                            // The logo view is hidden until the image is in, so it has no size to wait for.
                            .override(Target.SIZE_ORIGINAL)
                            .listener(object : RequestListener<Drawable?> {

                                // The text title stays visible. Returning false lets Glide still
                                // notify the target.
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable?>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    binding1.tvTitle.visibility = View.VISIBLE
                                    binding1.ivTitleLogo.visibility = View.GONE

                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable,
                                    model: Any,
                                    target: Target<Drawable?>,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {

                                    // The logo fades in over 600 ms while the text title is
                                    // hidden.
                                    binding1.ivTitleLogo.visibility = View.VISIBLE
                                    binding1.tvTitle.visibility = View.GONE

                                    binding1.ivTitleLogo.alpha = 0f
                                    binding1.ivTitleLogo.animate()
                                        .alpha(1f)
                                        .setDuration(600)
                                        .setInterpolator(FastOutSlowInInterpolator())
                                        .start()

                                    return false
                                }
                            }).into(binding1.ivTitleLogo)
                    }

                    // The second argument is true only when a logo URL was found.
                    info1.loadPoster(
                        posterImage,
                        !logoUrl.isNullOrBlank()
                    )
                    val certification = details.first

                    binding1.tvCertification.text =certification?.takeIf { it.isNotBlank() } ?: "NR"

                    binding1.tvCertification.visibility = View.VISIBLE

                    // Only these five labels get their own color. Null or any other value stays
                    // dark gray.
                    val color = when(certification) {
                        "G" -> Color.GREEN
                        "PG" -> Color.CYAN
                        "PG-13" -> Color.YELLOW
                        "R" -> Color.RED
                        "NC-17" -> Color.BLACK
                        else -> Color.DKGRAY
                    }

                    (binding1.tvCertification.background as? GradientDrawable)
                        ?.setColor(color)

                    info1.setAnimatedText(
                        binding1.tvGenres,
                        details.second
                    )

                    // vote_average is on a 10-point scale, so 7.3 becomes 73%. With no vote this
                    // replaces the earlier stream rating with "N/A".
                    updateRatingView(
                        info1,
                        (details.third ?: 0.0)
                            .times(10)
                            .toInt()
                    )
                }
        }
    }
}
