/*
 * Implements ModuleClassResolver by forwarding each class lookup to a JavaDescriptorResolver;
 * resolver must be assigned before resolveClass runs, or the lateinit access throws.
 */
package app.resolve

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.lazy.ModuleClassResolver
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClass
import kotlin.reflect.jvm.internal.impl.resolve.jvm.JavaDescriptorResolver

class ResolverDelegate : ModuleClassResolver {
    lateinit var resolver: JavaDescriptorResolver

    override fun resolveClass(request: JavaClass): ClassDescriptor? {
        return resolver.resolveClass(request)
    }
}
