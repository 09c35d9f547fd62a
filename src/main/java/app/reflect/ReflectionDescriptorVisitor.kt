/*
 * Turns declaration descriptors into kotlin-reflect callable objects that are all bound to one
 * declaration container. Functions, property getters, simple functions and the c_2 overload all go
 * through visitFunction, which wraps the descriptor in a KFunctionImpl. A property maps to a
 * property implementation chosen by its mutability and its receiver count. Every other descriptor
 * kind yields null, so callers must treat null as meaning there is no callable member. Only
 * visitFunctionDescriptor is left open for subclasses to override.
 */
package app.reflect

import app.descriptors.ClassDeclaration
import app.descriptors.ConstructorDeclaration
import app.descriptors.DescriptorVisitor
import app.descriptors.ModuleDeclaration
import app.descriptors.PropertyDeclaration
import app.descriptors.PropertyGetterDeclaration
import app.descriptors.ScriptDeclaration
import app.descriptors.SimpleFunctionDeclaration
import app.descriptors.TypeAliasDeclaration
import app.descriptors.TypeParameterDeclaration
import app.descriptors.ValueParameterDeclaration
import kotlin.reflect.jvm.internal.KDeclarationContainerImpl
import kotlin.reflect.jvm.internal.KFunctionImpl
import kotlin.reflect.jvm.internal.KMutableProperty0Impl
import kotlin.reflect.jvm.internal.KMutableProperty1Impl
import kotlin.reflect.jvm.internal.KMutableProperty2Impl
import kotlin.reflect.jvm.internal.KProperty0Impl
import kotlin.reflect.jvm.internal.KProperty1Impl
import kotlin.reflect.jvm.internal.KProperty2Impl
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.c_2
import kotlin.reflect.jvm.internal.impl.descriptors.h_2

open class ReflectionDescriptorVisitor(
    private val container: KDeclarationContainerImpl
) : DescriptorVisitor<Any?, Unit> {

    /**
     * Every function-like visit ends here; data is not used, and each created KFunctionImpl shares
     * this visitor's container.
     */
    final override fun visitFunction(descriptor: FunctionDescriptor, data: Unit): Any {
        return KFunctionImpl(container, descriptor)
    }

    /**
     * Getters are reflected as plain functions rather than as properties.
     */
    final override fun visitPropertyGetter(descriptor: PropertyGetterDeclaration, data: Unit): Any {
        return visitFunction(descriptor, data)
    }

    final override fun visitProperty(descriptor: PropertyDeclaration, data: Unit): Any {
        // Number of receivers decides the property arity
        var receiverCount = 0
        // For example, a property with both an extension and a dispatch receiver counts 2 and
        // becomes a KProperty2Impl, or a KMutableProperty2Impl if mutable, while one with neither
        // counts 0.
        if (descriptor.extensionReceiver() != null) receiverCount++
        if (descriptor.dispatchReceiver() != null) receiverCount++
        return if (descriptor.isMutable()) {
            when (receiverCount) {
                0 -> KMutableProperty0Impl<Any?>(container, descriptor)
                1 -> KMutableProperty1Impl<Any?, Any?>(container, descriptor)
                2 -> KMutableProperty2Impl<Any?, Any?, Any?>(container, descriptor)
                else -> throw KotlinReflectionInternalError("Unsupported property: $descriptor")
            }
        } else {
            when (receiverCount) {
                0 -> KProperty0Impl<Any?>(container, descriptor)
                1 -> KProperty1Impl<Any?, Any?>(container, descriptor)
                2 -> KProperty2Impl<Any?, Any?, Any?>(container, descriptor)
                else -> throw KotlinReflectionInternalError("Unsupported property: $descriptor")
            } as Any
        }
    }


    override fun visitFunctionDescriptor(descriptor: c_2, data: Unit): Any {
        return visitFunction(descriptor, data)
    }

    final override fun visitSimpleFunction(descriptor: SimpleFunctionDeclaration, data: Unit): Any {
        return visitFunction(descriptor, data)
    }

    /**
     * Constructor, module, class, package, value parameter, script, type alias and type parameter
     * declarations produce no callable and return null.
     */
    final override fun visitConstructor(descriptor: ConstructorDeclaration, data: Unit): Any? = null

    final override fun visitModuleDeclaration(data: Unit, descriptor: ModuleDeclaration): Any? = null

    final override fun visitClass(descriptor: ClassDeclaration, data: Unit): Any? = null

    final override fun visitPackage(descriptor: h_2, data: Unit): Any? = null

    final override fun visitValueParameter(descriptor: ValueParameterDeclaration, data: Unit): Any? = null

    final override fun visitScript(descriptor: ScriptDeclaration, data: Unit): Any? = null

    final override fun visitTypeAlias(descriptor: TypeAliasDeclaration, data: Unit): Any? = null

    final override fun visitTypeParameter(descriptor: TypeParameterDeclaration, data: Unit): Any? = null
}
