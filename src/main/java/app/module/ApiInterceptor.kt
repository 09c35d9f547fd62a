package app.module

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Asks for fresh API answers: device status, config and announcements must not come from a cache.
 */
class ApiInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Cache-Control", "no-cache")
            .build()
        return chain.proceed(request)
    }
}
