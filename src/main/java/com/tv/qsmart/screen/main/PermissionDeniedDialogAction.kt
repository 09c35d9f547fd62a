/*
 * A no-argument callback object that finishes the given MainActivity when invoked.
 */
package com.tv.qsmart.screen.main

internal class PermissionDeniedDialogAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
