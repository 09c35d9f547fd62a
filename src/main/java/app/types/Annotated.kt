/*
 * Carries a set of annotations on a type as a TypeAttribute keyed by Annotated::class.
 */
package app.types

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationsKt
import kotlin.reflect.jvm.internal.impl.types.TypeAttribute

class Annotated(private val annotations: Annotations) : TypeAttribute<Annotated>() {
    /**
     * A null other leaves this unchanged, and otherwise both sets are merged with
     * composeAnnotations into a new attribute.
     */
    override fun add(other: Annotated?): Annotated = other?.let { Annotated(AnnotationsKt.composeAnnotations(this.annotations, (other as Annotated).annotations)) } ?: this

    /**
     * The intersection keeps the attribute only when both hold equal annotations, and otherwise it
     * is null.
     */
    override fun intersect(other: Annotated?): Annotated? = if (other == this) this else null

    override fun equals(other: Any?): Boolean = (other as? Annotated)?.annotations == this.annotations

    override fun getKey() = Annotated::class

    /**
     * The hash comes from annotations, matching equals.
     */
    override fun hashCode(): Int = this.annotations.hashCode()
}
