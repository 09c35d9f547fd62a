/*
 * Toggles one item's id in the selection set shared by a filter dialog. It then updates the row's
 * check icon and activated state, reports the new selection for the active tab and refreshes the
 * tab buttons.
 */
package app.ui

import android.view.View
import android.widget.ImageView
import com.tv.qsmart.util.DialogHelper

internal class ToggleClickListener(
    private val selectedIds: MutableSet<String>,
    private val id: String,
    private val onToggle: (Int, List<String>) -> Unit,
    private val activeTab: kotlin.jvm.internal.Ref.IntRef,
    private val icon: ImageView,
    private val view: View,
    private val tabViews: List<View>,
    private val hidden: List<List<String>>,
    private val tabs: List<String>,
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (selectedIds.contains(id)) {
            selectedIds.remove(id)
        } else {
            selectedIds.add(id)
        }
        val checked = selectedIds.contains(id)
        icon.visibility = if (checked) View.VISIBLE else View.GONE
        view.isActivated = checked
        // toList passes a copy, so later toggles do not change a list the callback has kept.
        onToggle(activeTab.element, selectedIds.toList())
        DialogHelper.updateTabButtons(tabViews, hidden, tabs, activeTab)
    }
}
