/*
 * Hands each new list of movie categories to the movie adapter and redraws every row.
 */
package com.tv.qsmart.screen.search

import com.tv.qsmart.model.MovieCategory
import app.search.MovieSearchAdapter

internal class MovieCategoriesObserver(
  private val fragment: PortalSearch
) : Function1<List<MovieCategory>, Unit> {
  override fun invoke(list: List<MovieCategory>) {
    val adapter: MovieSearchAdapter = fragment.movieAdapter
    adapter.categories = list
    adapter.notifyDataSetChanged()
  }
}
