/*
 * A shared singleton whose network callbacks discard both results and errors, and which also
 * supplies the two helper methods b and f.
 */
package app.ui.guide

import b9.b_2.b_3
import com.tv.qsmart.network.ResponseCallback
import app.util.r_2

object EmptyResponseCallback : ResponseCallback, r_2, b_3 {
    override fun onSuccess(data: Any) { /* ignore */
    }

    override fun onError(e: Throwable) { /* ignore */
    }

    /**
     * Casts o to h_2 and maps each element returned by its e() to that element's a().
     */
    override fun b(o: Any): Iterable<Any> =
        (o as kotlin.reflect.jvm.internal.impl.descriptors.h_2).e()
            .map { (it as kotlin.reflect.jvm.internal.impl.descriptors.h_2).a() }

    /**
     * Each call returns a new empty set that keeps insertion order.
     */
    override fun f(): Any = LinkedHashSet<Any>()
}
