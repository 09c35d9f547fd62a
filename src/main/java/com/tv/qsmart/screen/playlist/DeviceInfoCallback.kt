package com.tv.qsmart.screen.playlist

import com.tv.qsmart.model.DeviceInfoPayload
import com.tv.qsmart.model.ResponseStatus
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.network.ResponseState

/**
 * Posts the getDeviceInfo reply of the playlist picker into its view model. A success with null
 * data posts nothing, as BaseViewModel.registerDevice does.
 */
class DeviceInfoCallback(private val viewModel: PlayListViewModel) : ResponseCallback<ResponseStatus<DeviceInfoPayload>> {
    override fun onSuccess(response: ResponseStatus<DeviceInfoPayload>) {
        response.data?.let { viewModel.deviceInfoState.postValue(ResponseState.Success(it)) }
    }

    override fun onError(e: Throwable) {
        viewModel.deviceInfoState.postValue(ResponseState.Error(e))
    }
}
