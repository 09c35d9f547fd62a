/*
 * Gathers small helpers that keep no state between calls. Overloads join strings, numbers, classes
 * or fragments through StringBuilder or string plus. There are also a few log, reflection and map
 * shortcuts, and two service-iterator factories that wrap failures as ServiceConfigurationError.
 * An instance also acts as a converter whose apply turns a Bundleable into a Bundle, and as a
 * Bundleable.Creator that rebuilds one from a Bundle via DefaultTrackSelector.Parameters.
 */
package androidx.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.f0_2
import androidx.lifecycle.i0_2
import androidx.media3.common.Bundleable
import androidx.media3.common.util.Log
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.renderscript.Allocation
import androidx.renderscript.Element
import java.util.HashMap
import java.util.ServiceConfigurationError
import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KMutableProperty1
import kotlinx.coroutines.internal.k_2
import kotlinx.coroutines.z_2

/** Common string-building patterns and other small shared helpers.  */
class StringHelpers : f4.c_2<Any?, Any?>, Bundleable.Creator<Bundleable> {
  /**
   * o must be a Bundleable; anything else, including null, fails the cast with an exception.
   */
  override fun apply(o: Any?): Any? = (o as Bundleable).toBundle()

  override fun fromBundle(bundle: Bundle): Bundleable = DefaultTrackSelector.Parameters.a(bundle)

  companion object {
    // A null argument becomes the text "null", so concat(null, "a", "b") gives "nullab".
    @JvmStatic
    fun concat(s1: String?, s2: String?, s3: String?): String = s1 + s2 + s3

    @JvmStatic
    fun <T : f0_2> createViewModel(provider: i0_2.b_2, modelClass: Class<T>, extras: h1.a_2): T {
      return provider.create(modelClass)
    }

    @JvmStatic
    fun buildWithCapacity(capacity: Int, s: String?, expression: String?): String {
      return StringBuilder(capacity).append(s).toString()
    }

    @JvmStatic
    fun concat(s: String, i: Int): String {
      return StringBuilder(s).append(i).toString()
    }

    @JvmStatic
    fun concat(s1: String, n: Int, s2: String?): String {
      return StringBuilder(s1).append(n).append(s2).toString()
    }

    @JvmStatic
    fun concat(s1: String, n: Long): String {
      return StringBuilder(s1).append(n).toString()
    }

    @JvmStatic
    fun concat(s1: String, fragment: Fragment?, s2: String?): String {
      return StringBuilder(s1).append(fragment).append(s2).toString()
    }

    @JvmStatic
    fun concat(s1: String, cls: Class<*>?): String {
      return StringBuilder(s1).append(cls).toString()
    }

    @JvmStatic
    fun concat(s1: String?, s2: String?): String = s1 + s2

    @JvmStatic
    fun appendAll(s1: String, s2: String?, s3: String?): String {
      return StringBuilder(s1).append(s2).append(s3).toString()
    }

    // Appends n and then c to the caller's builder, changing it, and returns the whole text.
    // BackEventCompat.toString uses this to finish with the swipe edge and the closing brace.
    @JvmStatic
    fun appendIntChar(sb: StringBuilder, n: Int, c: Char): String {
      return sb.append(n).append(c).toString()
    }

    @JvmStatic
    fun appendStringChar(sb: StringBuilder, s: String?, c: Char): String {
      return sb.append(s).append(c).toString()
    }

    // Unlike the concat overloads, the buildString overloads return the live builder so callers
    // can keep appending.
    @JvmStatic
    fun buildString(s: String?): StringBuilder = StringBuilder().append(s)

    @JvmStatic
    fun buildString(s1: String, n: Int, s2: String?): StringBuilder {
      return StringBuilder(s1).append(n).append(s2)
    }

    @JvmStatic
    fun buildString(s1: String?, s2: String?): StringBuilder {
      return StringBuilder().append(s1).append(s2)
    }

    @JvmStatic
    fun buildString(s1: String, s2: String?, s3: String?): StringBuilder {
      return StringBuilder(s1).append(s2).append(s3)
    }

    // Wraps the named member of owner, with the given JVM signature and flags, in a property
    // reference and passes it through Reflection.mutableProperty1. The result is typed as
    // KMutableProperty1.
    @JvmStatic
    fun mutableProperty(owner: Class<*>, name: String, signature: String, flags: Int): KMutableProperty1<*, *> {
      return Reflection.mutableProperty1(MutablePropertyReference1Impl(owner, name, signature, flags))
    }

    // n pairs with key even though it comes before the map; n1, n2 and n3 pair with key1, key2 and
    // key3.
    @JvmStatic
    fun putEntries(
      n: Int,
      map: HashMap<String, Int>,
      key: String,
      n1: Int,
      key1: String,
      n2: Int,
      key2: String,
      n3: Int,
      key3: String,
    ) {
      // The puts run in argument order, so a repeated key keeps the last value. For example, if
      // key and key3 are both "a", the map ends with "a" mapped to n3.
      map.put(key, n)
      map.put(key1, n1)
      map.put(key2, n2)
      map.put(key3, n3)
    }

    @JvmStatic
    fun logWarning(message: String, n: Int, tag: String) {
      // The tag is the last argument here but the first for Log.w. Message and value are joined
      // with no separator, so ("count=", 5) logs "count=5".
      Log.w(tag, StringBuilder(message).append(n).toString())
    }

    @JvmStatic
    fun logWarning(message: String, s: String?, tag: String) {
      Log.w(tag, StringBuilder(message).append(s).toString())
    }

    @JvmStatic
    fun isElementCompatible(allocation: Allocation, element: Element): Boolean {
      return allocation.type.element.isCompatible(element)
    }

    @JvmStatic
    fun internalCoroutineServices(): Iterator<k_2> {
      // Any Throwable raised while building the one-element iterator, including one from e9.a_2(),
      // is rethrown as ServiceConfigurationError. It keeps the same message and has the original
      // as its cause.
      try {
        return arrayOf<k_2>(e9.a_2()).asList().iterator()
      } catch (t: Throwable) {
        throw ServiceConfigurationError(t.message, t)
      }
    }

    @JvmStatic
    fun subtractScaleAdd(v1: Float, v2: Float, v3: Float, v4: Float): Float {
      // Example: (5 - 2) * 3 + 1 = 10.
      return (v1 - v2) * v3 + v4
    }

    // Int arithmetic wraps on overflow. "a" hashes to 97, so offset 3 and factor 31 give (97 + 3)
    // * 31 = 3100.
    @JvmStatic
    fun hashWithOffset(s: String, offset: Int, factor: Int): Int = (s.hashCode() + offset) * factor

    @JvmStatic
    fun coroutineServices(): Iterator<z_2> {
      try {
        // Uses the same wrapping as internalCoroutineServices, here for the e9.b_2() element.
        return arrayOf<z_2>(e9.b_2()).asList().iterator()
      } catch (t: Throwable) {
        throw ServiceConfigurationError(t.message, t)
      }
    }

    /** Always throws a [NullPointerException]. */
    @JvmStatic
    fun throwNull(n: Int, n1: Int, cls: Class<*>?) {
      throw NullPointerException()
    }

    /** Always throws a [NullPointerException]. */
    @JvmStatic
    fun throwNull(o: Any?) {
      throw NullPointerException()
    }

    /** Always throws a [NullPointerException]. */
    @JvmStatic
    fun throwNull(o: Any?, n: Int, n1: Int, n2: Int) {
      throw NullPointerException()
    }
  }
}
