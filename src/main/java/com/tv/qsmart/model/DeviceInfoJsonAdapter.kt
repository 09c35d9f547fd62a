/*
 * Converts JSON objects with the keys mac, appkey, deviceType and app_version into DeviceInfo and
 * back, using one shared String adapter for every field. fromJson reads keys in any order, records
 * in a bit mask which of the last three arrived, and then builds the object either directly or
 * through Kotlin's default-argument constructor, which is found by reflection and cached. toJson
 * writes the four keys back in a fixed order.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceInfoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DeviceInfo>() {
  /**
   * The position of each name here is the index that selectName returns and that the when branches
   * in fromJson match on; app_version is the JSON key for appVersion.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("mac", "appkey", "deviceType",
      "app_version")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "mac")

  @Volatile
  private var constructorRef: Constructor<DeviceInfo>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("DeviceInfo").append(')') }

  override fun fromJson(reader: JsonReader): DeviceInfo {
    var mac: String? = null
    var appkey: String? = null
    var deviceType: String? = null
    var appVersion: String? = null
    // Every bit starts set, and bits 1, 2 and 3 are cleared when appkey, deviceType and appVersion
    // are read. mac has no bit because it is always required.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // mac
          mac = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("mac", "mac", reader)
        }

        1 -> {
          appkey = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("appkey", "appkey", reader)
          mask = mask and (2.inv())

        }

        2 -> {
          deviceType = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("deviceType", "deviceType", reader)
          mask = mask and (4.inv())

        }

        3 -> {
          appVersion = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("appVersion", "app_version", reader)
          mask = mask and (8.inv())

        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff1 is -1 with bits 1 to 3 cleared, so it matches only when all three keys were read.
    // If the JSON lacks deviceType, for example, mask ends at 0xfffffff5 and the reflective path
    // is taken.
    if (mask == 0xfffffff1.toInt()) {
      // All parameters present, return new instead of constructing via reflection.
      return DeviceInfo(
          mac = mac ?: throw Util.missingProperty("mac", "mac", reader),

          appkey = appkey as String,

          deviceType = deviceType as String,

          appVersion = appVersion as String
      )
    } else {
      // Some parameters missing, construct using reflection (as this adapter doesn't handle Kotlin defaults)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<DeviceInfo> = this.constructorRef ?:
          DeviceInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Set bits in the mask tell the synthetic constructor which arguments to replace with their
      // declared defaults, and the trailing null fills the DefaultConstructorMarker slot. A
      // missing mac still throws here.
      return localConstructor.newInstance(
          // mac
          mac ?: throw Util.missingProperty("mac", "mac", reader),

          appkey,

          deviceType,

          appVersion,

          mask, // DefaultConstructorMarker
          null
          )
    }
  }

  override fun toJson(writer: JsonWriter, `value`: DeviceInfo?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mac")
    stringAdapter.toJson(writer, value.mac)
    writer.name("appkey")
    stringAdapter.toJson(writer, value.appkey)
    writer.name("deviceType")
    stringAdapter.toJson(writer, value.deviceType)
    writer.name("app_version")
    stringAdapter.toJson(writer, value.appVersion)
    writer.endObject()
  }
}
