/*
 * Stores the MAC on the activity before the callback runs, so the callback can read it.
 */
package com.tv.qsmart.screen.main

fun setMacAddress(activity: MainActivity, mac: String, callback: (String) -> Unit) {
    activity.macAddress = mac
    callback(mac)
}
