/*
 * Checks a PIN the user entered against the PIN captured at construction and either opens the
 * reset confirmation or shows an error toast.
 */
package com.tv.qsmart.screen.setting

import app.base.BaseFragment
import com.tv.qsmart.R

class `AppResetPinLambda`(
    private val viewModel: SettingFragment,
    private val defaultValue: String
) : Function1<String, Unit> {
    override fun invoke(enteredPin: String) {
        val fragment = this.viewModel
        val pin = this.defaultValue
        // Exact, case-sensitive string match; any other entry shows the wrong-PIN toast.
        if (enteredPin == pin) {
            fragment.showResetConfirmDialog()
        } else {
            BaseFragment.showToast(fragment.requireContext(), fragment.getString(R.string.reset_pin_wrong))
        }
    }
}
