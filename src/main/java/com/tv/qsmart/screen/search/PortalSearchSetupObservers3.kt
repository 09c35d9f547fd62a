package com.tv.qsmart.screen.search

import com.tv.qsmart.screen.search.adapter.SearchLiveStreamAdapter

internal class PortalSearchSetupObservers3(
  private val fragment: PortalSearch
) : Function1<List<KCategory>, Unit> {
  override fun invoke(list: List<KCategory>) {
    // The whole category list is replaced, and notifyDataSetChanged redraws every row.
    val adapter: SearchLiveStreamAdapter = fragment.liveAdapter
    adapter.categories = list
    adapter.notifyDataSetChanged()
  }
}
