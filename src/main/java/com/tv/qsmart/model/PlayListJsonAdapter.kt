/*
 * Reads and writes PlayList as a JSON object with ten keys, using shared Moshi adapters for Int,
 * String and nullable String. fromJson matches keys against options, keeps each value in a local,
 * and marks in a bit mask which parameters that can take defaults were seen. After endObject it
 * either calls the constructor directly or, when some were absent, calls Kotlin's synthetic
 * default-argument constructor through a reflected Constructor cached in constructorRef. toJson
 * writes all ten keys in a fixed order.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi Generated JsonAdapter for [PlayList] [PlayList] to JSON and JSON to [PlayList]
 */
class PlayListJsonAdapter(moshi: Moshi): JsonAdapter<PlayList>() {
    /**
     * Key order must match the when branches in fromJson: selectName returns the index in this
     * list, or -1 for a name not in it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "url", "userName",
        "password", "nick", "type", "status", "exp_date", "active_cons", "max_connections")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "type")

    /**
     * Holds the synthetic constructor after the first lookup; volatile so a value stored by one
     * thread is seen by others, though concurrent first calls may each look it up.
     */
    @Volatile
    private var constructorRef: Constructor<PlayList>? = null

    override fun toString(): String  = buildString(30) {
        append("GeneratedJsonAdapter(").append("PlayList").append(')')
    }

    override fun fromJson(reader: JsonReader): PlayList = reader.run {
        beginObject()
        // Starts with every bit set; bit i is cleared when constructor parameter i is read, for i
        // = 0 and 5 to 9, and a still-set bit makes the synthetic constructor use that parameter's
        // default.
        var mask = -1
        // Placeholder only: if id is absent its mask bit stays set and this 0 is ignored.
        var id:Int = 0
        var url:String? = null
        var userName:String? = null
        var password:String? = null
        var nick:String? = null
        var type:String? = null
        var status:String? = null
        var exp_date:String? = null
        var active_cons:String? = null
        var max_connections:String? = null
        while (hasNext()) {
            when (selectName(options)) {
                0 -> {
                    id = intAdapter.fromJson(this) ?:
                            throw Util.unexpectedNull("id", "id", this)
                    mask = mask and 0x01  .inv()
                }
                1 -> url = stringAdapter.fromJson(this) ?:
                        throw Util.unexpectedNull("url", "url", this)
                2 -> userName = stringAdapter.fromJson(this) ?:
                        throw Util.unexpectedNull("userName", "userName", this)
                3 -> password = stringAdapter.fromJson(this) ?:
                        throw Util.unexpectedNull("password", "password", this)
                4 -> nick = stringAdapter.fromJson(this) ?:
                        throw Util.unexpectedNull("nick", "nick", this)
                5 -> {
                    // A JSON null is stored as null and still clears the bit, so the default is
                    // not used.
                    type = nullableStringAdapter.fromJson(this)
                    mask = mask and 0x20  .inv()
                }
                6 -> {
                    status = nullableStringAdapter.fromJson(this)
                    mask = mask and 0x40  .inv()
                }
                7 -> {
                    exp_date = nullableStringAdapter.fromJson(this)
                    mask = mask and 0x80  .inv()
                }
                8 -> {
                    active_cons = nullableStringAdapter.fromJson(this)
                    mask = mask and 0x100 .inv()
                }
                9 -> {
                    max_connections = nullableStringAdapter.fromJson(this)
                    mask = mask and 0x200  .inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()

        // All properties with defaults were present: call the primary constructor directly.
        if (mask == -994) {
            // -994 is -1 with 0x01, 0x20, 0x40, 0x80, 0x100 and 0x200 (993 in all) cleared, so all
            // six were present; a missing required string still throws here.
            PlayList(id,
                url ?: throw Util.missingProperty("url", "url", this),
                userName ?: throw Util.missingProperty("userName", "userName", this),
                password ?: throw Util.missingProperty("password", "password", this),
                nick ?: throw Util.missingProperty("nick", "nick", this),
                type, status, exp_date, active_cons, max_connections
            )
        } else {
            // Example: JSON lacking only "status" leaves mask at -930, with bit 0x40 set, so this
            // path runs and status takes its default.
            val localConstructor: Constructor<PlayList> = this@PlayListJsonAdapter.constructorRef ?:
            PlayList::class.java.getDeclaredConstructor(Int::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java,  String::class.java,
                Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this@PlayListJsonAdapter.constructorRef = it }
            // The ten values are followed by the mask and a null marker, matching the parameter
            // types looked up above.
            localConstructor.newInstance(
                id,
                url ?: throw Util.missingProperty("url", "url", this),
                userName ?: throw Util.missingProperty("userName", "userName", this),
                password ?: throw Util.missingProperty("password", "password", this),
                nick ?: throw Util.missingProperty("nick", "nick", this),
                type,
                status,
                exp_date,
                active_cons,
                max_connections,
                mask, /* DefaultConstructorMarker */null
            )
        }
    }

    /**
     * Writes every key, including optional ones whose value is null, so names here must stay in
     * step with options.
     */
    override fun toJson(writer: JsonWriter, value_: PlayList?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        value_.run {
            writer.beginObject()
            writer.name("id")
            intAdapter.toJson(writer, id)
            writer.name("url")
            stringAdapter.toJson(writer, url)
            writer.name("userName")
            stringAdapter.toJson(writer, userName)
            writer.name("password")
            stringAdapter.toJson(writer, password)
            writer.name("nick")
            stringAdapter.toJson(writer, nick)
            writer.name("type")
            nullableStringAdapter.toJson(writer, type)
            writer.name("status")
            nullableStringAdapter.toJson(writer, status)
            writer.name("exp_date")
            nullableStringAdapter.toJson(writer, exp_date)
            writer.name("active_cons")
            nullableStringAdapter.toJson(writer, active_cons)
            writer.name("max_connections")
            nullableStringAdapter.toJson(writer, max_connections)
            writer.endObject()
        }
    }
}
