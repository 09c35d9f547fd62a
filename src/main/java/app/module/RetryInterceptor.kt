/*
 * Sends each request down the chain and, when a request to the primary API host throws an
 * IOException or returns a 5xx status, sends it once more to the fallback host. Both host values
 * are read from Endpoints when the interceptor is built. A retry is only made when the request's
 * host equals the primary value, and the fallback's response or exception is returned as it is.
 */
package app.module

import com.tv.qsmart.util.Endpoints
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import java.io.IOException

class RetryInterceptor : Interceptor {
    private val primaryUrl: String
    private val fallbackUrl: String

    init {
        // Touch Endpoints before reading its hosts
        val initializedBaseUrl = Endpoints.apiBase

        // Compared against url.host below, so a retry only happens when this value equals the
        // request's bare host name.
        primaryUrl = Endpoints.apiHost.value
        fallbackUrl = Endpoints.apiFallbackHost.value
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val realChain = chain as RealInterceptorChain
        val originalRequest = realChain.request()

        return try {
            val response = chain.proceed(originalRequest)

            // For example, a 503 from the primary host is retried on the fallback. A 404, or any
            // reply from another host, is returned unchanged.
            if (!response.isSuccessful && response.code >= 500 &&
                originalRequest.url.host == primaryUrl
            ) {
                // The failed response is closed before the retry so that its body and connection
                // are released.
                response.close()
                retryRequest(realChain, originalRequest)
            } else {
                response
            }
        } catch (e: IOException) {
            if (originalRequest.url.host == primaryUrl) {
                retryRequest(realChain, originalRequest)
            } else {
                throw e
            }
        }
    }

    /**
     * Only the host is swapped, so scheme, port, path, query, headers and body carry over. The
     * retry goes on down the chain from here and does not pass through this interceptor again.
     */
    private fun retryRequest(chain: RealInterceptorChain, original: Request): Response {
        val newUrl = original.url.newBuilder()
            .host(fallbackUrl)
            .build()

        val newRequest = original.newBuilder()
            .url(newUrl)
            .build()

        return chain.proceed(newRequest)
    }
}
