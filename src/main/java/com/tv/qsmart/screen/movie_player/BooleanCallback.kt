/*
 * Response callback that casts a successful result to Boolean and ignores errors.
 */
package com.tv.qsmart.screen.movie_player

import com.tv.qsmart.network.ResponseCallback

class BooleanCallback: ResponseCallback<Any?> {
    override fun onSuccess(data: Any?) {
        val isSuccess = data as Boolean
    }

    override fun onError(e: Throwable) {
    }

}
