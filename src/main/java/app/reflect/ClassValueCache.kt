/*
 * Caches one computed value per Class in a ConcurrentHashMap, computing on the first lookup; clear
 * drops every entry.
 */
package app.reflect

import java.util.concurrent.ConcurrentHashMap

internal class ClassValueCache<V : Any> (
    compute: (Class<*>) -> V
) : kotlin.reflect.jvm.internal.CacheByClass<V>() {
    val computer: (Class<*>) -> V = compute

    val values: ConcurrentHashMap<Class<*>, V> = ConcurrentHashMap()

    override fun get(key: Class<*>): V = values.getOrPut(key) { computer(key) }

    override fun clear() {
        values.clear()
    }
}
