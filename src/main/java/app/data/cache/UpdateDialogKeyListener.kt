package app.data.cache

import android.content.DialogInterface
import android.view.KeyEvent

/**
 * Keeps a mandatory update dialog up: Back is swallowed. An optional update dialog lets every key
 * through, so Back closes it.
 */
class UpdateDialogKeyListener(
    val isMandatory: Boolean,
) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return isMandatory && keyCode == KeyEvent.KEYCODE_BACK
    }
}
