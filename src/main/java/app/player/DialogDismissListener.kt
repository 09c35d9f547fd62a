/*
 * Click listener that dismisses the dialog it was built with, whichever view is clicked.
 */
package app.player

import android.app.Dialog
import android.view.View

class DialogDismissListener(
    val dialog: Dialog,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {

        dialog.dismiss()
    }
}
