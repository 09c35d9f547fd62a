/*
 * Sends a single value to one action. A success turns the numeric result into a Long, an error
 * falls back to the current Unix time in seconds, and apply forwards a list and returns it
 * unchanged.
 */
package app.player

import app.mapping.Mapper
import com.tv.qsmart.network.ResponseCallback

class TimeCallback<T>(private val action: (T) -> Unit) : ResponseCallback<Any>, Mapper {

    override fun apply(input: Any): Any {
        val list = input as List<*>
        action(list as T)
        return list
    }

    override fun onError(error: Throwable) {
        // Dividing milliseconds by 1000 gives seconds, the same unit the success path passes on.
        val currentTime: Long =  System.currentTimeMillis() / 1000

        action(currentTime as T)
    }

    override fun onSuccess(data: Any) {
        val n = data as Number
        val phpTimestamp: Long = n.toLong()

        action(phpTimestamp as T)
    }
}
