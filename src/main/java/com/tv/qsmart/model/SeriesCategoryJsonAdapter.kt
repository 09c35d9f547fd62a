/*
 * Maps series category JSON to SeriesCategory and back, using one non-null String adapter for all
 * three keys. category_id and category_name are required, and playlistUrl is optional and becomes
 * an empty string when absent. Writing always emits all three keys, so a written category reads
 * back with the same playlistUrl.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class SeriesCategoryJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SeriesCategory>() {
  /**
   * The index of each name selects the matching branch in fromJson, so the list order and the
   * branches must stay aligned.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("category_id", "category_name",
      "playlistUrl")

  /**
   * The adapter is non-null, so a JSON null for any key reaches the unexpectedNull checks instead
   * of being stored.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "category_id")

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("SeriesCategory").append(')') }

  public override fun fromJson(reader: JsonReader): SeriesCategory {
    var category_id: String? = null
    var category_name: String? = null
    var playlistUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for category_id throws immediately, naming both the property and the
        // JSON key.
        0 -> category_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("category_id",
            "category_id", reader)
        1 -> category_name = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("category_name", "category_name", reader)
        // Even this optional key rejects an explicit null. Only its absence falls back to the
        // empty-string default below.
        2 -> playlistUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playlistUrl",
            "playlistUrl", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, the input {"category_id":"7"} passes the loop but throws here, via
    // missingProperty, for category_name.
    return SeriesCategory(
      category_id = category_id ?: throw Util.missingProperty("category_id", "category_id", reader),
      category_name = category_name ?: throw Util.missingProperty("category_name", "category_name",
          reader),
      playlistUrl = playlistUrl ?: "",
    )
  }

  /**
   * A null value throws. Wrap the adapter in nullSafe() to write nulls.
   */
  public override fun toJson(writer: JsonWriter, value_: SeriesCategory?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("category_id")
    stringAdapter.toJson(writer, value_.category_id)
    writer.name("category_name")
    stringAdapter.toJson(writer, value_.category_name)
    writer.name("playlistUrl")
    stringAdapter.toJson(writer, value_.playlistUrl)
    writer.endObject()
  }
}
