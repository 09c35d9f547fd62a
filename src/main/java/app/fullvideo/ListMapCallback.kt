package app.fullvideo

import com.tv.qsmart.network.ResponseCallback

/**
 * Maps each list element through [transform]; as a response callback it passes the result,
 * or the current time in seconds on error, to [transform].
 */
class ListMapCallback(val transform: (Any?) -> Any?) : ResponseCallback<Long>, androidx.arch.core.util.Function<List<Any?>, List<Any?>> {
    override fun apply(responses: List<Any?>): List<Any?> {
        return responses.map { transform(it) }
    }

    override fun onSuccess(result: Long) {
        // The return value of transform is discarded here.
        transform(result)
    }

    override fun onError(throwable: Throwable) {
        // On error, transform still runs and receives the current epoch seconds in place of a
        // result.
        transform(System.currentTimeMillis() / 1000)
    }
}
