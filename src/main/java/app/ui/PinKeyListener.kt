/*
 * Handles center and enter presses on a PIN dialog according to what has focus under root. The PIN
 * field opens the custom keyboard for pinView, and the OK and Cancel buttons are clicked
 * programmatically.
 */
package app.ui

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import com.chaos.view.PinView
import com.tv.qsmart.R
import com.tv.qsmart.dialogs.CustomKeyboardDialog

internal class PinKeyListener(
    private val root: View,
    private val customKeyboard: CustomKeyboardDialog,
    private val pinView: PinView,
    private val okButton: Button,
    private val cancelButton: Button,
) : DialogInterface.OnKeyListener {
    override fun onKey(di: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            // If nothing is focused, or some other view is, returning false lets the dialog handle
            // the key as usual.
            when (root.findFocus()?.id) {
                R.id.edit_pin -> { customKeyboard.show(pinView, true); return true }
                R.id.btnOk -> { okButton.performClick(); return true }
                R.id.btnCancel -> { cancelButton.performClick(); return true }
            }
        }
        return false
    }
}
