/*
 * Opens the system screen for allowing this app to install unknown apps, passing the package URI
 * so this app's page is shown. If starting that screen throws, the general security settings open
 * instead.
 */
package com.tv.qsmart.screen.main

import android.content.Intent
import android.net.Uri
import android.provider.Settings

internal class InstallPermissionAction(
    private val activity: MainActivity
) : () -> Unit {

    override fun invoke() {

        with(activity) {

            try {

                val intent =
                    Intent(
                        "android.settings.MANAGE_UNKNOWN_APP_SOURCES"
                    ).apply {

                        data =
                            Uri.parse(
                                "package:$packageName"
                            )
                    }

                startActivity(intent)

            } catch (ex: Exception) {

                // Any exception from the first start, such as no screen handling that action,
                // leads here.
                startActivity(
                    Intent(
                        Settings.ACTION_SECURITY_SETTINGS
                    )
                )
            }
        }
    }
}
