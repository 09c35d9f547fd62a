/*
 * Supplies a new default OkHttpClient on every invocation.
 */
package com.tv.qsmart.screen.movieinfo

import okhttp3.OkHttpClient

internal object PortalMovieInfoHttp : Function0<OkHttpClient> {
    override fun invoke(): OkHttpClient {
        return OkHttpClient()
    }
}
