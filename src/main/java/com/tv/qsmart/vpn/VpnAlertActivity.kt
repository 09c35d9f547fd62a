/*
 * Shows a dialog explaining that the VPN was turned off after an unstable connection. Its one
 * button restarts the app at MainActivity in a fresh task and closes this activity.
 */
package com.tv.qsmart.vpn

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tv.qsmart.screen.main.MainActivity
import com.tv.qsmart.util.DialogHelper

class VpnAlertActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DialogHelper.showConfirmDialog(this,
            title = "VPN Connection Lost",
            message = "The VPN connection was unstable and has been disabled for your safety.",
            positiveText = "Restart App",
            onPositive = {
                val intent = Intent(this, MainActivity::class.java).apply {
                    // CLEAR_TASK with NEW_TASK drops every activity in the task, so MainActivity
                    // starts as the only screen.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(intent)
                finish()
            }
        )

    }
}
