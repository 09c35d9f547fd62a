/*
 * Switches a filter dialog to another tab when that tab's button is clicked. The shared IntRef
 * activeTab holds the current tab for all tab listeners. Clicking the tab that is already active
 * does nothing, so the item list is not rebuilt without need.
 */
package app.ui

import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.tv.qsmart.util.DialogHelper

internal class TabClickListener(
    private val tabIndex: Int,
    private val container: LinearLayout,
    private val activity: FragmentActivity,
    private val tabViews: List<View>,
    private val hidden: List<List<String>>,
    private val tabs: List<String>,
    private val itemsProvider: (Int) -> List<Pair<String, String>>,
    private val onToggle: (Int, List<String>) -> Unit,
    private val activeTab: kotlin.jvm.internal.Ref.IntRef,
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (tabIndex != activeTab.element) {
            // activeTab must be set first, because both DialogHelper calls read it.
            activeTab.element = tabIndex
            DialogHelper.updateTabButtons(tabViews, hidden, tabs, activeTab)
            DialogHelper.populateSelectionItems(container, itemsProvider, activeTab, hidden, activity, onToggle, tabViews, tabs)
        }
    }
}
