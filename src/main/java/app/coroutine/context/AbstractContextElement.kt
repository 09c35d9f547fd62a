/*
 * Base for a coroutine context element that is its own one-element context: get and minusKey
 * compare only with the key fixed at construction, and fold visits just this element.
 */
package app.coroutine.context

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

public abstract class AbstractContextElement(private val baseKey: CoroutineContext.Key<*>): CoroutineContext.Element {
  final override val key: CoroutineContext.Key<*>
    get() = this.baseKey

  final override fun <R> fold(initial: R, operation: Function2<R, CoroutineContext.Element, R>): R {
    return operation.invoke(initial, this)
  }

  @Suppress("UNCHECKED_CAST")
  override fun <E: CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
    return if (this.baseKey == key) this as E else null
  }

  override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
    // Removing its own key leaves an empty context; any other key returns this unchanged.
    return if (this.baseKey == key) EmptyCoroutineContext else this
  }
}
