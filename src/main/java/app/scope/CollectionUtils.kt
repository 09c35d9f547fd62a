/*
 * Merges collections and filters member scopes, leaving out null and empty scopes.
 */
package app.scope

import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.utils.SmartList

object CollectionUtils {
    @JvmStatic
    fun <T> mergeCollections(collection1: Collection<T>?, collection: Collection<T>): Collection<T>? {
        return when {
            // An empty second collection returns the first unchanged, even when it is null. A
            // LinkedHashSet first argument is changed in place; any other first argument is copied
            // into a new set, which drops duplicates.
            collection.isEmpty() -> collection1
            collection1 == null -> collection

            collection1 is LinkedHashSet -> {
                collection1.apply { addAll(collection) }
            }

            else -> {
                collection1.toMutableSet().apply { addAll(collection) }
            }
        }
    }

    @JvmStatic
    fun ArrayList<*>.filterScopes(): SmartList<MemberScope> {
        val result = SmartList<MemberScope>()
        for (item in this) {
            // Null items and the shared Empty scope are skipped; an item of any other type fails
            // the cast.
            val scope = item as MemberScope?
            if (scope != null && scope !== MemberScope.Empty.INSTANCE) {
                result.add(scope)
            }
        }
        return result
    }
}
