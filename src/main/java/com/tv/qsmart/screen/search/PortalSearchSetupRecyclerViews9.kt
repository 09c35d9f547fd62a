package com.tv.qsmart.screen.search

import com.tv.qsmart.model.MovieStream

internal class PortalSearchSetupRecyclerViews9 : Function1<MovieStream, Unit> {
  /**
   * Invoking this with any movie stream has no effect.
   */
  override fun invoke(it: MovieStream) {
  }
}
