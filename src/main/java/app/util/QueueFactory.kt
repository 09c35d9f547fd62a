package app.util

import java.util.ArrayDeque

/** Makes the empty work queue a caller fills. */
interface QueueFactory {
    fun createQueue(): ArrayDeque<Any>
}
