package com.tv.qsmart.screen.search

import com.tv.qsmart.model.LiveStream

internal class PortalSearchSetupRecyclerViews7 : Function1<LiveStream, Unit> {
  /**
   * Invoking this with any live stream has no effect.
   */
  override fun invoke(it: LiveStream) {
  }
}
