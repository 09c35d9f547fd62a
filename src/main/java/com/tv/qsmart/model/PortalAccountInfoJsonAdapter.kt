/*
 * Converts JSON objects with nine keys to PortalAccountInfo and back, reading and writing every
 * value through one shared nullable String adapter. Reading records which keys appeared in a
 * bitmask. When every key appears, it calls the regular constructor. Otherwise it looks up
 * Kotlin's synthetic default-argument constructor by reflection, caches it, and passes it the mask
 * so that absent properties take their declared defaults. Writing emits all nine keys in a fixed
 * order.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class PortalAccountInfoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PortalAccountInfo>() {
  /**
   * selectName returns the position of a name in this list, and that position picks the branch and
   * the mask bit in fromJson. Reordering the names means reordering both of those as well.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("mac", "expire_date", "balance",
      "phone", "email", "f_name", "l_name", "ls", "video_out")

  /**
   * A single nullable adapter serves all nine properties, so a JSON null for any key is stored as
   * null instead of throwing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "mac")

  /**
   * The reflective lookup runs at most once per instance under normal use. If two threads race,
   * both fetch an equivalent constructor, and the volatile write makes whichever one was stored
   * visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<PortalAccountInfo>? = null

  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("PortalAccountInfo").append(')') }

  public override fun fromJson(reader: JsonReader): PortalAccountInfo {
    var mac: String? = null
    var expireDate: String? = null
    var balance: String? = null
    var phone: String? = null
    var email: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var ls: String? = null
    var videoOut: String? = null
    // Each cleared bit marks a property that was present in the JSON.
    var mask0 = -1
    // The mask starts with all bits set. Bit i is cleared when the name at index i of options is
    // read, and bits 9 and up stay set.
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          mac = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          expireDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          balance = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          phone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          firstName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          lastName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          ls = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          videoOut = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All nine properties were present: no defaults needed.
    if (mask0 == -512) {
      // -512 is -1 with bits 0 through 8 cleared, so this branch runs only when all nine keys were
      // seen, even if some of their values were JSON null.
      return PortalAccountInfo(
        mac = mac,
        expireDate = expireDate,
        balance = balance,
        phone = phone,
        email = email,
        firstName = firstName,
        lastName = lastName,
        ls = ls,
        videoOut = videoOut,
      )
    }
    // Otherwise use the synthetic defaults constructor so missing properties get their defaults.
    val localConstructor: Constructor<PortalAccountInfo> = this.constructorRef
        ?: PortalAccountInfo::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            // The found constructor is stored so later partial objects skip the reflective lookup.
            this.constructorRef = it }
    // Set bits in mask0 tell the synthetic constructor which arguments to replace with defaults.
    // For example, JSON holding only "mac" gives mask0 = -2, so the other eight properties get
    // their defaults and the null locals passed for them are ignored.
    return localConstructor.newInstance(
      mac,
      expireDate,
      balance,
      phone,
      email,
      firstName,
      lastName,
      ls,
      videoOut,
      mask0,
      /* DefaultConstructorMarker */ null
    )
  }

  /**
   * A null value is rejected outright. Callers that need nulls must wrap this adapter with
   * nullSafe().
   */
  public override fun toJson(writer: JsonWriter, value_: PortalAccountInfo?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Names written here match the options list, so output from toJson reads back into the same
    // properties.
    writer.name("mac")
    nullableStringAdapter.toJson(writer, value_.mac)
    writer.name("expire_date")
    nullableStringAdapter.toJson(writer, value_.expireDate)
    writer.name("balance")
    nullableStringAdapter.toJson(writer, value_.balance)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("f_name")
    nullableStringAdapter.toJson(writer, value_.firstName)
    writer.name("l_name")
    nullableStringAdapter.toJson(writer, value_.lastName)
    writer.name("ls")
    nullableStringAdapter.toJson(writer, value_.ls)
    writer.name("video_out")
    nullableStringAdapter.toJson(writer, value_.videoOut)
    writer.endObject()
  }
}
