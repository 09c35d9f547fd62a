/*
 * Handles a newly focused playlist: a repeat with the same id is ignored, otherwise it becomes
 * pendingPlayList and is refreshed at once only if the fragment is at least STARTED.
 */
package com.tv.qsmart.screen.playlist

import androidx.lifecycle.Lifecycle
import com.tv.qsmart.model.PlayList

class FocusedItemHandler(private val fragment: PlayListFragment) : (PlayList) -> Unit {
    override fun invoke(focusedItem: PlayList) {
        val current = fragment.pendingPlayList
        if (current != null && current.id == focusedItem.id) return
        fragment.pendingPlayList = focusedItem
        if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            fragment.refreshPlaylistInfo(focusedItem, forceCheck = false)
        }
    }
}
