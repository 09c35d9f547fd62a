/*
 * Holds a lower and an upper bound as one value, with equality, hashing and text all built from
 * both bounds, so two instances are equal only when each bound is equal.
 */
package app.types3

class ApproximationBounds<T>(val lower: T, val upper: T) {
   override fun equals(other: Any?): Boolean {
      if (this === other) {
         return true;
      } else if (other !is ApproximationBounds<*>) {
         return false;
      } else {
         if (!(this.lower == other.lower)) {
            return false;
         } else if (!(this.upper == other.upper)) {
            return false;
         } else {
            return true;
         }
      }
   }

   override fun hashCode(): Int {
      val lowerHash = if (this.lower != null) this.lower.hashCode() else 0;
      // A null bound hashes as 0; for example, a lower hash of 2 and an upper hash of 5 give
      // 2*31+5 = 67, so swapping the bounds usually changes the hash.
      return lowerHash * 31 + if (this.upper != null) this.upper.hashCode() else 0;
   }

   override fun toString(): String {
      return "ApproximationBounds(lower=" + this.lower + ", upper=" + this.upper + ")";
   }
}
