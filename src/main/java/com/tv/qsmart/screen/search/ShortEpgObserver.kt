/*
 * Replaces the live adapter's EPG cache with each new map and redraws the list, logging any
 * failure instead of throwing.
 */
package com.tv.qsmart.screen.search

import androidx.media3.common.util.Log
import com.tv.qsmart.model.EpgData
import com.tv.qsmart.screen.search.adapter.SearchLiveStreamAdapter

internal class ShortEpgObserver(
  private val fragment: PortalSearch
) : Function1<Map<String, EpgData>, Unit> {
  override fun invoke(it: Map<String, EpgData>) {
    try {
      val adapter: SearchLiveStreamAdapter = fragment.liveAdapter
      val epgCache: MutableMap<Any?, EpgData> = adapter.epgCache
      // Cleared first so entries missing from the new map do not linger.
      epgCache.clear()
      epgCache.putAll(it)
      adapter.notifyDataSetChanged()
    } catch (e: Exception) {
      // A failure after clear can leave the cache empty or partly filled.
      Log.e(fragment.logTag, "❌ Failed to update adapter EPG: " + e.message)
    }
  }
}
