package settings

import com.tv.qsmart.model.DeviceInfoPayload
import com.tv.qsmart.model.ResponseStatus
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.screen.setting.SettingViewModel

/**
 * Posts the getDeviceInfo reply of the settings screen (its app key) into SettingViewModel.deviceInfo.
 */
class DeviceInfoCallback(private val viewModel: SettingViewModel) : ResponseCallback<ResponseStatus<DeviceInfoPayload>> {
    override fun onSuccess(response: ResponseStatus<DeviceInfoPayload>) {
        response.data?.let { viewModel.deviceInfo.postValue(ResponseState.Success(it)) }
    }

    override fun onError(e: Throwable) {
        viewModel.deviceInfo.postValue(ResponseState.Error(e))
    }
}
