package com.tv.qsmart

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.screen.playlist.PlayListFragment

/**
 * Behind a playlist's expiry check in PlayListFragment (the "Playlist Expired" dialog). The passing
 * branch of onSubscriptionChecked shows no dialog and runs openPlaylist with the playlist the check
 * was made for, filled with what the panel or portal did send; this does the same: Close, then
 * openPlaylist(pendingPlayList).
 */
object BehindPlaylist {
    fun run(activity: Activity, what: String?): Boolean {
        val host = (activity as? FragmentActivity)?.supportFragmentManager
            ?.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment ?: return false
        val picker = host.childFragmentManager.primaryNavigationFragment as? PlayListFragment ?: return false
        val dialog = PlayListFragment::class.java.getDeclaredField("expiredDialog")
            .apply { isAccessible = true }.get(picker) as Dialog?
        if (dialog?.isShowing != true) return false
        val playList = picker.pendingPlayList ?: return false
        dialog.findViewById<Button>(R.id.btnClose).performClick()
        println("behind: expiry check of \"${playList.nick}\" passed (exp_date ${playList.exp_date}, status ${playList.status})")
        open(picker, playList)
        return true
    }

    /** The passing branch's statement: openPlaylist(playList). */
    fun open(picker: PlayListFragment, playList: PlayList) {
        PlayListFragment::class.java.getDeclaredMethod("openPlaylist", PlayList::class.java)
            .apply { isAccessible = true }.invoke(picker, playList)
    }
}
