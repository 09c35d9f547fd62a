package com.tv.qsmart.network

/**
 * What a LiveData holding a request's outcome carries: the response, the failure, or nothing yet.
 */
sealed class ResponseState<out T> {
    data class Success<out T>(val response: T) : ResponseState<T>()
    data class Error(val throwable: Throwable) : ResponseState<Nothing>()
    object Loading : ResponseState<Nothing>()
}
