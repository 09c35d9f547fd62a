/*
 * Decides, once the device MAC is known, whether a successful device-info response blocks the user
 * with a subscription dialog or starts the app with a playlist. The result is written into the
 * shared flag, and that flag also picks the branch. When it is true, a full-screen dialog that
 * cannot be cancelled shows the MAC, device key and message, and loading of the edit-playlists QR
 * starts on the IO dispatcher. When it is false, any such dialog is closed, a startup playlist is
 * chosen, and the code either opens the portal screen or marks the session connected.
 */
package com.tv.qsmart.screen.main

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import app.data.cache.ActivityDismissListener
import app.data.cache.MultiClickListener
import com.tv.qsmart.R
import com.tv.qsmart.model.DeviceInfoPayload
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.util.Endpoints
import com.tv.qsmart.databinding.SubscriptionDialogBinding
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DeviceInfoMacCallback(
    private val activity: MainActivity,
    private val response: ResponseState<DeviceInfoPayload>,
    private val flag: Ref.BooleanRef
) : (String) -> Unit {

    /**
     * Expects response to be a Success. The message starts as the server message plus the MAC, and
     * only the subscription-over case keeps it.
     */
    override fun invoke(mac: String) {
        var messageBody: String? = activity.sessionPlayList.messages.msg + "\n" + "Your Tv mac Address:" + mac
        val data = (response as ResponseState.Success).response
        val trialEnded = data.isSubscriptionOver

        // Branch order matters: an ended subscription blocks even when playlists exist, and
        // playlists let the user in even without hasUserSubscribe. Example: isSubscriptionOver
        // false with two playlists gives flag false; no playlists with hasUserSubscribe true gives
        // the activate text.
        if (trialEnded) {

            flag.element = true

        } else if (data.playList.isNotEmpty()) {

            flag.element = false

        } else if (data.hasUserSubscribe) {

            messageBody = activity.sessionPlayList.messages.activate
            flag.element = true

        } else {

            messageBody = activity.sessionPlayList.messages.trial
            flag.element = true

        }

        if (flag.element) {

            // Returns when a dialog is already showing, so repeated callbacks do not stack dialogs
            // or post a second countdown.
            if (activity.alertDialog?.isShowing == true) return

            val dialogBinding =
                SubscriptionDialogBinding.inflate(
                    LayoutInflater.from(activity)
                )

            // Only the displayed MAC is uppercased; the URL below keeps the original case.
            val systemMac = mac.uppercase()

            dialogBinding.mac.text = systemMac
            dialogBinding.tvSubtitle.text = messageBody

            // A non-empty appkey is also stored on the view model as macAddress; a null or empty
            // one is shown as "Unknown".
            val deviceKey = data.appkey
                ?.takeIf { it.isNotEmpty() }
                ?.also { activity.baseViewModel.macAddress = it }
                ?: "Unknown"

            dialogBinding.tvDeviceKey.text = deviceKey

            // Without a device key there is no edit-playlists link to load
            if (deviceKey != "Unknown") {
                val editPlaylistsUrl =
                    "${Endpoints.editPlaylistsUrl.value}?mac=$mac&appkey=$deviceKey"

                // The QR work runs off the main thread, so creating and showing the dialog below
                // does not wait for it.
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    activity.showEditPlaylistsQr(editPlaylistsUrl, dialogBinding)
                }
            }

            activity.alertDialog = AlertDialog.Builder(activity, R.style.DialogTheme)
                .setView(dialogBinding.root)
                .setCancelable(false)
                .create()

            activity.alertDialog?.show()
            // Called after show() so the dialog window fills the screen.
            activity.alertDialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // The runnable is kept on the activity so other code can reach it, then posted at
            // once.
            activity.splashDelayMs = 300
            val probeRunnable = CountdownRunnable(activity, dialogBinding)
            activity.internetProbeRunnable = probeRunnable
            activity.handler.post(probeRunnable)
            activity.alertDialog?.setOnDismissListener(ActivityDismissListener(activity))

            dialogBinding.refresh.setOnClickListener(
                MultiClickListener(activity, 0)
            )

        } else {
            activity.baseViewModel.fetchAnnouncements(mac)

            // Clearing the reference as well as dismissing lets the isShowing check pass the next
            // time a dialog is needed.
            if (activity.alertDialog?.isShowing == true) {
                activity.alertDialog?.dismiss()
                activity.alertDialog = null
            }
            val savedUrl = activity.baseViewModel.playListUrlPref
            // Index of the playlist whose url equals the saved one, or -1 when nothing is saved or
            // nothing matches. Example: a saved url equal to the third entry's url gives 2.
            val restoredIndex =
                if (savedUrl.isNullOrEmpty()) -1
                else data.playList.indexOfFirst { playList ->
                    playList.url == savedUrl
                }
            val startupIndex =
                if (restoredIndex >= 0) {
                    restoredIndex
                } else {

                    // No match: the five kept keys are read before the clear, every other
                    // preference is wiped, the five are written back, and startup falls back to
                    // index 0.
                    val preferences =
                        activity.baseViewModel.preferences

                    val savedPin =
                        preferences.getString("PIN", null)

                    val savedLivePlayer =
                        preferences.getString("live_player", null)

                    val savedVodPlayer =
                        preferences.getString("vod_player", null)

                    val savedExternalPlayer =
                        preferences.getString("EXTERNAL_PLAYER", null)

                    val savedPlaylistData =
                        preferences.getString("playlist_data", null)

// Clear preferences
                    preferences.edit().clear().apply()

// Restore only allowed values
                    preferences.edit().apply {

                        savedPin?.let { putString("PIN", it) }

                        savedLivePlayer?.let {
                            putString("live_player", it)
                        }

                        savedVodPlayer?.let {
                            putString("vod_player", it)
                        }

                        savedExternalPlayer?.let {
                            putString("EXTERNAL_PLAYER", it)
                        }

                        savedPlaylistData?.let {
                            putString("playlist_data", it)
                        }

                    }.apply()

// Start from first playlist
                    0

                }
            // The index is always valid: this branch runs only with a non-empty playList, and
            // restoredIndex is used only when it is 0 or more.
            activity.sessionPlayList.currentPlayList = data.playList[startupIndex]
            val selected = activity.sessionPlayList.currentPlayList

            // Portal playlist: navigate to the portal screen instead of loading the playlist.
            if (MainActivity.isPortalPlayList(selected)) {
                activity.showSplash()
                val portalPlayList = selected!!
                // Looked up on first need; if no NavHostFragment is found, the callback returns
                // without navigating, saving the url or posting connected.
                if (activity.navController == null) {
                    activity.navController = (activity.supportFragmentManager
                        .findFragmentById(R.id.nav_host_fragment) as? NavHostFragment)
                        ?.navController ?: return
                }
                // Copied onto the activity as well as into the navigation arguments.
                activity.portalUrl  = portalPlayList.url
                activity.portalUser = portalPlayList.userName
                activity.portalPass = portalPlayList.password
                activity.portalNick = portalPlayList.nick
                val portalArgs = Bundle().apply {
                    putString("portalUrl",  activity.portalUrl)
                    putString("portalUser", activity.portalUser)
                    putString("portalPass", activity.portalPass)
                    putString("portalNick", activity.portalNick)
                }
                activity.navController?.navigate(R.id.portalLive, portalArgs)
                // Returning here skips saving the url and posting connected.
                return
            }

            // Saving the url lets the next run restore this playlist through the match above.
            activity.baseViewModel.playListUrlPref =
                selected?.url
            activity.baseViewModel.connected.postValue(true)
        }

    }
}
