package com.tv.qsmart.repository

import com.tv.qsmart.model.DeviceConfig
import com.tv.qsmart.model.ResponseStatus
import com.tv.qsmart.network.ResponseCallback

public suspend fun NetworkService.getConfig(callback: ResponseCallback<DeviceConfig>) {
    try {
        val response = clientApi.getConfig() as ResponseStatus<List<DeviceConfig>>

        // A null or empty list calls neither onSuccess nor onError; only the first config is
        // passed on.
        if (response.data != null && response.data!!.isNotEmpty()) {
            callback.onSuccess(response.data!![0]) // Success response only if there is at least one item in array
        }
    } catch (e: Exception) {
        callback.onError(e)
    }
}
