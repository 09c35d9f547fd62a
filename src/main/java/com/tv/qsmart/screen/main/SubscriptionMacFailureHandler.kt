/*
 * Shows MainActivity's connection-failed dialog for the given MAC, the same way the registration
 * handler does.
 */
package com.tv.qsmart.screen.main

internal class SubscriptionMacFailureHandler(
    private val activity: MainActivity
) : (String) -> Unit {

    override fun invoke(mac: String) {

        MainActivity.showConnectionFailedDialog(activity, mac)
    }
}
