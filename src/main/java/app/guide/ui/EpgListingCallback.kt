/*
 * Resumes a suspended coroutine from either a Retrofit callback or the app's ResponseCallback.
 * Retrofit resumes with the body for status codes 200 to 299, and with an HttpException for any
 * other status.
 */
package app.guide.ui

import com.tv.qsmart.model.EpgListing
import com.tv.qsmart.network.ResponseCallback
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import retrofit2.HttpException

internal class EpgListingCallback(
    private val continuation: CancellableContinuation<Any?>,
) : ResponseCallback<Any?>, retrofit2.Callback<Any?> {

    override fun onResponse(call: retrofit2.Call<Any?>, response: retrofit2.Response<Any?>) {
        if (response.raw().isSuccessful) {
            continuation.resume(response.body())
        } else {
            continuation.resumeWithException(HttpException(response))
        }
    }

    override fun onFailure(call: retrofit2.Call<Any?>, t: Throwable) {
        continuation.resumeWithException(t)
    }

    override fun onError(e: Throwable) {
        // An error resumes with null rather than an exception. The isActive check skips resuming
        // once the continuation is cancelled or already completed.
        if (continuation.isActive) continuation.resume(null)
    }

    override fun onSuccess(response: Any?) {
        // A response that is not an EpgListing throws ClassCastException here.
        val listing = response as EpgListing
        if (continuation.isActive) continuation.resume(listing)
    }
}
