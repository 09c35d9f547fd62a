/*
 * Opens the system Wi-Fi settings, and if that activity cannot be started, falls back to the
 * general settings screen. A failure there too is ignored.
 */
package app.data.cache

import android.content.Intent
import android.provider.Settings
import android.view.View
import com.tv.qsmart.screen.main.MainActivity

class WifiSettingsClickListener(val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        try {
            activity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        } catch (e: Exception) {
            try {
                activity.startActivity(Intent(Settings.ACTION_SETTINGS))
            } catch (e2: Exception) {
            }
        }
    }
}
