/*
 * Holds a device's session state for the screens: it registers the device and fetches config and
 * announcements through NetworkService, posting each callback result to LiveData as a
 * ResponseState. Registration keeps the MAC address from its reply and remembers the request so
 * refreshStatus can send it again. Credits is a single Int LiveData bounded by quota, which
 * several alias properties expose. Preference-backed fields keep the VPN flag and the playlist URL
 * across restarts.
 */
package com.tv.qsmart.viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ui.stringPreference
import com.tv.qsmart.model.Announcement
import com.tv.qsmart.model.DeviceConfig
import com.tv.qsmart.model.DeviceInfo
import com.tv.qsmart.model.DeviceInfoPayload
import com.tv.qsmart.model.ResponseStatus
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.repository.NetworkService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class BaseViewModel @Inject constructor(private val networkService: NetworkService, val preferences: SharedPreferences) : ViewModel() {

    /**
     * Stored as the text "true" or "false", not a Boolean; VpnDropWatcher reads the same
     * "VPN_ENABLED" key and alerts only when it equals "true".
     */
    private var vpnEnabled by preferences.stringPreference("VPN_ENABLED", "false")

    /**
     * Shares the "PLAY_LIST_URL" key with playListUrlPref, so a write through either one is seen
     * by the other.
     */
    var playListUrl by preferences.stringPreference("PLAY_LIST_URL", "")


    /**
     * Start time of the last announcements request that was actually sent; starting at 0 lets the
     * first call always pass the 10-second throttle.
     */
    private var lastFetchTime: Long = 0

    /**
     * Filled only by a successful registration whose reply carries a payload; it stays null until
     * then.
     */
    var macAddress: String? = null

    
    /**
     * Upper bound for addCredits; credits starts at this value, so with quota 1 the balance can
     * only be 0 or 1.
     */
    var quota = 1
    val credits = MutableLiveData(quota)

    /**
     * Other names the screens use for credits, the one menu/focus index they post to and observe.
     */
    val playerState: MutableLiveData<Int> get() = credits
    val state: MutableLiveData<Int> get() = credits
    val portalStatus: MutableLiveData<Int> get() = credits
    val menuPosition: MutableLiveData<Int> get() = credits
    val focusTarget: MutableLiveData<Int> get() = credits
    val currentPage: MutableLiveData<Int> get() = credits
    private val _deviceInfoState = MutableLiveData<ResponseState<DeviceInfoPayload>>()
    private val _deviceConfigState = MutableLiveData<ResponseState<DeviceConfig>>()
    private val _announcementsState = MutableLiveData<ResponseState<List<Announcement>>>()
    private val _connected = MutableLiveData<Boolean>()

    val deviceInfoState: LiveData<ResponseState<DeviceInfoPayload>> get() = _deviceInfoState
    val deviceConfigState: LiveData<ResponseState<DeviceConfig>> get() = _deviceConfigState
    val announcementsState: LiveData<ResponseState<List<Announcement>>> get() = _announcementsState
    val connected: MutableLiveData<Boolean> get() = _connected

    /**
     * The playlist URL remembered for the next start; null or empty when none is saved.
     */
    var playListUrlPref: String?
        get() = preferences.getString("PLAY_LIST_URL", "")
        set(value) = preferences.edit().putString("PLAY_LIST_URL", value).apply()

    /**
     * The last registration sent, so the status can be refreshed with the same device info.
     */
    private var lastDeviceInfo: DeviceInfo? = null
    
    /**
     * Remembers the request before sending it, so refreshStatus can replay it even if this call
     * fails.
     */
    fun registerDevice(deviceInfo: DeviceInfo) {
        lastDeviceInfo = deviceInfo
        val callback = object : ResponseCallback<ResponseStatus<DeviceInfoPayload>> {
            override fun onSuccess(response: ResponseStatus<DeviceInfoPayload>) {
                val payload = response.data
                // A success with null data posts nothing, so observers keep the previous state and
                // macAddress is left unchanged.
                payload?.let {
                    macAddress = payload.mac
                    _deviceInfoState.postValue(ResponseState.Success(it))
                }
            }

            override fun onError(e: Throwable) {
                _deviceInfoState.postValue(ResponseState.Error(e))
            }
        }
        networkService.getDeviceInfo(deviceInfo, callback)
    }
    
    
    fun fetchAnnouncements(macAddress: String) {
        val currentTime = System.currentTimeMillis()
        // For example, if a fetch ran at 20,000 ms, a call at 25,000 ms is dropped without posting
        // anything, while a call at 30,000 ms goes out. The time is stored before the reply
        // arrives, so a failed request still blocks retries for 10 seconds.
        if ((currentTime - lastFetchTime) >= 10_000) { // 10 seconds
            lastFetchTime = currentTime
            val callback = object : ResponseCallback<ResponseStatus<List<Announcement>>> {
                override fun onSuccess(response: ResponseStatus<List<Announcement>>) {
                    val payload = response.data
                    payload?.let {
                        _announcementsState.postValue(ResponseState.Success(it))
                    }
                }

                override fun onError(e: Throwable) {
                    _announcementsState.postValue(ResponseState.Error(e))
                }
            }
            networkService.getAnnouncements(macAddress, callback)
        }
    }

    /**
     * Uses setValue, so it must run on the main thread. With credits 1, consuming 1 leaves 0;
     * consuming 2 leaves the balance unchanged and calls onInsufficient(true). A null credits
     * value does nothing and does not call onInsufficient.
     */
    fun consumeCredits(totalTimeInMinutes: Int, onInsufficient: (Boolean) -> Unit) {
        credits.value?.let {
            if (it - totalTimeInMinutes >= 0) {
                credits.value = it - totalTimeInMinutes
            } else {
                onInsufficient(true)
            }
        }
    }

    /**
     * The whole amount is refused rather than clamped. With quota 1 and credits 0, adding 1 gives
     * 1, while adding 2 would reach 2, which is above quota, so credits stays 0.
     */
    fun addCredits(totalTimeInMinutes: Int) {
        credits.value?.let {
            if (quota >= it + totalTimeInMinutes) {
                credits.value = it + totalTimeInMinutes
            }
        }
    }
    
    /**
     * The reply is the DeviceConfig itself, not wrapped in a ResponseStatus, so every successful
     * reply is posted.
     */
    fun fetchDeviceConfig() {

        val callback = object : ResponseCallback<DeviceConfig> {
            override fun onSuccess(response: DeviceConfig) {
                _deviceConfigState.postValue(ResponseState.Success(response))
            }

            override fun onError(e: Throwable) {
                _deviceConfigState.postValue(ResponseState.Error(e))
            }
        }
        networkService.getConfig(callback)
    }

    /**
     * Sends the last registration again; the answer reaches deviceInfoState like the first one.
     */
    fun refreshStatus() {
        // Does nothing until registerDevice has been called once.
        lastDeviceInfo?.let { registerDevice(it) }
    }

    /** The subscription dialog's refresh button. */
    fun onActionClick() {
        refreshStatus()
    }

    /** Loads what the main screen needs once navigation is set up: the device config texts. */
    fun loadData() {
        fetchDeviceConfig()
    }

    /**
     * Gives this method a JVM name other than setVpnEnabled, which is the name the vpnEnabled
     * property's own setter would use.
     */
    @JvmName("updateVpnEnabled")
    fun setVpnEnabled(status: String) {
        vpnEnabled = status
    }

}
