package com.tv.qsmart

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.widget.TextView
import com.tv.qsmart.activity.ConnectionActivity
import com.tv.qsmart.screen.main.StartActivity
import com.tv.qsmart.screen.vpn.VpnSwitchActivity
import com.tv.qsmart.viewmodel.BaseViewModel
import com.tv.qsmart.vpn.VpnDecision
import com.tv.qsmart.vpn.VpnGate
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/**
 * Behind the two VPN subscription checks ("VPN Subscription Over"), both made on the refused
 * getDeviceInfo answer's vpn.subscription.
 * - StartActivity (VPN on): the passing branch of handleSubscriptionStatus leaves VPN_ENABLED as it
 *   was ("true"; the refusing branch wrote "false") and opens ConnectionActivity on a fresh task.
 * - VpnSwitchActivity.toggleVpn (turning it on): the passing branch stores VPN_ENABLED "true" and
 *   hands VpnDecision.Protected to VpnGate, whose goConnect restarts the app at StartActivity.
 */
object BehindVpn {
    fun run(activity: Activity, what: String?): Boolean = when (activity) {
        is StartActivity -> atStart(activity)
        is VpnSwitchActivity -> atSwitch(activity)
        else -> false
    }

    private fun atStart(activity: StartActivity): Boolean {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        if (dialog?.isShowing != true || shadowOf(dialog).title?.toString() != activity.getString(R.string.vpn_subscription_over_title)) return false
        dialog.setOnCancelListener(null)
        dialog.dismiss()
        (StartActivity::class.java.getDeclaredMethod("getViewModel").apply { isAccessible = true }.invoke(activity) as BaseViewModel).setVpnEnabled("true")
        println("behind: VPN subscription check at start passed")
        activity.startActivity(Intent(activity, ConnectionActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.overridePendingTransition(0, 0)
        activity.finish()
        return true
    }

    private fun atSwitch(activity: VpnSwitchActivity): Boolean {
        val dialog: Dialog = ShadowDialog.getLatestDialog() ?: return false
        if (!dialog.isShowing || dialog.findViewById<TextView>(R.id.tvTitle)?.text?.toString() != activity.getString(R.string.vpn_subscription_over_title)) return false
        dialog.dismiss()
        println("behind: VPN subscription check in the VPN switch passed")
        activity.viewModel.setVpnEnabled("true")
        VpnGate.handleVpnDecision(activity, VpnDecision.Protected) {
            activity.startActivity(Intent(activity, StartActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            })
            activity.overridePendingTransition(0, 0)
            activity.finish()
        }
        return true
    }
}
