package app.reflection

import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Type
import kotlin.reflect.KFunction
import kotlin.reflect.KProperty
import kotlin.reflect.KType
import kotlin.reflect.jvm.internal.KTypeImpl

/**
 * Contains utility functions to get Java reflection objects corresponding to Kotlin declarations.
 */
public object JvmCallables {
    /**
     * Returns a Java [Constructor] that corresponds to the given Kotlin constructor instance, or `null` if
     * this constructor cannot be represented by a Java [Constructor].
     */
    @JvmStatic
    public fun <T> getJavaConstructor(g: KFunction<T>): Constructor<T>? {
        // The same lookup serves constructors and methods, and the cast picks the kind, so a
        // method yields null here.
        val member = b7.j_2.a(g)?.p()?.b()
        return member as? Constructor<T>
    }

    /**
     * Returns a [Field] object that represents the backing field of this property or null
     * if the backing field could not be found.
     */
    @JvmStatic
    public fun getJavaField(j: KProperty<*>): Field? = b7.j_2.c(j)?.r?.value as Field?

    /**
     * Returns a [Method] object that represents the getter of this property or null if there is none.
     */
    @JvmStatic
    public fun getJavaGetter(j: KProperty<*>): Method? = getJavaMethod(j.getter)

    /**
     * Returns a Java [Method] object that represents the Kotlin function, or null if the function
     * is not represented by a method (for example, if it is a constructor).
     */
    @JvmStatic
    public fun getJavaMethod(g: KFunction<*>): Method? {
        val member = b7.j_2.a(g)?.p()?.b()
        // A constructor yields null here because the safe cast to Method fails.
        return member as? Method
    }

    /**
     * Returns a [Type] object that represents this type
     */
    @JvmStatic
    public fun getJavaType(m: KType): Type {
        // The argument must be a KTypeImpl, or this throws ClassCastException. When n() yields
        // null, the type is built by the fallback below.
        val type = (m as KTypeImpl).n()
        if (type != null)
            return type

        return kotlin.reflect.a_2.d(m)
    }
}
