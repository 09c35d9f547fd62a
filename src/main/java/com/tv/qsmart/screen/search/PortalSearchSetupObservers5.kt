package com.tv.qsmart.screen.search

import app.search.SeriesSearchAdapter

internal class PortalSearchSetupObservers5(
  private val fragment: PortalSearch
) : Function1<List<KCategory>, Unit> {
  override fun invoke(list: List<KCategory>) {
    // The whole category list is replaced, and notifyDataSetChanged redraws every row.
    val adapter: SeriesSearchAdapter = fragment.seriesAdapter
    adapter.categories = list
    adapter.notifyDataSetChanged()
  }
}
