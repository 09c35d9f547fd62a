package com.tv.qsmart.screen.seriesinfo

import okhttp3.OkHttpClient

/**
 * Creates a new OkHttpClient instance on every call rather than sharing one.
 */
private object HttpClientFactory : () -> OkHttpClient {
    override fun invoke(): OkHttpClient = OkHttpClient()
}
