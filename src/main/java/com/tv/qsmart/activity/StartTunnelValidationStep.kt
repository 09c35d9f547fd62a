/*
 * Delegates to the activity's stepWaitValidation and returns its result unchanged.
 */
package com.tv.qsmart.activity

suspend fun startTunnelValidationStep(activity: ConnectionActivity): Boolean {
    return activity.stepWaitValidation()
}
