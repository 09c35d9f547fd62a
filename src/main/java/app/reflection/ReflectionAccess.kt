/*
 * Sets isAccessible on the JVM members behind a Kotlin callable, and checks whether that has been
 * done for a property. makeAccessible matches the kind of callable and uses JvmCallables to find
 * the backing field, getter, setter, method or constructor, enabling each one it finds. Members
 * that cannot be found are skipped. isAccessible reads the same members back.
 */
package app.reflection

import java.lang.reflect.AccessibleObject
import kotlin.reflect.KCallable
import kotlin.reflect.KFunction
import kotlin.reflect.KMutableProperty
import kotlin.reflect.KProperty
import kotlin.reflect.jvm.internal.KPropertyImpl

object ReflectionAccess {
    @JvmStatic
    fun makeAccessible(c: KCallable<*>) {
        // Branch order matters here. A KMutableProperty is also a KProperty, so it must be tested
        // first for its setter to be reached. Kinds not listed throw UnsupportedOperationException
        // naming the callable and its class.
        when (c) {
            is KMutableProperty<*> -> {
                JvmCallables.getJavaField(c)?.apply { isAccessible = true }
                JvmCallables.getJavaGetter(c)?.apply { isAccessible = true }
                JvmCallables.getJavaMethod(c.setter)?.apply {
                    isAccessible = true
                }
            }

            is KProperty<*> -> {
                JvmCallables.getJavaField(c)?.apply { isAccessible = true }
                JvmCallables.getJavaGetter(c)?.apply { isAccessible = true }
            }

            is KProperty.Getter<*> -> {
                JvmCallables.getJavaField(c.property)?.apply {
                    isAccessible = true
                }
                JvmCallables.getJavaMethod(c)?.apply {
                    isAccessible = true
                }
            }

            is KMutableProperty.Setter<*> -> {
                JvmCallables.getJavaField(c.property)?.apply {
                    isAccessible = true
                }
                JvmCallables.getJavaMethod(c)?.apply {
                    isAccessible = true
                }
            }

            is KFunction<*> -> {
                JvmCallables.getJavaMethod(c)?.apply { isAccessible = true }
                (b7.j_2.a(c)
                    ?.r()?.b() as? AccessibleObject)?.apply {
                    isAccessible = true
                }
                JvmCallables.getJavaConstructor(c)?.apply {
                    isAccessible = true
                }
            }

            else -> {
                throw UnsupportedOperationException(
                    "Unknown callable: " + c + " (" + c::class.java + ")"
                )
            }
        }
    }

    @JvmStatic
    fun isAccessible(impl: KPropertyImpl<*>): Boolean {
        // A missing member counts as accessible because null != false is true. So a property with
        // no backing field but an accessible getter returns true.
        return if (impl is KMutableProperty<*>) {
            JvmCallables.getJavaField(impl)?.isAccessible != false &&
                    JvmCallables.getJavaGetter(impl)?.isAccessible != false &&
                    JvmCallables.getJavaMethod(impl.setter)?.isAccessible != false
        } else {
            JvmCallables.getJavaField(impl)?.isAccessible != false &&
                    JvmCallables.getJavaGetter(impl)?.isAccessible != false
        }
    }
}
