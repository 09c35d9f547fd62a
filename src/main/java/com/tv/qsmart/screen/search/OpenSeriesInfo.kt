package com.tv.qsmart.screen.search

import android.content.Intent
import com.tv.qsmart.model.SeriesStream
import com.tv.qsmart.network.PortalAuthState
import com.tv.qsmart.network.PortalClientFactory
import com.tv.qsmart.screen.seriesinfo.PortalSeriesInfo

internal class OpenSeriesInfo(
  private val fragment: PortalSearch
) : Function1<SeriesStream, Unit> {
  /**
   * Opens the series' details with the results as its list and the portal session as it stands,
   * the extras Portal Series gives the same screen.
   */
  override fun invoke(it: SeriesStream) {
    val seriesList = ArrayList(fragment.seriesAdapter.listOfSeries.asList())
    fragment.startActivity(
      Intent(fragment.requireContext(), PortalSeriesInfo::class.java)
        .putExtra("seriesList", seriesList)
        .putExtra("seriesData", it)
        .putExtra("seriesIndex", seriesList.indexOf(it))
        .putExtra("portalBaseUrl", PortalAuthState.baseUrl)
        .putExtra("portalPhp", PortalClientFactory.currentPortalPath)
        .putExtra("portalToken", PortalAuthState.token)
        .putExtra("portalCookies", PortalAuthState.cookies)
    )
  }
}
