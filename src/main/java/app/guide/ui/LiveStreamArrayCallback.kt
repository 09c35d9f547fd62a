/*
 * Bridges Retrofit and the app's ResponseCallback to a coroutine continuation for live stream
 * results. The app path resumes with a List made from an Array<LiveStream>, or with an empty list
 * on error.
 */
package app.guide.ui

import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.network.ResponseCallback
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

internal class LiveStreamArrayCallback(
    private val continuation: CancellableContinuation<Any?>,
) : ResponseCallback<Any?>, retrofit2.Callback<Any?> {

    override fun onResponse(call: retrofit2.Call<Any?>, response: retrofit2.Response<Any?>) {
        // Resumes with the whole Response object rather than its body, without checking the status
        // code.
        continuation.resume(response)
    }

    override fun onFailure(call: retrofit2.Call<Any?>, t: Throwable) {
        continuation.resumeWithException(t)
    }

    override fun onError(e: Throwable) {
        if (continuation.isActive) {
            continuation.resume(emptyList<Any?>())
        }
    }

    override fun onSuccess(response: Any?) {
        // toList copies the array into a new List.
        val array = response as Array<LiveStream>
        if (continuation.isActive) {
            continuation.resume(array.toList())
        }
    }
}
