package com.tv.qsmart.network

/**
 * Contravariant, so a ResponseCallback<Any?> that casts the payload itself serves any caller.
 */
interface ResponseCallback<in T> {
    fun onSuccess(response: T)
    fun onError(e: Throwable)
}
