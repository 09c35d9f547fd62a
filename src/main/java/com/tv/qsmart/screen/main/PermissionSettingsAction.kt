/*
 * Opens the system app-details settings page for this package. Unlike the install-permission
 * action, it has no fallback if the start fails.
 */
package com.tv.qsmart.screen.main

import android.content.Intent
import android.net.Uri
import android.provider.Settings

internal class PermissionSettingsAction(
    private val activity: MainActivity
) : () -> Unit {

    override fun invoke() {

        activity.startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            ).apply {

                data =
                    Uri.parse(
                        "package:${activity.packageName}"
                    )
            }
        )
    }
}
