package app.types

import kotlin.reflect.jvm.internal.impl.types.Variance
import app.types.g0_2
import app.types.h0_2
import app.types.s
import app.types.w_2

class OutStarProjection:h0_2{
    override fun c():Boolean=true

    override fun a(): Variance = Variance.OUT_VARIANCE
    override fun getType(): s=this.type

    /**
     * Refinement returns this same instance; the type is fixed at construction from
     * kotlinBuiltIns.p().
     */
    override fun b(kotlinTypeRefiner: kotlin.reflect.jvm.internal.impl.types.checker.e): g0_2=this

    private val type: w_2

    constructor(kotlinBuiltIns: kotlin.reflect.jvm.internal.impl.builtins.e):super() {
        type = kotlinBuiltIns.p()
    }
}
