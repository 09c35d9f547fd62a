/*
 * Toggles a category's lock once the correct PIN is entered. It flips the selected category's id
 * in the adapter's locked set, saves the set to the view model as a colon-joined string, shows the
 * category again, redraws the list and shows a toast. A wrong PIN only shows a toast.
 */
package com.tv.qsmart.screen.live

import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.channels.FilterableCategoryAdapter
import com.tv.qsmart.model.LiveCategory

class PinEntryCallback(
    private val pin: String,
    private val adapter: RecyclerView.Adapter<*>,
    private val unlocking: Boolean,
    private val live: Live,
    private val category: LiveCategory
) : (String) -> Unit {
    override fun invoke(enteredPin: String) {
        if (enteredPin == pin) {
            // Throws ClassCastException if any other adapter type was passed in.
            val catAdapter = adapter as FilterableCategoryAdapter
            catAdapter.lockedIds?.run {
                // The id to toggle comes from the adapter's selected index, not from the category
                // field.
                val catId = catAdapter.categories[catAdapter.selectedIndex].category_id
                if (contains(catId)) remove(catId) else add(catId)
            }
            // Spaces are stripped from each id, so {"3", "12"} becomes "3:12"; a null locked set
            // stores an empty string.
            live.getLiveViewModel().lockCategory = catAdapter.lockedIds?.joinToString(separator = ":") {
                it.replace(" ", "")
            } ?: ""
            live.showCategory(category)
            catAdapter.notifyDataSetChanged()
            // unlocking only chooses the message; whether the id is added or removed depends on
            // the set's current contents.
            val message =
                if (unlocking) "Category Unlocked Successfully" else "Category Locked Successfully"
            Toast.makeText(live.requireContext(), message, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(live.requireContext(), "Incorrect PIN", Toast.LENGTH_SHORT).show()
        }
    }
}
