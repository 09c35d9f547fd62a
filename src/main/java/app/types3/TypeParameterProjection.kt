package app.types3

import h7.i0_2
import app.types.s

/**
 * Holds one type parameter together with its in and out projections.
 */
class TypeParameterProjection(
    val typeParameter: i0_2,
    val inProjection: s,
    val outProjection: s,
)
