/*
 * Checks an entered PIN. On a match, it toggles a category's lock, saves the locked ids to the
 * view model as one colon-joined string, redraws the category list and shows a toast. On a
 * mismatch, it only shows an error toast.
 */
package com.tv.qsmart.screen.live

import android.widget.Toast
import com.tv.qsmart.model.LiveCategory

private class OnKeyDownPinCallback(
    private val expectedPin: String,
    private val wasLocked: Boolean,
    private val lockedCategories: MutableSet<String>,
    private val category: LiveCategory,
    private val portalLiveFragment: PortalLive,
    private val isLocked: Boolean
) : Function1<String, Unit> {
    override fun invoke(enteredPin: String) {
        if (enteredPin == expectedPin) {
            // Toggle Lock State
            if (wasLocked) {
                // Being a set, removing an absent id or adding a present one leaves it unchanged.
                lockedCategories.remove(category.category_id)
            } else {
                // Ids are then joined with ':', so a set holding 3 and 7 saves as "3:7" in its
                // iteration order.
                lockedCategories.add(category.category_id)
            }

            // Save
            portalLiveFragment.portalViewModel.lockCategory =
                lockedCategories.joinToString(":")

            // Refresh List Visuals
            portalLiveFragment.populateCategories(
                portalLiveFragment.portalViewModel.categories.value ?: emptyList()
            )

            // The message is chosen by isLocked, separately from wasLocked, which chose the toggle
            // above.
            val msg =
                if (isLocked) "Category Unlocked (If not Adult)" else "Category Locked"
            Toast.makeText(portalLiveFragment.requireContext(), msg, Toast.LENGTH_SHORT)
                .show()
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
