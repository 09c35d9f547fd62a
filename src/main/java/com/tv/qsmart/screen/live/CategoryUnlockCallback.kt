/*
 * Handles a PIN entered for a locked category: on a match it fetches that category's streams from
 * the view model and shows them, otherwise it shows an "Incorrect PIN" toast.
 */
package com.tv.qsmart.screen.live

import android.widget.Toast
import com.tv.qsmart.model.LiveCategory
import app.channels.LiveStreamAdapter

class CategoryUnlockCallback(
    private val pin: String,
    private val live: Live,
    private val category: LiveCategory
) : (String) -> Unit {
    override fun invoke(enteredPin: String) {
        if (enteredPin == pin) {
            val streamList = live.getLiveViewModel().getStreamsByCategory(category.category_id)
            live.showLiveStream(streamList)
            val streamAdapter = live.binding.lvStream.adapter as? LiveStreamAdapter
            // The list is shown even when empty; selecting, scrolling and moving focus happen only
            // when there is at least one stream.
            if (streamList.isNotEmpty()) {
                streamAdapter?.selectStream(0)
                live.scrollToPosition(live.binding.lvStream, 0, false)
                // postValue delivers the focus change on the main thread later rather than
                // immediately.
                live.baseViewModel.focusTarget.postValue(2)
            }
        } else {
            Toast.makeText(live.requireContext(), "Incorrect PIN", Toast.LENGTH_SHORT).show()
        }
    }
}
