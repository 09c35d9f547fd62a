/*
 * Maps each captured type constructor to the projection it captured and returns null for every
 * other constructor. A star projection is turned into an out-projection of the same type, so
 * callers get a covariant bound instead of a star.
 */
package app.types3

import kotlin.reflect.jvm.internal.impl.resolve.calls.inference.CapturedTypeConstructor
import kotlin.reflect.jvm.internal.impl.types.Variance
import kotlin.reflect.jvm.internal.impl.types.TypeConstructor
import kotlin.reflect.jvm.internal.impl.types.TypeConstructorSubstitution
import kotlin.reflect.jvm.internal.impl.types.TypeProjection
import kotlin.reflect.jvm.internal.impl.types.TypeProjectionImpl

class ProjectionSubstitution : TypeConstructorSubstitution() {
   override fun get(key: TypeConstructor): TypeProjection? {
      val captured: CapturedTypeConstructor = key as? CapturedTypeConstructor ?: return null;
      return if (captured.projection.isStarProjection) (TypeProjectionImpl(Variance.OUT_VARIANCE, captured.projection.type)) else captured.projection;
   }
}
