package app.guide.ui

import com.tv.qsmart.model.EpgListing
import com.tv.qsmart.network.ResponseCallback
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import retrofit2.HttpException

internal class EpgListingCallback(
    private val continuation: CancellableContinuation<Any?>,
) : ResponseCallback, v9.d_2 {

    override fun a(call: v9.b_2, response: v9.r_2) {
        if (response.a.d()) {
            // A null response.b is resumed as null here rather than failing.
            continuation.resume(response.b)
        } else {
            continuation.resumeWithException(HttpException(response))
        }
    }

    override fun b(call: v9.b_2, t: Throwable) {
        continuation.resumeWithException(t)
    }

    override fun onError(e: Throwable) {
        // Errors resume with null, so callers must read null as no listing.
        if (continuation.isActive) continuation.resume(null)
    }

    override fun onSuccess(response: Any?) {
        // A non-EpgListing response throws ClassCastException before the active check.
        val listing = response as EpgListing
        if (continuation.isActive) continuation.resume(listing)
    }
}
