/*
 * OkHttp callback for an update check. It parses the JSON reply on OkHttp's worker thread and,
 * when a newer build is offered, posts an UpdateDialogShower to the UI thread. Network failures,
 * empty bodies and malformed JSON all end silently with no dialog.
 */
package app.data.cache

import com.tv.qsmart.screen.main.MainActivity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import java.io.IOException

class UpdateCheckCallback(
    val activity: MainActivity,
) : Callback {
    val currentVersionCode: Int = 18

    override fun onFailure(call: Call, e: IOException) {
    }

    override fun onResponse(call: Call, response: Response) {
        val responseBody: ResponseBody? = response.body
        val body: String? = responseBody?.string()
        if (body == null) return
        try {
            val json = JSONObject(body)
            if (json.optBoolean("update_available", false)) {
                // version_code and apk_url are required. If either is missing, getInt or getString
                // throws and the catch drops the reply.
                val versionCode: Int = json.getInt("version_code")
                val apkUrl: String = json.getString("apk_url")
                val releaseNotes = json.optString("release_notes", "Bug fixes and improvements.")
                val isMandatory: Boolean = json.optBoolean("is_mandatory", false)
                // The offer is compared with the built-in code 18: version 19 shows the dialog,
                // while 18 or lower does not.
                if (versionCode > currentVersionCode) {
                    activity.runOnUiThread(
                        UpdateDialogShower(
                            activity,
                            apkUrl,
                            releaseNotes,
                            isMandatory
                        )
                    )
                }
            }
        } catch (e: Exception) {
        }
    }
}
