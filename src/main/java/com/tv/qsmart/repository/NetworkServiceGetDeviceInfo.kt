/*
 * Sends the device info to the client API and hands the whole response status to the callback
 * unchanged. Any thrown exception, including a failed cast, goes to onError instead.
 */
package com.tv.qsmart.repository

import com.tv.qsmart.model.DeviceInfo
import com.tv.qsmart.model.DeviceInfoPayload
import com.tv.qsmart.model.ResponseStatus
import com.tv.qsmart.network.ResponseCallback

public suspend fun NetworkService.getDeviceInfo(
    deviceInfo: DeviceInfo,
    callback: ResponseCallback<ResponseStatus<DeviceInfoPayload>>
) {
    try {
        val response =
            clientApi.getDeviceInfo(deviceInfo) as ResponseStatus<DeviceInfoPayload>

        callback.onSuccess(response)
    } catch (e: Exception) {
        callback.onError(e)
    }
}
