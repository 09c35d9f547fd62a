/*
 * Sets an optional status label to a cleaning message; null does nothing.
 */
package com.tv.qsmart.screen.playlist

import android.widget.TextView

internal fun cleanOldData(vResetCurrentServer: TextView?) {
        vResetCurrentServer?.text = "Cleaning old data..."
    }
