/*
 * Returns the captured fragment itself when invoked, as an owner producer.
 */
package com.tv.qsmart.screen.live

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0

private class FragmentOwnerProvider(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
