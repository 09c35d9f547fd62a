package com.tv.qsmart

import android.app.Activity
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.tv.qsmart.screen.live.Live
import com.tv.qsmart.util.ApiEndpoint

/**
 * Behind Live's own expiry check (checkPlaylistExpiry -> showExpiredDialog, "Playlist Expired" with
 * "Back to Profiles"). When the check passes, the `connected` observer goes on to load the current
 * playlist's categories and streams from the panel; this shows no dialog and runs those two
 * statements for the playlist the check was made for.
 */
object BehindLive {
    fun run(activity: Activity, what: String?): Boolean {
        val host = (activity as? FragmentActivity)?.supportFragmentManager
            ?.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment ?: return false
        val live = host.childFragmentManager.primaryNavigationFragment as? Live ?: return false
        val dialog = live.dialog
        if (dialog?.isShowing != true || dialog.findViewById<TextView>(R.id.tvTitle)?.text?.toString() != "Playlist Expired") return false
        val pl = live.sessionPlayList.current ?: return false
        dialog.dismiss()
        live.dialog = null
        println("behind: Live's expiry check of \"${pl.nick}\" passed (exp_date ${pl.exp_date})")
        live.getLiveViewModel().getLiveCategory(pl.url, pl.id, ApiEndpoint.liveCategoriesUrl(pl))
        live.getLiveViewModel().getAllLiveStreamsSilently(pl.url, ApiEndpoint.liveStreamsUrl(pl))
        return true
    }
}
