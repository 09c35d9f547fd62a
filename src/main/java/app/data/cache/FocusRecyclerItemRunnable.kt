/*
 * Moves focus to the menu row for the activity's selectedMenuIndex, offset by one: index 0 focuses
 * adapter position 1. If that row has no bound view holder yet, nothing happens.
 */
package app.data.cache

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.screen.main.MainActivity

class FocusRecyclerItemRunnable(
    val recyclerView: View,
    val activity: MainActivity,
) : Runnable {

    override fun run() {
        val selectedViewHolder = (recyclerView as RecyclerView).findViewHolderForAdapterPosition(activity.selectedMenuIndex + 1)
        if (selectedViewHolder == null)
            return
        val itemView = selectedViewHolder.itemView
        itemView?.requestFocus()
    }
}
