/*
 * One click listener for two kinds of target. Kind 0 treats target as MainActivity and calls
 * onActionClick on its view model; any other kind dismisses target as a Dialog.
 */
package app.data.cache

import android.app.Dialog
import android.view.View
import com.tv.qsmart.screen.main.MainActivity

class MultiClickListener(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> (target as MainActivity).run {
                baseViewModel.onActionClick()
            }
            else -> (target as Dialog).run {
                dismiss()
            }
        }
    }
}
