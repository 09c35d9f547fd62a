/*
 * Handles clicks for three dialog cases, with mode deciding how payload and target are cast and
 * what runs, so the objects passed in must match the mode.
 */
package app.data.cache

import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import com.tv.qsmart.R
import com.tv.qsmart.screen.main.MainActivity
import kotlin.jvm.internal.Ref

class DialogClickListener : View.OnClickListener {
    @JvmField val payload: Any?
    @JvmField val mode: Int
    @JvmField val target: Any?

    constructor(payload: Any?, mode: Int, target: Any?) {
        this.payload = payload
        this.mode = mode
        this.target = target
    }

    override fun onClick(view: View?) {
        when (mode) {
            // Mode 0 dismisses the AlertDialog only if the shared flag is true at click time.
            0 -> {
                val isDismissable = payload as Ref.BooleanRef
                val dialog = target as AlertDialog
                if (isDismissable.element) {
                    dialog.dismiss()
                }
            }

            // Mode 1 runs the callback first, then dismisses the dialog.
            1 -> {
                val onSettingsClick = payload as Function0<*>
                val dialog = target as Dialog
                onSettingsClick.invoke()
                dialog.dismiss()
            }

            else -> {
                // 关闭对话框并跳转到播放列表
                val dialog = payload as Dialog
                val activity = target as MainActivity
                dialog.dismiss()
                activity.navController.navigate(R.id.play_list_fragment, null, null)
                activity.baseViewModel.currentPage.postValue(4)
            }
        }
    }
}
