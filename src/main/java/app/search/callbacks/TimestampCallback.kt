/*
 * Passes the server timestamp to callback, or on error the device clock in whole seconds
 * (milliseconds / 1000), so callback runs on either outcome.
 */
package app.search.callbacks

import com.tv.qsmart.network.ResponseCallback

class TimestampCallback(private val callback: (Long) -> Unit) : ResponseCallback<Long> {
    override fun onError(throwable: Throwable) {
        val fallback = System.currentTimeMillis() / 1000
        callback(fallback)
    }

    override fun onSuccess(data: Long) {
        val timestamp = (data as Number).toLong()
        callback(timestamp)
    }
}
