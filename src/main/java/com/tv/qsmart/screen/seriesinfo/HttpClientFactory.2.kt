/*
 * Each call of this lambda builds a new OkHttpClient with default settings.
 */
package com.tv.qsmart.screen.seriesinfo

import okhttp3.OkHttpClient

val httpClientFactory = { OkHttpClient() }
