package app.guide.ui

import com.tv.qsmart.screen.guide.GuideTv

/** Refreshes the guide's current time and reschedules itself every 30 seconds. */
internal class NowTimeUpdater(private val tv: GuideTv) : Runnable {
    override fun run() {
        // Whole seconds since the epoch; the milliseconds are truncated.
        tv.nowTs = System.currentTimeMillis() / 1000
        tv.binding.epgGrid.nowTs = tv.nowTs
        tv.binding.epgGrid.applyScrollTargets(false)
        tv.binding.epgGrid.invalidate()
        tv.updateProgramInfo()
        // Only refresh the info bar while it is visible.
        if (tv.fsInfoVisible) tv.updateInfoBar()
        // Reposting keeps the loop running until this runnable is removed from the handler.
        tv.handler.postDelayed(this, 30_000L)
    }
}
