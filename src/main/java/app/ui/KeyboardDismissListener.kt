/*
 * When the host dialog is dismissed, the attached custom keyboard is closed too, so it is not left
 * showing.
 */
package app.ui

import android.content.DialogInterface
import com.tv.qsmart.dialogs.CustomKeyboardDialog

internal class KeyboardDismissListener(
    private val customKeyboard: CustomKeyboardDialog,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        customKeyboard.dismissIfShowing()
    }
}
