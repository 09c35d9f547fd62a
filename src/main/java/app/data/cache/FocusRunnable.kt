/*
 * Moves focus to the selected menu row of a RecyclerView, or to the list itself when that row has
 * no bound view holder yet.
 */
package app.data.cache

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.screen.main.MainActivity

class FocusRunnable : Runnable {

    // 保存View和Activity的引用
    @JvmField val view: View
    @JvmField val activity: MainActivity

    constructor(view: View, activity: MainActivity) {
        this.view = view
        this.activity = activity
    }

    override fun run() {
        val recyclerView = this.view as RecyclerView
        // Menu index is offset by one for the header row, e.g. selected item 0 is adapter position
        // 1.
        val vh = recyclerView.findViewHolderForAdapterPosition(activity.selectedMenuIndex + 1)
        if (vh != null) {
            vh.itemView.requestFocus()
        } else {
            recyclerView.requestFocus()
        }
    }
}
