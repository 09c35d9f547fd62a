package app.guide.ui

import com.tv.qsmart.screen.guide.GuideTv

/** Runs after the player reports a new state. */
internal class GuideStateTask(
    private val state: String,
    private val guide: GuideTv,
) : Runnable {
    override fun run() {
        // Any other state string leaves the fullscreen UI unchanged.
        if (state == "READY" || state == "BUFFERING") {
            guide.updateFullscreenUi(false)
        }
    }
}
