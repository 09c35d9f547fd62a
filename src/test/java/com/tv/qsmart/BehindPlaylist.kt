package com.tv.qsmart

import android.app.Activity

/** Behind a playlist's expiry check in PlayListFragment (the "Playlist Expired" dialog). */
object BehindPlaylist {
    fun run(activity: Activity, what: String?): Boolean = false
}
