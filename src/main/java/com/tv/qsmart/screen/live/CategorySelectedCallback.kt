/*
 * Handles a category pick by storing its index, clearing the channel count and rescheduling the
 * shared category scroll task, so only the last pick in a burst loads.
 */
package com.tv.qsmart.screen.live

import com.tv.qsmart.model.LiveCategory

class CategorySelectedCallback(
    private val portal: com.tv.qsmart.screen.live.PortalLive,
    private val categories: List<com.tv.qsmart.model.LiveCategory>
) :
    (LiveCategory) -> Unit {
    override fun invoke(selectedCategory: LiveCategory) {
        // indexOf returns -1 when the category is not in this list, and that -1 is stored
        // unchanged.
        val index = categories.indexOf(selectedCategory)
        portal.categoryIndex = index

        // Clear the channel count immediately
        portal.binding.tvTotalChannels.text = "Total Channels: "

        // Debounce category loading during rapid selection
        val deboundTask = portal.categoryScrollTask
        // Removing before posting restarts the 400 ms wait: picks at 0 and 300 ms run the task
        // once, at 700 ms.
        portal.uiHandler.removeCallbacks(deboundTask)
        portal.uiHandler.postDelayed(deboundTask, 400)
    }
}
