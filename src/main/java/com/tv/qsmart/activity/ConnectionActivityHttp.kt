/*
 * Holds one OkHttp client for this file, built lazily on first read.
 */
package com.tv.qsmart.activity

import okhttp3.OkHttpClient as HttpClient

private val http by lazy { HttpClient() }
