/*
 * Calls stepWaitValidation directly, staying on the caller's dispatcher since no context switch
 * happens.
 */
package com.tv.qsmart.activity

suspend fun startFlowStep5(activity: ConnectionActivity) = activity.stepWaitValidation()
