package com.tv.qsmart.screen.search

import android.content.Intent
import app.common.ViewBindings
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.screen.fullvideo.FullScreenVideoActivity

internal class PlayLiveStream(
  private val fragment: PortalSearch
) : Function1<LiveStream, Unit> {
  /**
   * Plays the channel full screen through its portal link, as Portal Live does: the results go
   * through the shared field and the intent carries the channel's position in them.
   */
  override fun invoke(it: LiveStream) {
    val streams = fragment.liveAdapter.listOfStreams
    ViewBindings.liveStreams = streams
    fragment.startActivity(
      Intent(fragment.requireContext(), FullScreenVideoActivity::class.java)
        .putExtra("streamIndex", streams.indexOf(it))
        .putExtra("playList", fragment.playList)
        .putExtra("fromPortal", true)
    )
  }
}
