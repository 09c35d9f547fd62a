/*
 * Converts EpisodeInfo to and from JSON objects with Moshi. fromJson matches each key against a
 * fixed options list and hands the value to a per-type adapter. It then builds the object
 * directly, or through the Kotlin defaults constructor when tmdb_id was absent. toJson writes all
 * five fields in a fixed order, passing nulls to the nullable adapters.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class EpisodeInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EpisodeInfo>() {
  /**
   * selectName returns a key's position in this list, so the order here must match the cases 0 to
   * 4 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("movie_image", "plot",
      "releasedate", "duration_secs", "tmdb_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "movie_image")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "duration_secs")

  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "tmdb_id")

  @Volatile
  private var constructorRef: Constructor<EpisodeInfo>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("EpisodeInfo").append(')') }

  override fun fromJson(reader: JsonReader): EpisodeInfo {
    var movie_image: String? = null
    var plot: String? = null
    var releaseDate: String? = null
    var duration_secs: Int? = null
    var tmdb_id: Any? = null
    // Bit 4 (0x10) belongs to tmdb_id, the only defaulted parameter; a set bit tells the defaults
    // constructor to use that default, so -1 starts with every default requested.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> movie_image = nullableStringAdapter.fromJson(reader)
        1 -> plot = nullableStringAdapter.fromJson(reader)
        2 -> releaseDate = nullableStringAdapter.fromJson(reader)
        3 -> {
          duration_secs = intAdapter.fromJson(reader)
          // An explicit JSON null fails here, while a missing key is only caught when the object
          // is built.
          if (duration_secs == null) {
            throw Util.unexpectedNull("duration_secs", "duration_secs", reader)
          }
        }
        4 -> {
          tmdb_id = nullableAnyAdapter.fromJson(reader)
          // $mask and 0x10.inv()
          mask0 = mask0 and 0xffffffef.toInt()
        }
      }
    }
    reader.endObject()
    // Example: if tmdb_id was read, -1 and 0xffffffef gives 0xffffffef, so the plain constructor
    // runs; if not, mask0 stays -1 and the reflective path supplies the default.
    if (mask0 == 0xffffffef.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return EpisodeInfo(
          movie_image = movie_image,
          plot = plot,
          releaseDate = releaseDate,
          duration_secs = duration_secs ?: throw Util.missingProperty("duration_secs",
              "duration_secs", reader),
          tmdb_id = tmdb_id
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<EpisodeInfo> = this.constructorRef ?:
        EpisodeInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Any::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The mask picks which parameters take their defaults, and the trailing null fills the marker
    // parameter that tells this synthetic constructor apart.
    return localConstructor.newInstance(
        movie_image,
        plot,
        releaseDate,
        duration_secs ?: throw Util.missingProperty("duration_secs", "duration_secs", reader),
        tmdb_id,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: EpisodeInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("movie_image")
    nullableStringAdapter.toJson(writer, value_.movie_image)
    writer.name("plot")
    nullableStringAdapter.toJson(writer, value_.plot)
    writer.name("releasedate")
    nullableStringAdapter.toJson(writer, value_.releaseDate)
    writer.name("duration_secs")
    intAdapter.toJson(writer, value_.duration_secs)
    writer.name("tmdb_id")
    nullableAnyAdapter.toJson(writer, value_.tmdb_id)
    writer.endObject()
  }
}
