/*
 * Models a star projection as out-projected nullable Any: isStarProjection is true, the kind is
 * OUT_VARIANCE, and the type is the built-ins' nullableAnyType.
 */
package app.types

import kotlin.reflect.jvm.internal.impl.types.Variance
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.SimpleType
import kotlin.reflect.jvm.internal.impl.types.TypeProjection
import kotlin.reflect.jvm.internal.impl.types.TypeProjectionBase
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeRefiner

class OutStarProjection:TypeProjectionBase{
    override fun isStarProjection():Boolean=true

    /**
     * With out variance over Any?, reads through this projection yield Any?, which is the bound
     * that `*` carries for an unconstrained parameter.
     */
    override fun getProjectionKind(): Variance = Variance.OUT_VARIANCE
    override fun getType(): KotlinType=this.type

    /**
     * Refinement returns this same instance; the type is fixed at construction from
     * kotlinBuiltIns.nullableAnyType.
     */
    override fun refine(kotlinTypeRefiner: KotlinTypeRefiner): TypeProjection=this

    /**
     * The field is declared after the overrides but assigned in the only constructor, so getType
     * sees it once the object is built.
     */
    private val type: SimpleType

    constructor(kotlinBuiltIns: KotlinBuiltIns):super() {
        type = kotlinBuiltIns.nullableAnyType
    }
}
