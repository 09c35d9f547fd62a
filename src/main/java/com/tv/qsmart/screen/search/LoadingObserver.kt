/*
 * Passes each loading-state change to SearchUpdateRunnable, posted to the main thread.
 */
package com.tv.qsmart.screen.search

import android.os.Handler
import android.os.Looper
import app.search.callbacks.SearchUpdateRunnable

internal class LoadingObserver(
  private val fragment: PortalSearch
) : Function1<Boolean?, Unit> {
  override fun invoke(isSearching: Boolean?) {
    // A null state is passed on unchanged.
    Handler(Looper.getMainLooper()).post(SearchUpdateRunnable(fragment, isSearching, 0))
  }
}
