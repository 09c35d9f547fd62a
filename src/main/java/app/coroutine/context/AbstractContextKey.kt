/*
 * A context key carrying a cast function; topLevelKey follows nested AbstractContextKey bases down
 * to the first plain key.
 */
package app.coroutine.context

import kotlin.coroutines.CoroutineContext

public abstract class AbstractContextKey<B: CoroutineContext.Element, E: B>(baseKey: CoroutineContext.Key<B>, @JvmField public val safeCast: Function1<CoroutineContext.Element, E?>): CoroutineContext.Key<E> {
  @JvmField public val topLevelKey: CoroutineContext.Key<*> = if (baseKey is AbstractContextKey<*, *>) baseKey.topLevelKey else baseKey
}
