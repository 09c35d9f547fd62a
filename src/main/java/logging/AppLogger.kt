package logging

import android.util.Log

/**
 * The app's log: one tag, so the connection and VPN steps read as one story in logcat.
 */
object AppLogger {
    private const val TAG = "Qsmart"

    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun d(message: String) {
        Log.d(TAG, message)
    }

    /** Writes events to the app log; VpnDropWatcher reports drops through it. */
    val logWriter = object : LogWriter {
        override fun log(message: String) {
            Log.w(TAG, message)
        }
    }

    /** The writer under the name some callers use. */
    val logger: LogWriter get() = logWriter

    interface LogWriter {
        fun log(message: String)
    }
}
