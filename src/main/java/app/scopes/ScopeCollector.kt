/*
 * Works as a DFS node handler over class descriptors. For each non-root class whose static scope
 * is a LazyJavaStaticScope, it adds whatever the collector returns for that scope to the shared
 * collected set.
 */
package app.scopes

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaStaticScope
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.utils.DFS

class ScopeCollector<End>(
    rootDescriptor: ClassDescriptor,
    private val collected: MutableSet<End>,
    private val collector: (MemberScope) -> Collection<End>
) : DFS.AbstractNodeHandler<Any?, End>() {
    private val rootDescriptor: ClassDescriptor = rootDescriptor

    override fun beforeChildren(current: Any?): Boolean {
        // Every node handed to the walk must be a ClassDescriptor, or this cast throws
        // ClassCastException.
        val descriptor = current as ClassDescriptor
        if (descriptor !== rootDescriptor) {
            val scope = descriptor.staticScope
            if (scope is LazyJavaStaticScope) {
                val result = collector.invoke(scope)
                this.collected.addAll(result)
                // Returning false stops the walk below a class whose scope was collected, while
                // the root and classes without a lazy Java static scope are descended into.
                return false
            }
        }
        return true
    }

    override fun result(): End {
        // The output lives in collected, so the handler's own result is only Unit cast to End.
        return Unit as End
    }
}
