/*
 * Acts on a VpnDecision for an activity. Allow runs goConnect, Block restarts the app at
 * MainActivity and closes the activity, and Prompt shows a dialog whose buttons both lead to
 * Block.
 */
package com.tv.qsmart.vpn

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.tv.qsmart.R
import com.tv.qsmart.screen.main.MainActivity
import com.tv.qsmart.util.DialogHelper

object VpnGate {

    fun handleVpnDecision(
        activity: FragmentActivity,
        decision: VpnDecision,
        goConnect: () -> Unit
    ) {
        when (decision) {

            is VpnDecision.Allow -> {
                // goConnect is called only for Allow.
                goConnect()
            }

            is VpnDecision.Block -> {
                // Starts MainActivity as the only activity in a new task, with no transition
                // animation, then closes the current activity.
                activity.startActivity(
                    Intent(activity, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                activity.overridePendingTransition(0, 0)
                activity.finish()
            }

            is VpnDecision.Prompt -> {
                // Both callbacks run the Block branch, so on either button the dialog ends in the
                // same restart as Block.
                DialogHelper.showConfirmDialog(
                    activity,
                    title = activity.getString(decision.titleRes),
                    message = activity.getString(decision.msgRes),
                    iconRes = R.drawable.ic_lock,
                    positiveText = activity.getString(R.string.okay),
                    negativeText = "",
                    cancelable = true,
                    onPositive = {
                        handleVpnDecision(activity, VpnDecision.Block, goConnect)
                    },
                    onNegative = {
                        handleVpnDecision(activity, VpnDecision.Block, goConnect)
                    }
                )
            }
        }
    }
}
