package com.tv.qsmart.screen.movieinfo

import okhttp3.OkHttpClient

/**
 * Supplies the instance behind MovieInfo's lazy `http` property.
 */
internal val HttpClientInitializer: () -> OkHttpClient = {
  OkHttpClient()
}
