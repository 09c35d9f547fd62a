/*
 * Moshi adapter that turns a JSON object into a DeviceConfig and back. fromJson reads the four
 * keys in any order. It rejects an explicit null as soon as it reads one, and reports missing keys
 * only after the object closes. toJson writes the keys back in a fixed order.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class DeviceConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DeviceConfig>() {
  /**
   * selectName maps each key to its position here, and the when branches below use that position;
   * any other key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "activate", "barcode",
      "trial")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "msg")

  /**
   * Capacity 34 matches the output length: 21 prefix characters, 12 for the class name and 1 for
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("DeviceConfig").append(')') }

  override fun fromJson(reader: JsonReader): DeviceConfig {
    var msg: String? = null
    var activate: String? = null
    var barcode: String? = null
    var trial: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          msg = stringAdapter.fromJson(reader)
          if (msg == null) {
            throw Util.unexpectedNull("msg", "msg", reader)
          }
        }
        1 -> {
          activate = stringAdapter.fromJson(reader)
          if (activate == null) {
            throw Util.unexpectedNull("activate", "activate", reader)
          }
        }
        2 -> {
          barcode = stringAdapter.fromJson(reader)
          if (barcode == null) {
            throw Util.unexpectedNull("barcode", "barcode", reader)
          }
        }
        3 -> {
          trial = stringAdapter.fromJson(reader)
          if (trial == null) {
            throw Util.unexpectedNull("trial", "trial", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each required key that never appeared is reported with missingProperty; a repeated key is
    // not rejected, and the last value read wins.
    return DeviceConfig(
        msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
        activate = activate ?: throw Util.missingProperty("activate", "activate", reader),
        barcode = barcode ?: throw Util.missingProperty("barcode", "barcode", reader),
        trial = trial ?: throw Util.missingProperty("trial", "trial", reader)
    )
  }

  /**
   * A null value throws instead of writing JSON null; callers that need null support wrap the
   * adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: DeviceConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    stringAdapter.toJson(writer, value_.msg)
    writer.name("activate")
    stringAdapter.toJson(writer, value_.activate)
    writer.name("barcode")
    stringAdapter.toJson(writer, value_.barcode)
    writer.name("trial")
    stringAdapter.toJson(writer, value_.trial)
    writer.endObject()
  }
}
