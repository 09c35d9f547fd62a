package com.tv.qsmart.screen.search

import app.search.MovieSearchAdapter

internal class PortalSearchSetupObservers4(
  private val fragment: PortalSearch
) : Function1<List<KCategory>, Unit> {
  override fun invoke(list: List<KCategory>) {
    // The whole category list is replaced, and notifyDataSetChanged redraws every row.
    val adapter: MovieSearchAdapter = fragment.movieAdapter
    adapter.categories = list
    adapter.notifyDataSetChanged()
  }
}
