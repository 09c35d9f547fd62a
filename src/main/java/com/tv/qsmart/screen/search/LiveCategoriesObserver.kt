/*
 * Hands each new list of live categories to the fragment's live adapter and redraws it in full.
 */
package com.tv.qsmart.screen.search

import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.screen.search.adapter.SearchLiveStreamAdapter

internal class LiveCategoriesObserver(
  private val fragment: PortalSearch
) : Function1<List<LiveCategory>, Unit> {
  override fun invoke(list: List<LiveCategory>) {
    val adapter: SearchLiveStreamAdapter = fragment.liveAdapter
    adapter.liveCategoryPayload = list
    // Rebinds every row, as no changed range is known here.
    adapter.notifyDataSetChanged()
  }
}
