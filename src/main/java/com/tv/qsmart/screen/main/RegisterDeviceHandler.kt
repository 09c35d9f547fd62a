/*
 * Registers the device once its MAC is known. The app key comes from ApiEndpoint.generateAppKey on
 * that MAC, and the device type and app version are fixed strings.
 */
package com.tv.qsmart.screen.main

import com.tv.qsmart.model.DeviceInfo
import com.tv.qsmart.util.ApiEndpoint

internal class RegisterDeviceHandler(
    private val activity: MainActivity
) : (String) -> Unit {

    override fun invoke(mac: String) {

        val appkey = ApiEndpoint.generateAppKey(mac)

        val deviceInfo =
            DeviceInfo(
                mac = mac,
                appkey = appkey,
                deviceType = "Android",
                appVersion = "1.1.8"
            )

        activity.baseViewModel.registerDevice(deviceInfo)
    }
}
