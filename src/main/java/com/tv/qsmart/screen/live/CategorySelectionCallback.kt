/*
 * Forwards a picked category to Live.showCategory, but drops the pick while Live reports a
 * category change in progress.
 */
package com.tv.qsmart.screen.live

import com.tv.qsmart.model.LiveCategory

class CategorySelectionCallback(private val live: Live) : (LiveCategory) -> Unit {
    override fun invoke(selectedCategory: LiveCategory) {
        if (!live.categoryChanging) {
            live.showCategory(selectedCategory)
        }
    }
}
