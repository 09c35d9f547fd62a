/*
 * A single function object of type () -> Unit whose invoke does nothing.
 */
package com.tv.qsmart.screen.main

internal object InstallPermissionNoOp : () -> Unit {

    override fun invoke() = Unit
}
