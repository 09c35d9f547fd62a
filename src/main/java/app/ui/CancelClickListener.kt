/*
 * Cancel button handler: the dialog is dismissed first and then onCancel runs, for any value of
 * type.
 */
package app.ui

import android.app.Dialog
import android.view.View

internal class CancelClickListener(
    private val dialog: Dialog,
    private val onCancel: () -> Unit,
    private val type: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> { dialog.dismiss(); onCancel() }
            else -> { dialog.dismiss(); onCancel() }
        }
    }
}
