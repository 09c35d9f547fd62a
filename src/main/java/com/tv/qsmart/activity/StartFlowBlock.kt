/*
 * Runs the connection steps in a fixed order and stops at the first step call that returns false.
 * Only when every step succeeds is the timeout cancelled and the main screen opened.
 */
package com.tv.qsmart.activity

suspend fun startFlowBlock(activity: ConnectionActivity) {
    if (!activity.step("Waiting for internet…") { waitForInternetStep(activity) }) return
    if (!activity.step("Fetching device info…") { fetchDeviceInfoStep(activity) }) return
    if (!activity.step("Preparing VPN…") { prepareVpnStep(activity) }) return
    if (!activity.step("Starting tunnel…") { startTunnelStep(activity) }) return
    if (!activity.step("Validating network…") { validateNetworkStep(activity) }) return
    if (!activity.step("Pinging internet…") { pingInternetStep(activity) }) return
    activity.cancelTimeoutCallback()
    activity.openMainActivity()
}
