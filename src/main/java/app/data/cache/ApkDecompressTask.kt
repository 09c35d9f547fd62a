/*
 * Unpacks a gzip-compressed downloaded APK in place on a background thread and hands the outcome
 * to the UI thread. The data is streamed into a sibling file with the .unpacked suffix, which then
 * takes over the original name.
 */
package app.data.cache

import com.tv.qsmart.screen.main.MainActivity
import java.io.File
import java.io.FileInputStream
import java.util.zip.GZIPInputStream

class ApkDecompressTask(
    val activity: MainActivity,
    val apkFile: File,
) : Runnable {

    override fun run() {
        var decompressed = false
        try {
            val outputFile = File(apkFile.parentFile, apkFile.name + ".unpacked")
            GZIPInputStream(FileInputStream(apkFile)).use { gzipIn ->
                java.io.FileOutputStream(outputFile).use { fileOut ->
                    val buffer = ByteArray(8192)
                    var len = gzipIn.read(buffer)
                    while (len >= 0) {
                        fileOut.write(buffer, 0, len)
                        len = gzipIn.read(buffer)
                    }
                }
            }
            // Success needs both the deletion of the compressed file and the rename. Any exception
            // earlier leaves decompressed false.
            decompressed = apkFile.delete() && outputFile.renameTo(apkFile)
        } catch (e: Exception) {
        }
        val valid = decompressed && MainActivity.Companion.isApkFile(apkFile)
        activity.runOnUiThread(UpdateResultRunnable(valid, activity, apkFile))
    }
}
