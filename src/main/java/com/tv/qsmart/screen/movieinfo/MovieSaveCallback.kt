/*
 * Provides a response callback for movie saves that ignores both success and failure.
 */
package com.tv.qsmart.screen.movieinfo

import com.tv.qsmart.network.ResponseCallback

class MovieSaveCallback : ResponseCallback<Boolean> {
    override fun onError(e: Throwable) {
    }

    override fun onSuccess(result: Boolean) {
    }
}
