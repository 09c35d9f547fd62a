/*
 * Three singleton error kinds for API calls, exhaustively matchable in when.
 */
package com.tv.qsmart.network

sealed class ApiException : Exception() {
    object NoInterNetException : ApiException()
    object HttpException : ApiException()
    object UnknownException : ApiException()
}
