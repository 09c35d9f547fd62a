package com.tv.qsmart.repository

import com.tv.qsmart.network.ResponseCallback
import java.util.Calendar

/**
 * Reports the current device time in seconds, taken from the calendar
 * */
public suspend fun NetworkService.getCurrentTime(callback: ResponseCallback<Long>) {
    try {
        // Integer division truncates to whole seconds, e.g. 1999 ms gives 1.
        val currentTimeMillis = Calendar.getInstance().getTimeInMillis() / 1000
        callback.onSuccess(currentTimeMillis)
    }
    catch (e: Exception) {
        callback.onError(e)
    }
}
