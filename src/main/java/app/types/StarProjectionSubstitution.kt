/*
 * Substitutes a star projection for every type constructor found in parameters and returns null,
 * meaning no substitution, for any other key.
 */
package app.types

import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.TypeConstructor
import kotlin.reflect.jvm.internal.impl.types.TypeConstructorSubstitution
import kotlin.reflect.jvm.internal.impl.types.TypeProjection
import kotlin.reflect.jvm.internal.impl.types.TypeUtils

internal class StarProjectionSubstitution(
    parameters: ArrayList<TypeConstructor>
) : TypeConstructorSubstitution() {
    /**
     * The list is held read-only, and each lookup scans it with contains.
     */
    private val parameters: List<TypeConstructor> = parameters

    override fun get(key: TypeConstructor):TypeProjection?{
        return if (parameters.contains(key)){
            // Keys in parameters must be declared by type parameters, and any other descriptor
            // fails this cast with ClassCastException.
            val descriptor = key.declarationDescriptor as TypeParameterDescriptor
            TypeUtils.makeStarProjection(descriptor)
        }else{
            null
        }
    }
}
