/*
 * Confirms a newly created PIN. When the second entry equals the first, it is written to the view
 * model's pin; otherwise a toast reports the mismatch and nothing is saved.
 */
package com.tv.qsmart.screen.setting

import extensions.showToast
import kotlin.jvm.internal.Lambda

internal class SettingPinCreateLambda(
    private val pin: String,
    private val fragment: SettingFragment
) : Lambda<Unit>(1), Function1<String, Unit> {

    override fun invoke(confirmPin: String) {
        if (pin == confirmPin) {
            fragment.settingViewModel.pin = pin
            fragment.showToast(fragment.requireContext(), "PIN Created Successfully")
        } else {
            fragment.showToast(fragment.requireContext(), "PINs do not match. Try again.")
        }
    }
}
