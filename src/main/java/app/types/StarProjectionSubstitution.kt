package app.types

import h7.i0_2
import kotlin.reflect.jvm.internal.impl.types.n_2
import kotlin.reflect.jvm.internal.impl.types.q_2
import app.types.f0_2
import app.types.g0_2

internal class StarProjectionSubstitution(
    parameters: ArrayList<f0_2>
) : n_2() {
    private val parameters: List<f0_2> = parameters

    override fun g(key: f0_2):g0_2?{
        // Only keys in the given parameter list are mapped; any other key yields null.
        return if (parameters.contains(key)){
            val descriptor = key.c() as i0_2
            q_2.m(descriptor)
        }else{
            null
        }
    }
}
