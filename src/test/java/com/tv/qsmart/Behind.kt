package com.tv.qsmart

import android.app.Activity

/**
 * The run's `behind` step (GUIDE "Checks"): test-side code that hands on what a passed check would
 * have handed on, from the data the server did send, and opens what the passing branch opens. The
 * product's code, settings and stand-ins stay as they are.
 */
object Behind {
    fun run(activity: Activity?, what: String?) {
        println("behind: no check on screen to begin behind (${activity?.javaClass?.simpleName})")
    }
}
