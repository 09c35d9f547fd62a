/*
 * Converts Vpn to and from a JSON object with Moshi. fromJson matches each name against options,
 * stores the value in a local nullable variable and builds Vpn after the closing brace. No key is
 * required, so an absent key and a JSON null both leave that property null. toJson writes the five
 * names in a fixed order and passes the nested subscription to the VpnSubscription adapter taken
 * from Moshi.
 */
package com.tv.qsmart.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VpnJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Vpn>() {
  /**
   * The position in this list is the selectName result that the when branches below match: 0 for
   * vpnEndpoint through 4 for subscription, and -1 for anything else.
   */
  private val options: JsonReader.Options = 
      JsonReader.Options.of("vpnEndpoint", "vpnPrivateIP", "vpnPrivateKey",
      "vpnPublicKey", "subscription")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "vpnEndpoint")

  /**
   * Hands the nested subscription object to the adapter Moshi holds for VpnSubscription, and a
   * JSON null gives a null subscription.
   */
  private val nullableVpnSubscriptionAdapter: JsonAdapter<VpnSubscription?> = moshi.adapter(VpnSubscription::class.java,
      emptySet(), "subscription")

  override fun toString(): String = buildString(25) {
      append("GeneratedJsonAdapter(").append("Vpn").append(')') }

  override fun fromJson(reader: JsonReader): Vpn {
    var vpnEndpoint: String? = null
    var vpnPrivateIP: String? = null
    var vpnPrivateKey: String? = null
    var vpnPublicKey: String? = null
    var subscription: VpnSubscription? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // vpnEndpoint
            vpnEndpoint = nullableStringAdapter.fromJson(reader)
        }

        1 -> {
            // vpnPrivateIP
            vpnPrivateIP = nullableStringAdapter.fromJson(reader)
        }

        2 -> {
            // vpnPrivateKey
            vpnPrivateKey = nullableStringAdapter.fromJson(reader)
        }

        3 -> {
            // vpnPublicKey
            vpnPublicKey = nullableStringAdapter.fromJson(reader)
        }

        4 -> {
            // subscription
            subscription = nullableVpnSubscriptionAdapter.fromJson(reader)
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A duplicate key keeps the last value read, because each branch simply overwrites its
    // variable.
    return Vpn(
        vpnEndpoint = vpnEndpoint,
        vpnPrivateIP = vpnPrivateIP,
        vpnPrivateKey = vpnPrivateKey,
        vpnPublicKey = vpnPublicKey,
        subscription = subscription,
    )
  }

  override fun toJson(writer: JsonWriter, value_: Vpn?) {
    // A null Vpn is refused rather than written, so callers that need null must wrap the adapter
    // with nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("vpnEndpoint")
    nullableStringAdapter.toJson(writer, value_.vpnEndpoint)
    writer.name("vpnPrivateIP")
    nullableStringAdapter.toJson(writer, value_.vpnPrivateIP)
    writer.name("vpnPrivateKey")
    nullableStringAdapter.toJson(writer, value_.vpnPrivateKey)
    writer.name("vpnPublicKey")
    nullableStringAdapter.toJson(writer, value_.vpnPublicKey)
    writer.name("subscription")
    nullableVpnSubscriptionAdapter.toJson(writer, value_.subscription)
    writer.endObject()
  }
}
