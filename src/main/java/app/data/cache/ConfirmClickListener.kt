/*
 * Runs the optional confirm callback first and then dismisses the dialog. With no callback it only
 * dismisses.
 */
package app.data.cache

import android.app.Dialog
import android.view.View

class ConfirmClickListener(
    val onConfirm: (() -> Unit)?,
    val dialog: Dialog,
) : View.OnClickListener {

    override fun onClick(v: View) {
        onConfirm?.invoke()
        dialog.dismiss()
    }
}
