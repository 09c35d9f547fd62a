/*
 * Runs one of three deferred actions on MainActivity, chosen by the integer action: 0 re-checks
 * the saved menu item and scrolls the navigation view's inner list to it, 1 starts the MAC address
 * lookup and refreshes status, and any other value shows the no-internet dialog.
 */
package com.tv.qsmart.screen.main

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.data.cache.FocusRecyclerItemRunnable
import com.google.android.material.navigation.NavigationView

class MainActivityRunnable(
    val action: Int,
    val activity: MainActivity,
) : Runnable {
    override fun run() {
        when (action) {
            // Restore the selected menu item and move the list to it
            0 -> {
                // Guards against a saved index past the menu's end, which getItem would reject.
                if (activity.selectedMenuIndex < activity.binding.navView.menu.size()) {
                    activity.binding.navView.menu.getItem(activity.selectedMenuIndex).isChecked = true
                }

                for (index in 0 until activity.binding.navView.childCount) {
                    val itemView: View = activity.binding.navView.getChildAt(index)
                    if (itemView is RecyclerView) {
                        // The list's row 0 is the header, so menu item i is adapter position i + 1.
                        itemView.scrollToPosition(activity.selectedMenuIndex + 1)
                        // Posted so focusing runs on a later pass, after the scroll request above.
                        itemView.post(FocusRecyclerItemRunnable(itemView, activity))
                        break
                    }
                }
            }

            1 -> {
                activity.getMacAddressAsync(InitializeAppCallback(activity))
                activity.baseViewModel.refreshStatus()
            }

            else -> MainActivity.showNoInternetDialog(activity)
        }
    }
}
