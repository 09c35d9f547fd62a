package app.scopes

import b9.b_2.a_2
import h7.b_2
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.d_2
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import s7.c_2

class ScopeCollector<End>(
    rootDescriptor: c_2,
    private val collected: MutableSet<End>,
    private val collector: (MemberScope) -> Collection<End>
) : a_2<End>() {
    private val rootDescriptor: b_2 = rootDescriptor

    override fun c(current: Any?): Boolean {
        val descriptor = current as b_2
        // The root descriptor's own scope is never collected.
        if (descriptor !== rootDescriptor) {
            val scope = descriptor.N()
            if (scope is d_2) {
                val result = collector.invoke(scope)
                // Results go into a set, so duplicates across descriptors are kept once.
                this.collected.addAll(result)
                return false
            }
        }
        return true
    }

    override fun a(): End {
        // Always yields Unit; the matches are read from the collected set.
        return Unit as End
    }
}
