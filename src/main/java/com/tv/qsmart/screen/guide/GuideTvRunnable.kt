/*
 * Runs deferred work against a GuideTv: kind 0 handles a failed preview, and any other kind hides
 * the info panel and the controls row.
 */
package com.tv.qsmart.screen.guide

class GuideTvRunnable(
	private val tv: GuideTv,
	private val kind: Int,
) : java.lang.Runnable {
	override fun run() {
		when (kind) {
			0 -> {
				val pl = tv.playList
				val p = tv.previewStream
				val cmd = p?.cmd
				// previewPaused allows only one re-resolve per failing preview; a second failure
				// goes straight to the fullscreen UI.
				if (tv.portalMode && pl != null && p != null && !cmd.isNullOrEmpty() && !tv.previewPaused) {
					tv.previewPaused = true
					val savedPlayingChannelId = p.stream_id
					tv.onPreviewPlaybackError(pl, cmd, savedPlayingChannelId)
				} else {
					tv.updateFullscreenUi(true)
				}
				return
			}
			else -> {
				tv.fsInfoVisible = false
				tv.binding.infoPanel.visibility = android.view.View.GONE
				tv.binding.controlsRow.visibility = android.view.View.GONE
				return
			}
		}
	}
}
