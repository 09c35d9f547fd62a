/*
 * Last step of the PIN change flow: stores the first PIN in the view model only when the
 * confirmation equals it exactly, and otherwise shows a toast without saving.
 */
package com.tv.qsmart.screen.setting

import extensions.showToast
import kotlin.jvm.internal.Lambda

internal class SettingPinChangeLambda(
    private val pin: String,
    private val fragment: SettingFragment
) : Lambda<Unit>(1), Function1<String, Unit> {

    override fun invoke(confirmPin: String) {
        if (pin == confirmPin) {
            fragment.settingViewModel.pin = pin
            fragment.showToast(fragment.requireContext(), "PIN Changed Successfully")
        } else {
            fragment.showToast(fragment.requireContext(), "PINs do not match. Try again.")
        }
    }
}
