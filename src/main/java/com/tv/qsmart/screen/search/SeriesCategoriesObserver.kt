/*
 * Hands each new list of series categories to the series adapter and redraws every row.
 */
package com.tv.qsmart.screen.search

import com.tv.qsmart.model.SeriesCategory
import app.search.SeriesSearchAdapter

internal class SeriesCategoriesObserver(
  private val fragment: PortalSearch
) : Function1<List<SeriesCategory>, Unit> {
  override fun invoke(list: List<SeriesCategory>) {
    val adapter: SeriesSearchAdapter = fragment.seriesAdapter
    adapter.categories = list
    adapter.notifyDataSetChanged()
  }
}
