/*
 * Each callback interface resumes the same continuation with a different result. Retrofit gives
 * the body or an HttpException, OkHttp gives the body text, and the app callback gives a List, or
 * an empty list on error.
 */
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
) : ResponseCallback<Any?>, okhttp3.Callback, retrofit2.Callback<Any?> {

    override fun onResponse(call: retrofit2.Call<Any?>, response: retrofit2.Response<Any?>) {
        val raw = response.raw()
        // isSuccessful is true only for status codes 200 through 299, so a 404, for example, goes
        // to the HttpException branch.
        if (raw.isSuccessful) {
            val body = response.body()
            if (body == null) {
                // Throws instead of resuming when the request carries no Invocation tag.
                val invocation = call.request().tag(retrofit2.Invocation::class.java)
                    ?: throw KotlinNullPointerException()
                // The Invocation tag carries the reflected interface method, so the message names
                // the class and method that declared the call.
                val m = invocation.method()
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

    override fun onFailure(call: retrofit2.Call<Any?>, t: Throwable) {
        continuation.resumeWithException(t)
    }

    override fun onError(e: Throwable) {
        // An error resumes with an empty list, so callers get no items instead of an exception.
        if (continuation.isActive) continuation.resume(emptyList<Any?>())
    }

    override fun onFailure(call: okhttp3.Call, e: IOException) {
        // Nothing is resumed once the coroutine has been cancelled.
        if (!continuation.isCancelled) continuation.resumeWithException(e)
    }

    /**
     * string() reads the whole body into memory on the thread running this callback.
     */
    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        if (!continuation.isCancelled) {
            // A null body resumes with an empty string.
            continuation.resume(response.body?.string() ?: "")
        }
    }

    override fun onSuccess(response: Any?) {
        // Any response that is not a List throws ClassCastException here.
        val streams = response as List<*>
        if (continuation.isActive) continuation.resume(streams)
    }
}
