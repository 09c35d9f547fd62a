/*
 * Opens a full-screen blurred dialog showing a playlist's account details. Subscription fields
 * come from the playlist, or from the view model's last successful PlayerInfo when the usernames
 * match. If status is still unknown, a StatusObserver bound to the dialog's text views watches
 * playerInfoState while a fetch starts, through loadPortalInfo on the IO dispatcher for portal
 * playlists or getPlaylistInfo otherwise.
 */
package com.tv.qsmart.screen.playlist

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.tv.qsmart.R
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.PlayerInfo
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.repository.NetworkService
import com.tv.qsmart.util.ApiEndpoint
import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.player.DialogDismissListener
import callbacks.DismissListener
import callbacks.StatusObserver

class InfoItemHandler(private val fragment: PlayListFragment) : (PlayList) -> Unit {
    override fun invoke(infoItem: PlayList) {
        val state = fragment.playListViewModel.playerInfoState.value
        // Cached info is read only when the last player info request succeeded; any other state
        // gives null.
        val cachedInfo = if (state is ResponseState.Success<*>) state.response as PlayerInfo? else null

        // A full-screen theme with a transparent window background lets the blur view show the
        // activity behind it.
        val infoDialog = Dialog(fragment.requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        infoDialog.setContentView(R.layout.dialog_account_info)
        infoDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val blurView = infoDialog.findViewById<BlurView>(R.id.blurView)
        val rootView = fragment.requireActivity().window.decorView
        val windowBackground = rootView.findViewById<ViewGroup>(android.R.id.content)
        val background = rootView.background
        // Blurs the activity's content view at radius 20, clearing each frame with the decor
        // view's background.
        blurView.setupWith(windowBackground, RenderScriptBlur(fragment.requireContext()))
            .setFrameClearDrawable(background)
            .setBlurRadius(20f)

        val urlInfoTv = infoDialog.findViewById<TextView>(R.id.tv_info_url)
        val usernameTv = infoDialog.findViewById<TextView>(R.id.tv_info_username)
        val passwordTv = infoDialog.findViewById<TextView>(R.id.tv_info_password)
        val typeTv = infoDialog.findViewById<TextView>(R.id.tv_info_type)
        val expiryTv = infoDialog.findViewById<TextView>(R.id.tv_info_expiry)
        val daysLeftTv = infoDialog.findViewById<TextView>(R.id.tv_info_days_left)
        val vodCountTv = infoDialog.findViewById<TextView>(R.id.tv_info_vod_count)
        val seriesTv = infoDialog.findViewById<TextView>(R.id.tv_info_series_count)
        val closeButton = infoDialog.findViewById<Button>(R.id.btn_close_dialog)

        urlInfoTv.text = "URL: ${infoItem.url}"
        usernameTv.text = "Username: ${infoItem.userName}"
        // Every character matches the regex, so the password shows as stars of equal length, e.g.
        // "abc" becomes "***".
        passwordTv.text = "Password: ${infoItem.password.replace(".".toRegex(), "*")}"
        typeTv.text = "Type: ${(infoItem.type ?: "XTREAM").uppercase()}"

        var currentStatus = infoItem.status
        var currentExp = infoItem.exp_date
        var currentActive = infoItem.active_cons
        var currentMax = infoItem.max_connections

        // The fallback applies only if the playlist has no status and the cached account has the
        // same username, or the playlist username is empty.
        if (currentStatus.isNullOrEmpty() && cachedInfo != null) {
            if (cachedInfo.userInfo.username == infoItem.userName || infoItem.userName.isEmpty()) {
                currentStatus = cachedInfo.userInfo.status
                currentExp = cachedInfo.userInfo.exp_date
                currentActive = cachedInfo.userInfo.active_cons
                currentMax = cachedInfo.userInfo.max_connections
            }
        }

        PlayListFragment.bindSubscriptionInfo(vodCountTv, expiryTv, daysLeftTv, seriesTv, currentStatus, currentExp, currentActive, currentMax)

        if (currentStatus.isNullOrEmpty()) {
            // The observer fills these same text views when playerInfoState changes; it is tied to
            // viewLifecycleOwner and handed to the dismiss listener.
            val observer = StatusObserver(fragment, infoItem, vodCountTv, expiryTv, daysLeftTv, seriesTv)
            fragment.playListViewModel.playerInfoState.observe(fragment.viewLifecycleOwner, observer)
            infoDialog.setOnDismissListener(DismissListener(fragment, observer))

            if (fragment.isPortalPlaylist(infoItem)) {
                fragment.lifecycleScope.launch(Dispatchers.IO) {
                    val start = infoItem.url.indexOf("://").let { if (it < 0) 0 else it + 3 }
                    val cut = infoItem.url.indexOf("/c", start)
                    fragment.loadPortalInfo(if (cut < 0) infoItem.url else infoItem.url.substring(0, cut), infoItem)
                }
            } else {
                val viewModel = fragment.playListViewModel
                // Other playlists are queried through the player API URL built from the playlist;
                // the cast expects the repository to be a NetworkService.
                val url = ApiEndpoint.playerApiUrl(infoItem)
                (viewModel.repository as NetworkService).getPlaylistInfo(url, PlayerInfoCallback(viewModel))
            }
        }

        closeButton.setOnClickListener(DialogDismissListener(infoDialog, 0))
        infoDialog.show()
    }
}
