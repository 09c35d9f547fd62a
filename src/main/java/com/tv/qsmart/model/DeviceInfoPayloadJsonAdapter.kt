/*
 * Converts JSON objects to DeviceInfoPayload and back, passing each field to a Moshi adapter for
 * its type: String, nullable String, Boolean, List of PlayList and nullable Vpn. fromJson reads
 * keys in any order, rejects an explicit null for mac, either Boolean or playlistUrl, and uses a
 * bit mask to note whether appkey appeared. If appkey appeared, the object is built directly.
 * Otherwise the Kotlin default-argument constructor is found by reflection, cached in
 * constructorRef and given the mask so that appkey takes its default. toJson writes all six keys
 * in a fixed order.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceInfoPayloadJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DeviceInfoPayload>() {
  /**
   * The position of each name here is the index that selectName returns and that the when branches
   * match on; playlistUrl is the JSON key for the playList property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("mac", "appkey",
      "hasUserSubscribe", "isSubscriptionOver", "playlistUrl", "vpn")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "mac")

  /**
   * The nullable adapters let appkey and vpn accept a JSON null without throwing, unlike the
   * fields read through stringAdapter and booleanAdapter.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "appkey")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "hasUserSubscribe")

  private val listOfPlayListAdapter: JsonAdapter<List<PlayList>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      PlayList::class.java), emptySet(), "playList")

  private val nullableVpnAdapter: JsonAdapter<Vpn?> = moshi.adapter(Vpn::class.java, emptySet(),
      "vpn")

  @Volatile
  private var constructorRef: Constructor<DeviceInfoPayload>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("DeviceInfoPayload").append(')') }

  override fun fromJson(reader: JsonReader): DeviceInfoPayload {
    var mac: String? = null
    var appkey: String? = null
    var hasUserSubscribe: Boolean? = null
    var isSubscriptionOver: Boolean? = null
    var playList: List<PlayList>? = null
    var vpn: Vpn? = null
    // Only bit 1, for appkey, is ever cleared, because appkey is the one parameter with a declared
    // default. The other fields are either required or, like vpn, simply stay null when absent.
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
          // Bit 1 is cleared even when the value is JSON null, because the key was present, so the
          // null is kept instead of the default.
          appkey = nullableStringAdapter.fromJson(reader)
          mask = mask and (2.inv())

        }

        2 -> {
          // hasUserSubscribe
          hasUserSubscribe = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("hasUserSubscribe", "hasUserSubscribe", reader)
        }

        3 -> {
          isSubscriptionOver = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("isSubscriptionOver", "isSubscriptionOver", reader)
        }

        4 -> {
          // playList
          playList = listOfPlayListAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("playList", "playlistUrl", reader)
        }

        5 -> {
          // A missing vpn key and an explicit null both leave vpn null, and neither changes the
          // mask.
          vpn = nullableVpnAdapter.fromJson(reader)
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffd is -1 with only bit 1 cleared, so this path is taken exactly when the appkey key
    // appeared. Absent required fields still throw missingProperty.
    if (mask == 0xfffffffd.toInt()) {
      // All parameters present, return new instead of constructing via reflection.
      return DeviceInfoPayload(
          mac = mac ?: throw Util.missingProperty("mac", "mac", reader),

          appkey = appkey,

          hasUserSubscribe = hasUserSubscribe ?: throw
              Util.missingProperty("hasUserSubscribe", "hasUserSubscribe", reader),

          isSubscriptionOver = isSubscriptionOver ?: throw
              Util.missingProperty("isSubscriptionOver", "isSubscriptionOver", reader),

          playList = playList ?: throw Util.missingProperty("playList", "playlistUrl", reader),

          vpn = vpn
      )
    } else {
      // Some parameters missing, construct using reflection (as this adapter doesn't handle Kotlin defaults)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<DeviceInfoPayload> = this.constructorRef ?:
          DeviceInfoPayload::class.java.getDeclaredConstructor(String::class.java, String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, List::class.java, Vpn::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // This is reached only when appkey was absent. Bit 1 stays set in the mask passed below, so
      // the synthetic constructor substitutes appkey's default, and the null fills the
      // DefaultConstructorMarker parameter.
      return localConstructor.newInstance(
          // mac
          mac ?: throw Util.missingProperty("mac", "mac", reader),

          appkey,

          // hasUserSubscribe
          hasUserSubscribe ?: throw
              Util.missingProperty("hasUserSubscribe", "hasUserSubscribe", reader),

          // isSubscriptionOver
          isSubscriptionOver ?: throw
              Util.missingProperty("isSubscriptionOver", "isSubscriptionOver", reader),

          // playList
          playList ?: throw Util.missingProperty("playList", "playlistUrl", reader),

          vpn,

          mask, // DefaultConstructorMarker
          null
          )
    }
  }

  override fun toJson(writer: JsonWriter, `value`: DeviceInfoPayload?) {
    // A null value throws instead of writing JSON null, so the adapter must be wrapped with
    // nullSafe to allow null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mac")
    stringAdapter.toJson(writer, value.mac)
    writer.name("appkey")
    nullableStringAdapter.toJson(writer, value.appkey)
    writer.name("hasUserSubscribe")
    booleanAdapter.toJson(writer, value.hasUserSubscribe)
    writer.name("isSubscriptionOver")
    booleanAdapter.toJson(writer, value.isSubscriptionOver)
    writer.name("playlistUrl")
    listOfPlayListAdapter.toJson(writer, value.playList)
    writer.name("vpn")
    nullableVpnAdapter.toJson(writer, value.vpn)
    writer.endObject()
  }
}
