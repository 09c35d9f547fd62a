package app.types3

import h8.b_2
import kotlin.reflect.jvm.internal.impl.types.Variance
import kotlin.reflect.jvm.internal.impl.types.n_2
import app.types.f0_2
import app.types.g0_2
import app.types.i0_2

class ProjectionSubstitution : n_2() {
   /**
    * Keys that are not b_2 get null. When c() is set, the type is kept but wrapped as an
    * OUT_VARIANCE projection.
    */
   override fun g(key: f0_2): g0_2? {
      val captured: b_2 = key as? b_2 ?: return null;
      return if (captured.e().c()) (i0_2(captured.e().type, Variance.OUT_VARIANCE)) else captured.e();
   }
}
