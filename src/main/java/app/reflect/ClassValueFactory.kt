package app.reflect

internal object ClassValueFactory {
    // Probes for java.lang.ClassValue; the result does not change which cache is created.
    private val SUPPORTS_CLASS_VALUE =
        runCatching<Class<*>> { Class.forName("java.lang.ClassValue") }.fold({ true }, { false })

    /**
     * Each call builds a separate cache; nothing is shared between callers.
     */
    fun <V : Any> createCache(compute: (Class<*>) -> V): ClassValueCache<V> =
        ClassValueCache(compute)
}
