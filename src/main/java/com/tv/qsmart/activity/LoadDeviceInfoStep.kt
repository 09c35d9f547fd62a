/*
 * Sends the device's identity to the view model and suspends until the deviceInfo LiveData reports
 * success or error. It returns true or false to match.
 */
package com.tv.qsmart.activity

import com.tv.qsmart.model.DeviceInfo
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.util.ApiEndpoint
import kotlinx.coroutines.CompletableDeferred

suspend fun loadDeviceInfoStep(activity: ConnectionActivity): Boolean {
    val deferred = CompletableDeferred<Boolean>()
    // The observer is registered before the request is made. Loading and null states fall through
    // to the empty branch and leave the wait open.
    activity.viewModel.deviceInfo.observe(activity, ConnectionActivity.LiveDataObserverAdapter<ResponseState<DeviceInfo>?> { state ->
        when (state) {
            is ResponseState.Success -> {
                // Clearing the observers on a final state stops later emissions from reaching the
                // finished deferred. The isCompleted check ignores a second delivery.
                activity.viewModel.deviceInfo.removeObservers(activity)
                if (!deferred.isCompleted) deferred.complete(true)
            }
            is ResponseState.Error -> {
                activity.viewModel.deviceInfo.removeObservers(activity)
                if (!deferred.isCompleted) deferred.complete(false)
            }
            else -> {}
        }
    })

    val macAddress = ApiEndpoint.getBestMacAddress(activity.application)
    val appKey = ApiEndpoint.generateAppKey(macAddress)

    activity.viewModel.setDeviceInfo(
        DeviceInfo(
            macAddress = macAddress,
            appKey = appKey,
            deviceType = "Android",
            appVersion = "1.1.8"
        )
    )

    // Suspends with no timeout until a Success or Error arrives.
    return deferred.await()
}
