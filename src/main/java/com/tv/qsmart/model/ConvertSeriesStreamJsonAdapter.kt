/*
 * Converts ConvertSeriesStream objects to and from JSON with Moshi. fromJson reads keys in any
 * order, matches each to an index in options, and records which of five optional keys appeared by
 * clearing bits in mask0. Once the object closes it checks the four required strings. It then
 * builds the result with the plain constructor if all five optional keys appeared, or otherwise
 * with a defaults constructor found by reflection and cached in constructorRef. toJson writes all
 * fifteen keys in a fixed order using the same shared adapters.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ConvertSeriesStreamJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ConvertSeriesStream>() {
  /**
   * selectName returns a key's position in this list, or -1 for any other key; the when branches
   * and the mask bit numbers in fromJson both rely on this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("series_id", "name", "cover",
      "plot", "cast", "director", "genre", "added", "last_modified", "releaseDate",
      "backdrop_path", "rating", "episode_run_time", "category_id", "tmdb_id")

  /**
   * Adapters are looked up once and shared by every property of the same type:
   * nullableStringAdapter serves the nine optional text keys and stringAdapter the four required
   * ones.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "series_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "cover")

  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "tmdb_id")

  /**
   * Caches the defaults constructor after its first lookup; Volatile makes the cached value
   * visible to other threads, and if two threads race, both look it up and the last write wins.
   */
  @Volatile
  private var constructorRef: Constructor<ConvertSeriesStream>? = null

  /**
   * Capacity 41 is the exact output length: 21 characters of prefix, 19 of class name and 1
   * closing parenthesis.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ConvertSeriesStream").append(')') }

  override fun fromJson(reader: JsonReader): ConvertSeriesStream {
    var series_id: Int? = null
    var name: String? = null
    var cover: String? = null
    var plot: String? = null
    var cast: String? = null
    var director: String? = null
    var genre: String? = null
    var added: String? = null
    var last_modified: String? = null
    var releaseDate: String? = null
    var backdrop_path: String? = null
    var rating: String? = null
    var episode_run_time: String? = null
    var category_id: String? = null
    var tmdb_id: Any? = null
    // All bits start set; bits 7, 8, 9, 10 and 14, matching the indexes of added, last_modified,
    // releaseDate, backdrop_path and tmdb_id, are cleared when those keys appear, even if their
    // value is JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // series_id has no mask bit, so an absent key and a JSON null both leave it null.
          series_id = nullableIntAdapter.fromJson(reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader)
          // An explicit JSON null for a required key fails here with unexpectedNull, while a key
          // that never appears is reported after the loop with missingProperty.
          if (name == null) {
            throw Util.unexpectedNull("name", "name", reader)
          }
        }
        2 -> {
          cover = nullableStringAdapter.fromJson(reader)
        }
        3 -> {
          plot = nullableStringAdapter.fromJson(reader)
        }
        4 -> {
          cast = nullableStringAdapter.fromJson(reader)
        }
        5 -> {
          director = nullableStringAdapter.fromJson(reader)
        }
        6 -> {
          genre = nullableStringAdapter.fromJson(reader)
        }
        7 -> {
          added = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          last_modified = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          releaseDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          backdrop_path = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          rating = stringAdapter.fromJson(reader)
          if (rating == null) {
            throw Util.unexpectedNull("rating", "rating", reader)
          }
        }
        12 -> {
          episode_run_time = stringAdapter.fromJson(reader)
          if (episode_run_time == null) {
            throw Util.unexpectedNull("episode_run_time", "episode_run_time", reader)
          }
        }
        13 -> {
          category_id = stringAdapter.fromJson(reader)
          if (category_id == null) {
            throw Util.unexpectedNull("category_id", "category_id", reader)
          }
        }
        14 -> {
          tmdb_id = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        -1 -> {
          // Unknown keys are consumed, name and value, so the reader stays on the next entry.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffb87f is -1 with exactly bits 7, 8, 9, 10 and 14 cleared, so this branch runs only when
    // all five optional keys were present.
    if (mask0 == 0xffffb87f.toInt()) {
      if (name == null) {
        throw Util.missingProperty("name", "name", reader)
      }
      if (rating == null) {
        throw Util.missingProperty("rating", "rating", reader)
      }
      if (episode_run_time == null) {
        throw Util.missingProperty("episode_run_time", "episode_run_time", reader)
      }
      if (category_id == null) {
        throw Util.missingProperty("category_id", "category_id", reader)
      }
      return ConvertSeriesStream(
          series_id = series_id,
          name = name,
          cover = cover,
          plot = plot,
          cast = cast,
          director = director,
          genre = genre,
          added = added,
          last_modified = last_modified,
          releaseDate = releaseDate,
          backdrop_path = backdrop_path,
          rating = rating,
          episode_run_time = episode_run_time,
          category_id = category_id,
          tmdb_id = tmdb_id
      )
    }
    // The defaults constructor takes the same fifteen parameter types followed by an int mask and
    // the marker type.
    @Suppress("UNCHECKED_CAST")
    val localConstructor = this.constructorRef ?:
        ConvertSeriesStream::class.java.getDeclaredConstructor(
        Int::class.javaObjectType,
        String::class.java,
        String::class.java,
        String::class.java,
        String::class.java,
        String::class.java,
        String::class.java,
        String::class.java,
        String::class.java,
        String::class.java,
        String::class.java,
        String::class.java,
        String::class.java,
        String::class.java,
        Any::class.java,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
    // Each bit still set tells the constructor to use the declared default at that position; for
    // example, JSON holding only added gives mask0 0xffffff7f, so last_modified, releaseDate,
    // backdrop_path and tmdb_id get their defaults while added keeps the value read.
    return localConstructor.newInstance(
        series_id,
        name ?: throw Util.missingProperty("name", "name", reader),
        cover,
        plot,
        cast,
        director,
        genre,
        added,
        last_modified,
        releaseDate,
        backdrop_path,
        rating ?: throw Util.missingProperty("rating", "rating", reader),
        episode_run_time ?: throw Util.missingProperty("episode_run_time", "episode_run_time",
            reader),
        category_id ?: throw Util.missingProperty("category_id", "category_id", reader),
        tmdb_id,
        mask0,
        null
    )
  }

  /**
   * Writes every property in the same order as options; whether null values show up in the output
   * depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: ConvertSeriesStream?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("series_id")
    nullableIntAdapter.toJson(writer, value_.series_id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("cover")
    nullableStringAdapter.toJson(writer, value_.cover)
    writer.name("plot")
    nullableStringAdapter.toJson(writer, value_.plot)
    writer.name("cast")
    nullableStringAdapter.toJson(writer, value_.cast)
    writer.name("director")
    nullableStringAdapter.toJson(writer, value_.director)
    writer.name("genre")
    nullableStringAdapter.toJson(writer, value_.genre)
    writer.name("added")
    nullableStringAdapter.toJson(writer, value_.added)
    writer.name("last_modified")
    nullableStringAdapter.toJson(writer, value_.last_modified)
    writer.name("releaseDate")
    nullableStringAdapter.toJson(writer, value_.releaseDate)
    writer.name("backdrop_path")
    nullableStringAdapter.toJson(writer, value_.backdrop_path)
    writer.name("rating")
    stringAdapter.toJson(writer, value_.rating)
    writer.name("episode_run_time")
    stringAdapter.toJson(writer, value_.episode_run_time)
    writer.name("category_id")
    stringAdapter.toJson(writer, value_.category_id)
    writer.name("tmdb_id")
    nullableAnyAdapter.toJson(writer, value_.tmdb_id)
    writer.endObject()
  }
}
