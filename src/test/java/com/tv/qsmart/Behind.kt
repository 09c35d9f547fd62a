package com.tv.qsmart

import android.app.Activity

/**
 * The run's `behind` step (GUIDE "Checks"): test-side code that hands on what a passed check would
 * have handed on, from the data the server did send, and opens what the passing branch opens. The
 * product's code, settings and stand-ins stay as they are. Each check's own way behind it is tried in
 * turn; the first that finds its check on screen acts.
 */
object Behind {
    private val checks = listOf<(Activity, String?) -> Boolean>(BehindLicence::run, BehindPlaylist::run, BehindLive::run, BehindVpn::run)

    fun run(activity: Activity?, what: String?) {
        if (activity == null || checks.none { it(activity, what) }) println("behind: no check on screen to begin behind")
    }
}
