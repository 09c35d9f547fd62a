/*
 * Converts Userinfo to and from a JSON object with Moshi. fromJson accepts names in any order and
 * matches each by index against options. It keeps each value in a local nullable variable and
 * builds Userinfo only after the closing brace. It throws if a required field is absent or is an
 * explicit JSON null. toJson writes all seven names in a fixed order and hands each value to the
 * string, nullable-string or list adapter that it got from the Moshi instance at construction.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UserinfoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Userinfo>() {
  /**
   * The order here fixes the when branches in fromJson: selectName returns 0 for username through
   * 6 for allowed_output_formats, and -1 for any other name.
   */
  private val options: JsonReader.Options = 
      JsonReader.Options.of("username", "password", "active_cons", "exp_date",
      "max_connections", "status", "allowed_output_formats")

  /**
   * Shared by the four required string fields: username, password, active_cons and
   * max_connections.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  /**
   * Used for exp_date and status, the only two fields that accept JSON null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "exp_date")

  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "allowed_output_formats")

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Userinfo").append(')') }

  override fun fromJson(reader: JsonReader): Userinfo {
    var username: String? = null
    var password: String? = null
    var active_cons: String? = null
    var exp_date: String? = null
    var max_connections: String? = null
    var status: String? = null
    var allowed_output_formats: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A present but null username fails at once here, while an absent one fails only after
        // endObject.
        0 -> {
            // username
            username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
                "username", reader)
        }

        1 -> {
            // password
            password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
                "password", reader)
        }

        2 -> {
            // active_cons
            active_cons = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("active_cons",
                "active_cons", reader)
        }

        // An explicit JSON null leaves exp_date null, which is the same result as omitting the
        // key.
        3 -> {
            // exp_date
            exp_date = nullableStringAdapter.fromJson(reader)
        }

        4 -> {
            // max_connections
            max_connections = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("max_connections", "max_connections", reader)
        }

        5 -> {
            // status
            status = nullableStringAdapter.fromJson(reader)
        }

        6 -> {
            // allowed_output_formats
            allowed_output_formats = listOfStringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("allowed_output_formats", "allowed_output_formats",
                reader)
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing required keys are checked only here, so a duplicate key just overwrites the earlier
    // value; for example {"username":"a","username":"b"} yields username b.
    return Userinfo(
        username = username ?: throw Util.missingProperty("username", "username", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader),
        active_cons = active_cons ?: throw Util.missingProperty("active_cons", "active_cons",
            reader),
        exp_date = exp_date,
        max_connections = max_connections ?: throw Util.missingProperty("max_connections", "max_connections", reader),
        status = status,
        allowed_output_formats = allowed_output_formats ?: throw Util.missingProperty("allowed_output_formats", "allowed_output_formats", reader),
    )
  }

  override fun toJson(writer: JsonWriter, value_: Userinfo?) {
    // A null Userinfo is rejected rather than written as JSON null, so callers with nullable
    // values need the nullSafe wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.name("active_cons")
    stringAdapter.toJson(writer, value_.active_cons)
    writer.name("exp_date")
    nullableStringAdapter.toJson(writer, value_.exp_date)
    writer.name("max_connections")
    stringAdapter.toJson(writer, value_.max_connections)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("allowed_output_formats")
    listOfStringAdapter.toJson(writer, value_.allowed_output_formats)
    writer.endObject()
  }
}
