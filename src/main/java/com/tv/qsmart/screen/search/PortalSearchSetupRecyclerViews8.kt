package com.tv.qsmart.screen.search

import com.tv.qsmart.model.SeriesStream

internal class PortalSearchSetupRecyclerViews8 : Function1<SeriesStream, Unit> {
  /**
   * Invoking this with any series stream has no effect.
   */
  override fun invoke(it: SeriesStream) {
  }
}
