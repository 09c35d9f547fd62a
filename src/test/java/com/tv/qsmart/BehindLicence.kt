package com.tv.qsmart

import android.app.Activity
import android.os.Bundle
import com.tv.qsmart.screen.main.MainActivity

/**
 * Behind the device licence gate in MainActivity (the activation dialog). The refused getDeviceInfo
 * answer still carries the device's playlists, which MainActivity already holds in
 * sessionPlayList.playLists; this hands them on and runs what DeviceInfoMacCallback's passing branch
 * (playlists present, subscription not over) runs.
 */
object BehindLicence {
    fun run(activity: Activity, what: String?): Boolean {
        if (activity !is MainActivity || activity.alertDialog?.isShowing != true) return false
        val playLists = activity.sessionPlayList.playLists.orEmpty()
        if (playLists.isEmpty()) {
            println("behind: licence gate - the refused answer holds no playlists; nothing to hand on")
            return true
        }
        activity.baseViewModel.fetchAnnouncements(activity.macAddress)
        activity.alertDialog?.dismiss()
        activity.alertDialog = null
        val saved = activity.baseViewModel.playListUrlPref
        val index = playLists.indexOfFirst { !saved.isNullOrEmpty() && it.url == saved }
        if (index < 0) {   // no saved playlist: the branch keeps only these preferences
            val prefs = activity.baseViewModel.preferences
            val kept = listOf("PIN", "live_player", "vod_player", "EXTERNAL_PLAYER", "playlist_data").associateWith { prefs.getString(it, null) }
            prefs.edit().clear().apply()
            prefs.edit().apply { kept.forEach { (k, v) -> v?.let { putString(k, it) } } }.apply()
        }
        val selected = playLists[index.coerceAtLeast(0)]
        activity.sessionPlayList.currentPlayList = selected
        println("behind: licence gate - ${playLists.size} playlists of the refused answer handed on, current ${selected.nick}")
        if (MainActivity.isPortalPlayList(selected)) {
            activity.showSplash()
            activity.portalUrl = selected.url
            activity.portalUser = selected.userName
            activity.portalPass = selected.password
            activity.portalNick = selected.nick
            activity.navController.navigate(R.id.portalLive, Bundle().apply {
                putString("portalUrl", selected.url)
                putString("portalUser", selected.userName)
                putString("portalPass", selected.password)
                putString("portalNick", selected.nick)
            })
        } else {
            activity.baseViewModel.playListUrlPref = selected.url
            activity.baseViewModel.connected.postValue(true)
        }
        return true
    }
}
