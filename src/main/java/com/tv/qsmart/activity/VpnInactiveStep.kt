/*
 * Shows a fixed inactive-subscription error message through the activity's showError.
 */
package com.tv.qsmart.activity

fun vpnInactiveStep(activity: ConnectionActivity) {
    activity.showError("VPN Subscription Inactive/Over.")
}
