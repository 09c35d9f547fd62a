/*
 * No-op callback for nullable Boolean values, shared as a single object.
 */
package com.tv.qsmart.screen.live

object IgnoreBooleanCallback : (Boolean?) -> Unit {
    override fun invoke(it: Boolean?) = Unit
}
