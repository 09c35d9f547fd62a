/*
 * Handles the first entry of a new PIN. A value of length four opens a confirmation dialog whose
 * callback, SettingPinChangeLambda, saves the PIN only if the second entry matches. Any other
 * length shows a toast and ends the flow.
 */
package com.tv.qsmart.screen.setting

import com.tv.qsmart.R
import com.tv.qsmart.util.DialogHelper
import extensions.showToast
import kotlin.jvm.internal.Lambda

internal class SettingNewPinLambda(
    private val fragment: SettingFragment
) : Lambda<Unit>(1), Function1<String, Unit> {

    override fun invoke(newPin: String) {
        if (newPin.length == 4) {
            DialogHelper.showPinDialog(
                fragment.requireActivity(),
                fragment.getString(R.string.dlg_confirm_new_pin),
                null,
                "SAVE",
                SettingPinChangeLambda(newPin, fragment)
            )
        } else {
            fragment.showToast(fragment.requireContext(), "PIN must be 4 digits")
        }
    }
}
