package com.tv.qsmart.screen.live

import android.view.View
import android.widget.Toast
import com.tv.qsmart.model.LiveCategory

/**
 * Unlocks viewing of a locked category after a correct PIN. It hides the lock screen and stream
 * list, shows the unlocking loader, asks the view model for that category's streams and posts
 * state 2 to the base view model. A wrong PIN only shows a toast.
 */
private class OnKeyUpPinCallback(
    private val expectedPin: String,
    private val category: LiveCategory?,
    private val portalLiveFragment: PortalLive
) : Function1<String, Unit> {
    override fun invoke(enteredPin: String) {
        if (enteredPin == expectedPin) {
            // A null category makes a correct PIN do nothing.
            category?.let { cat ->
                // Hide pin screen
                portalLiveFragment.binding.lockedCategoryLayout.visibility =
                    View.GONE
                // INVISIBLE keeps the list's space in the layout while the loader shows, unlike
                // GONE.
                portalLiveFragment.binding.lvStream.visibility = View.INVISIBLE
                // With no playlist, no streams are requested, but the loader stays shown and state
                // 2 is still posted.
                portalLiveFragment.binding.unlockingCategoryLayout.visibility =
                    View.VISIBLE // Show Loader
                // Load the category's streams without changing the selected category
                portalLiveFragment.playList?.let { list ->
                    portalLiveFragment.portalViewModel.loadStreams(
                        portalLiveFragment.requireContext(),
                        list,
                        cat.category_id
                    )
                }

                // We do NOT set categoryIndex here, so the user stays on the locked category
                portalLiveFragment.baseViewModel.state.postValue(2)
            }
        } else {
            Toast.makeText(
                portalLiveFragment.requireContext(),
                "Incorrect PIN",
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }
}
