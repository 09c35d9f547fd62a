/*
 * Checks the entered current PIN against the stored one. On a match it opens the new-PIN dialog
 * handled by SettingNewPinLambda, which carries on the change flow. On a mismatch it shows a toast
 * and ends.
 */
package com.tv.qsmart.screen.setting

import com.tv.qsmart.R
import com.tv.qsmart.util.DialogHelper
import extensions.showToast
import kotlin.jvm.internal.Lambda

internal class SettingOldPinLambda(
    private val oldPin: String,
    private val fragment: SettingFragment
) : Lambda<Unit>(1), Function1<String, Unit> {

    override fun invoke(enteredOldPin: String) {
        if (enteredOldPin == oldPin) {
            DialogHelper.showPinDialog(
                fragment.requireActivity(),
                fragment.getString(R.string.dlg_enter_new_pin),
                null,
                "OK",
                SettingNewPinLambda(fragment)
            )
        } else {
            fragment.showToast(fragment.requireContext(), "Incorrect Old PIN")
        }
    }
}
