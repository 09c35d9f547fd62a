package app.module

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Marks every request of the API client as expecting JSON, the only body the API answers with.
 */
class ClientInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Accept", "application/json")
            .build()
        return chain.proceed(request)
    }
}
