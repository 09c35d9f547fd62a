/*
 * Runs on the UI thread with the unpack result. A valid file goes to installUpdate; otherwise its
 * head is logged, a toast reports corruption and the file is deleted.
 */
package app.data.cache

import android.widget.Toast
import com.tv.qsmart.screen.main.MainActivity
import java.io.File

class UpdateResultRunnable(
    val valid: Boolean,
    val activity: MainActivity,
    val apkFile: File,
) : Runnable {

    override fun run() {
        if (valid) {
            activity.installUpdate(apkFile)
            return
        }
        MainActivity.Companion.logApkHead(apkFile)
        Toast.makeText(activity, "Update failed: File corrupted.", Toast.LENGTH_LONG).show()
        apkFile.delete()
    }
}
