/*
 * Reads and writes ResponseStatus<T> for one concrete T. The "status" key goes through Moshi's Int
 * adapter, and "data" goes through whatever adapter Moshi resolves for the single type argument
 * passed in types. Reading requires a non-null status, and a missing or null "data" yields null.
 * Writing emits both keys.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

@Suppress("UNCHECKED_CAST")
public class ResponseStatusJsonAdapter<T>(
  moshi: Moshi,
  types: Array<Type>,
) : JsonAdapter<ResponseStatus<T>>() {
  init {
    // Fails with IllegalArgumentException unless exactly one type argument is supplied, which is
    // the concrete type used for T.
    require(types.size == 1) {
        "TypeVariable mismatch: Expecting 1 type for generic type variables [T], " +
        "but received ${types.size}"
    }
  }

  private val options: JsonReader.Options = JsonReader.Options.of("status", "data")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

  /**
   * types[0] is the resolved payload type. The cast cannot be checked at runtime, which is why the
   * class suppresses that warning.
   */
  private val nullableTNullableAnyAdapter: JsonAdapter<T> =
      moshi.adapter<T>(types[0], emptySet(), "data") as JsonAdapter<T>

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ResponseStatus").append(')') }

  public override fun fromJson(reader: JsonReader): ResponseStatus<T> {
    var status: Int? = null
    var data: T? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for status throws here, while an absent status is caught after the
        // loop by missingProperty.
        0 -> status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
            reader)
        // A null or absent "data" leaves data null, and the cast below passes that null through
        // even when T is a non-null type.
        1 -> data = nullableTNullableAnyAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both checks run only after endObject, so the whole object is consumed before a missing
    // status is reported.
    return ResponseStatus<T>(
      status = status ?: throw Util.missingProperty("status", "status", reader),
      data = data as T,
    )
  }

  /**
   * A null value throws. Use nullSafe() to write nulls.
   */
  public override fun toJson(writer: JsonWriter, value_: ResponseStatus<T>?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.name("data")
    nullableTNullableAnyAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
