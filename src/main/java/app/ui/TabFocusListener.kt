/*
 * Performs the same tab switch as the click listener but is driven by focus, so moving the D-pad
 * across the tab buttons changes tabs without a click. Losing focus is ignored, and so is focus
 * returning to the tab that is already active.
 */
package app.ui

import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.tv.qsmart.util.DialogHelper

internal class TabFocusListener(
    private val tabIndex: Int,
    private val container: LinearLayout,
    private val activity: FragmentActivity,
    private val tabViews: List<View>,
    private val hidden: List<List<String>>,
    private val tabs: List<String>,
    private val itemsProvider: (Int) -> List<Pair<String, String>>,
    private val onToggle: (Int, List<String>) -> Unit,
    private val activeTab: kotlin.jvm.internal.Ref.IntRef,
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus && tabIndex != activeTab.element) {
            // activeTab is updated before the helpers run, because they take the current tab from
            // it.
            activeTab.element = tabIndex
            DialogHelper.updateTabButtons(tabViews, hidden, tabs, activeTab)
            DialogHelper.populateSelectionItems(container, itemsProvider, activeTab, hidden, activity, onToggle, tabViews, tabs)
        }
    }
}
