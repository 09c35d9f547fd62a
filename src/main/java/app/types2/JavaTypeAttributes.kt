/*
 * Immutable attributes that record how a Java type is used while it is converted, including
 * flexibility, raw and annotation-parameter flags, and the type parameters already visited. The
 * with-methods return modified copies and leave the original unchanged. equals and hashCode ignore
 * visitedTypeParameters, so attributes that differ only in visited parameters compare equal.
 */
package app.types2

import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.ErasureTypeAttributes
import kotlin.reflect.jvm.internal.impl.types.SimpleType
import kotlin.reflect.jvm.internal.impl.load.java.lazy.types.JavaTypeFlexibility
import kotlin.reflect.jvm.internal.impl.types.TypeUsage

data class JavaTypeAttributes
constructor(
    override val howThisTypeIsUsed: TypeUsage,
    val flexibility: JavaTypeFlexibility = JavaTypeFlexibility.INFLEXIBLE,
    val isRaw: Boolean = false,
    val isForAnnotationParameter: Boolean = false,
    override val visitedTypeParameters: Set<TypeParameterDescriptor>? = null,
    override val defaultType: SimpleType? = null
) : ErasureTypeAttributes(howThisTypeIsUsed, visitedTypeParameters, defaultType) {
    fun withFlexibility(flexibility: JavaTypeFlexibility): JavaTypeAttributes {
        return copy(flexibility = flexibility)
    }

    // Starts a new single-element set when nothing has been visited yet; otherwise it adds the
    // parameter to a copy of the existing set.
    override fun withNewVisitedTypeParameter(typeParameter: TypeParameterDescriptor): ErasureTypeAttributes {
        return copy(
            visitedTypeParameters =
                visitedTypeParameters?.plus(typeParameter) ?: setOf(typeParameter)
        )
    }

    override fun equals(other: Any?): Boolean {
        if (other !is JavaTypeAttributes) return false

        return defaultType == other.defaultType &&
            howThisTypeIsUsed == other.howThisTypeIsUsed &&
            flexibility == other.flexibility &&
            isRaw == other.isRaw &&
            isForAnnotationParameter == other.isForAnnotationParameter
    }

    override fun hashCode(): Int {
        var result = defaultType?.hashCode() ?: 0
        // Each step computes result = 32 * result + field hash, so the order of the fields changes
        // the final value.
        result += 31 * result + howThisTypeIsUsed.hashCode()
        result += 31 * result + flexibility.hashCode()
        result += 31 * result + if (isRaw) 1 else 0
        result += 31 * result + if (isForAnnotationParameter) 1 else 0
        return result
    }
}
