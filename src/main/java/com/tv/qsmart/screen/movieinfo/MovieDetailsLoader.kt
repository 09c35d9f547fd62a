/*
 * Fills the movie details screen from TMDB data. loadMovieDetails looks for a TMDB id in the
 * movie, then in the screen's stream, then by searching a cleaned title. With an id it loads
 * images and logo, then the rating and release details, then credits and trailers, filling each
 * list section in turn; without one the badge shows NR. It then picks a backdrop and, if the list
 * had focus at the start, gives focus back to it. showScore shows a percentage in the rating
 * badge.
 */
package com.tv.qsmart.screen.movieinfo

import app.movies.MovieListener as ItemAdapter
import android.view.View
import app.movieinfo.callbacks.FocusRestoreListener
import app.movieinfo.callbacks.GlideLoadListener
import app.movieinfo.callbacks.ViewFadeTask
import com.bumptech.glide.Glide
import com.tv.qsmart.model.ConvertMovieStream
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.tv.qsmart.R

internal suspend fun loadMovieDetails(
  info: MovieInfo,
  movie: ConvertMovieStream, title: String?, altTitle: String
) {
  var backdropPath: String?

  val isFocusedBeforeLoad = info.binding.rv.hasFocus()

  // An id printed with a trailing .0, such as 603.0, is cut to 603. A zero, negative or
  // unparseable id becomes null so the next source is tried.
  var tmdbIdInt: Int? = movie.tmdb_id?.toString()?.replace(".0", "")?.trim()?.toIntOrNull()
    ?.takeIf { it > 0 }
  if (tmdbIdInt == null) {
    tmdbIdInt = (info.stream?.tmdb_id)?.replace(".0", "")?.trim()?.toIntOrNull()?.takeIf { it > 0 }
  }

  if (tmdbIdInt == null || tmdbIdInt == 0) {
    // Strip channel prefixes, trailing years and file extensions before searching by title.
    val cleanQuery = if (title.isNullOrBlank()) {
      ""
    } else {
      title
        .replace(Regex("^(?:[A-Z]{2,3}|VOD|NEW|HD|4K)\\s*[-|:]\\s*", RegexOption.IGNORE_CASE), "")
        .replace(Regex("\\s*[-|:]\\s*\\d{4}$"), "")
        .replace(Regex("\\s*\\(\\d{4}\\)$"), "")
        .replace(Regex("\\s*\\[\\d{4}\\]$"), "")
        .replace(Regex("\\.(mp4|mkv|avi|ts)$", RegexOption.IGNORE_CASE), "")
        .trim()
    }

    // A failed lookup is tried once more.
    tmdbIdInt = info.resolveTmdbId(cleanQuery, altTitle) ?: info.resolveTmdbId(cleanQuery, altTitle)
  }

  // No source gave an id: the lists are set up without TMDB data, the badge reads NR, and
  // backdropPath stays null so the movie's own images are used further down.
  if (tmdbIdInt == null || tmdbIdInt <= 0) {
    info.setupAdapters()
    info.binding.tvRating.text = "NR"
    info.binding.tvRating.visibility = View.VISIBLE
    backdropPath = null
  } else {
    val tmdbId: Int = tmdbIdInt

    val (images, logo) = tmdbImages(info, tmdbId)

    // This is stored on the screen first because the media adapter below is built from info.items.
    info.items = images

    if (!logo.isNullOrEmpty()) {
      // Int.MIN_VALUE is Glide's marker for loading the logo at its original size.
      Glide.with(info)
        .load(logo)
        .override(Int.MIN_VALUE)
        .listener(GlideLoadListener(info))
        .into(info.binding.ivTitleLogo)
    }

    backdropPath = if (images.isNotEmpty()) images[0].profile else null

    info.binding.rvMedia.adapter = MediaAdapter(info.items)
    info.updateSectionVisibility(info.binding.sectionMedia, info.binding.rvMedia)
    info.postAdapterUpdate(info.binding.rvMedia)

    if (!info.isNavigating) {
      val sectionMedia: View = info.binding.sectionMedia
      // Each section starts transparent and shifted 50 pixels right before the posted ViewFadeTask
      // runs. This setup is skipped while navigating.
      sectionMedia.alpha = 0.0f
      sectionMedia.translationX = 50.0f
      sectionMedia.post(ViewFadeTask(sectionMedia, 100L, 0))
    }

    val (certification, releaseInfo, voteAverage) = info.tmdbDetails(tmdbId)

    if (voteAverage != null && voteAverage > 0.0) {
      // A vote average of 7.35 gives 73.5, which is truncated to 73 and falls in showScore's high
      // band.
      showScore(info, (10 * voteAverage).toInt())
    } else {
      // Unrated titles show "NR".
      info.binding.tvRating.text = if (!certification.isNullOrBlank()) certification else "NR"
    }
    info.binding.tvRating.visibility = View.VISIBLE

    if (!releaseInfo.isNullOrEmpty()) {
      val releaseDate = movie.releaseDate ?: ""
      // The movie's own release date is put first, with a bullet separator, when it has one;
      // otherwise the release info is shown alone.
      info.setAnimatedText(
        info.binding.tvReleaseDate,
        if (releaseDate.isNotEmpty()) "$releaseDate \u2022 $releaseInfo" else releaseInfo
      )
    }

    info.binding.rvCast.adapter = CastAdapter(info.tmdbCredits(tmdbId))
    info.updateSectionVisibility(info.binding.sectionCast, info.binding.rvCast)
    info.postAdapterUpdate(info.binding.rvCast)

    if (!info.isNavigating) {
      val sectionCast: View = info.binding.sectionCast
      sectionCast.alpha = 0.0f
      sectionCast.translationX = 50.0f
      sectionCast.post(ViewFadeTask(sectionCast, 100L, 0))
    }

    val trailersList = tmdbTrailers(info, tmdbId)

    info.binding.rvTrailers.adapter = TrailerAdapter(trailersList)
    info.updateSectionVisibility(info.binding.sectionTrailers, info.binding.rvTrailers)
    info.postAdapterUpdate(info.binding.rvTrailers)

    if (!info.isNavigating) {
      val sectionTrailers: View = info.binding.sectionTrailers
      sectionTrailers.alpha = 0.0f
      sectionTrailers.translationX = 50.0f
      sectionTrailers.post(ViewFadeTask(sectionTrailers, 100L, 0))
    }
  }

  // The backdrop is chosen in this order: the first TMDB image, then the movie's first
  // backdrop_path entry, then movie_image.
  if (backdropPath == null && movie.backdrop_path.isNotEmpty()) {
    backdropPath = movie.backdrop_path[0]
  }
  info.loadPoster(backdropPath ?: movie.movie_image, false)

  // Give focus back to the previously selected list item once the layout has settled.
  if (isFocusedBeforeLoad) {
    if (info.viewModel.selectedTab.value == 1) {
      val rv = info.binding.rv
      val adapter = rv.adapter as? ItemAdapter
      if (adapter != null) {
        val position = adapter.selectedPosition
        if (position >= 0) {
          // Focus is restored only on tab 1, with an ItemAdapter and a selection of zero or more.
          // The listener is added before requestLayout so that the forced layout triggers it.
          rv.viewTreeObserver.addOnGlobalLayoutListener(FocusRestoreListener(rv, position, info))
          rv.requestLayout()
        }
      }
    }
  }
}

/**
 * Shows a percentage score in the rating badge, coloured by the bands the details screen uses:
 * 69 and up high, 39 to 68 yellow, below that red.
 */
internal fun showScore(info: MovieInfo, score: Int) {
  info.binding.tvRating.text = "$score%"
  val color = when {
    score >= 69 -> ContextCompat.getColor(info, R.color.rating_high)
    score >= 39 -> ContextCompat.getColor(info, R.color.yellow)
    else -> ContextCompat.getColor(info, R.color.red)
  }
  (info.binding.ratingBadge.background as? GradientDrawable)?.setColor(color)
}
