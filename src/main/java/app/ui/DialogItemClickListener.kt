/*
 * Click handler for one row of a list dialog: it closes the dialog, then reports the row's fixed
 * index to onItemSelected.
 */
package app.ui

import android.app.Dialog
import android.view.View

/** @param itemIndex индекс элемента в списке (0, 1, 2…) */
internal class DialogItemClickListener(
    private val dialog: Dialog,
    private val onItemSelected: (Int) -> Unit,
    private val itemIndex: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        onItemSelected(itemIndex)
    }
}
