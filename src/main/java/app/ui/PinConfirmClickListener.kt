/*
 * Confirms a PIN dialog. The entered text is trimmed, or is empty when PinView has no text, and is
 * passed to onConfirmPin after the dialog closes.
 */
package app.ui

import android.app.Dialog
import android.view.View
import com.chaos.view.PinView

internal class PinConfirmClickListener(
    private val pinView: PinView,
    private val dialog: Dialog,
    private val onConfirmPin: (String) -> Unit,
) : View.OnClickListener {
    override fun onClick(v: View) {
        val pin = pinView.text?.toString()?.trim() ?: ""
        dialog.dismiss()
        onConfirmPin(pin)
    }
}
