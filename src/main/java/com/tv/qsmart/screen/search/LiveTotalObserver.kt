/*
 * On each change of the live total, logs the totals and refreshes the category counts; the value
 * itself is ignored.
 */
package com.tv.qsmart.screen.search

internal class LiveTotalObserver(
  private val fragment: PortalSearch
) : Function1<Int?, Unit> {
  override fun invoke(it: Int?) {
    PortalSearch.logTotals(fragment)
    PortalSearch.updateCategoryCounts(fragment)
  }
}
