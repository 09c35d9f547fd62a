/*
 * When the dialog shows, focus goes to the first tab view; with no tabs, nothing happens.
 */
package app.ui

import android.content.DialogInterface
import android.view.View
import android.widget.Button

internal class DialogShowListener(private val tabViews: List<View>) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        // The cast throws if the first view is not a Button.
        val btn = tabViews.firstOrNull() as Button?
        btn?.requestFocus()
    }
}
