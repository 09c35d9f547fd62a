/*
 * Delegates a suspending creation step to the activity's startTunnelAfterPermissionPath method.
 */
package com.tv.qsmart.activity

suspend fun onCreateStep(activity: ConnectionActivity) {
    activity.startTunnelAfterPermissionPath()
}
