package app.guide.ui

import com.tv.qsmart.network.ResponseCallback
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import retrofit2.HttpException

// Bridges the app's, the HTTP client's and the REST client's callbacks to a coroutine continuation.

internal class ListResponseCallback(
    private val continuation: CancellableContinuation<Any?>,
) : ResponseCallback, h9.e, v9.d_2 {

    override fun a(call: v9.b_2, response: v9.r_2) {
        val raw = response.a
        // When raw.d() is false, the response is wrapped in HttpException below.
        if (raw.d()) {
            val body = response.b
            if (body == null) {
                // Throws instead of resuming when no v9.i_2 entry exists under its class key.
                val invocation = v9.i_2::class.java.cast(call.b().f[v9.i_2::class.java])
                    ?: throw KotlinNullPointerException()
                val m = invocation.a
                continuation.resumeWithException(
                    KotlinNullPointerException(
                        "Response from " +
                            m.declaringClass.name + "." + m.name + " was null but response body type was declared as non-null"
                    )
                )
            } else {
                continuation.resume(body)
            }
        } else {
            continuation.resumeWithException(HttpException(response))
        }
    }

    override fun b(call: v9.b_2, t: Throwable) {
        continuation.resumeWithException(t)
    }

    override fun onError(e: Throwable) {
        // Errors resume with an empty list rather than failing; isActive prevents resuming a
        // finished or cancelled continuation.
        if (continuation.isActive) continuation.resume(emptyList<Any?>())
    }

    override fun onFailure(call: h9.d_2, e: IOException) {
        // Checks only for cancellation, unlike the isActive checks in onError and onSuccess.
        if (!continuation.isCancelled) continuation.resumeWithException(e)
    }

    override fun onResponse(call: h9.d_2, response: h9.x_2) {
        if (!continuation.isCancelled) {
            // A null response.o resumes with an empty string.
            continuation.resume(response.o?.g() ?: "")
        }
    }

    override fun onSuccess(response: Any?) {
        // A non-List response throws ClassCastException before the isActive check.
        val streams = response as List<*>
        if (continuation.isActive) continuation.resume(streams)
    }
}
