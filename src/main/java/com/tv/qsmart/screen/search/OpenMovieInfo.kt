package com.tv.qsmart.screen.search

import android.content.Intent
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.network.PortalAuthState
import com.tv.qsmart.network.PortalClientFactory
import com.tv.qsmart.screen.movieinfo.PortalMovieInfo

internal class OpenMovieInfo(
  private val fragment: PortalSearch
) : Function1<MovieStream, Unit> {
  /**
   * Opens the movie's details with the results as its list and the portal session as it stands,
   * the extras Portal Movies gives the same screen when no category is selected.
   */
  override fun invoke(it: MovieStream) {
    val movieList = ArrayList(fragment.movieAdapter.listOfMovies.asList())
    fragment.startActivity(
      Intent(fragment.requireContext(), PortalMovieInfo::class.java)
        .putExtra("movieList", movieList)
        .putExtra("movieData", it)
        .putExtra("movieIndex", movieList.indexOf(it))
        .putExtra("portalBaseUrl", PortalAuthState.baseUrl)
        .putExtra("portalPhp", PortalClientFactory.currentPortalPath)
        .putExtra("portalToken", PortalAuthState.token)
        .putExtra("portalCookies", PortalAuthState.cookies)
        .putExtra("categoryName", "Related Movies")
    )
  }
}
