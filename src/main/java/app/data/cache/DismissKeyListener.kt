/*
 * Dialog key handler that reads a shared, mutable dismissable flag on each key-down. Key-up and
 * other actions pass through unhandled.
 */
package app.data.cache

import android.content.DialogInterface
import android.view.KeyEvent
import kotlin.jvm.internal.Ref

class DismissKeyListener(
    val dismissable: Ref.BooleanRef,
) : DialogInterface.OnKeyListener {

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action != 0) {
            return false
        }
        // When not dismissable, Back, D-pad center and Enter (4, 23, 66) are swallowed. When
        // dismissable, center or Enter closes the dialog, and Back falls through to default
        // handling.
        if (!dismissable.element) {
            if (keyCode != 4 && keyCode != 23 && keyCode != 66) {
                return false
            }
        } else if (keyCode != 23 && keyCode != 66) {
            return false
        } else {
            dialog.dismiss()
        }
        return true
    }
}
