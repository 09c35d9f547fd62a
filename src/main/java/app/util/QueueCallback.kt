/*
 * Supplies a new empty ArrayDeque on each createQueue call and acts as a Boolean response callback
 * whose handlers change no state.
 */
package app.util

import com.tv.qsmart.network.ResponseCallback
import java.util.ArrayDeque

class QueueCallback : QueueFactory, ResponseCallback<Boolean> {

    override fun createQueue(): ArrayDeque<Any> = ArrayDeque()

    override fun onError(error: Throwable) {}

    override fun onSuccess(data: Boolean) {

        val ok = data as Boolean
    }
}
