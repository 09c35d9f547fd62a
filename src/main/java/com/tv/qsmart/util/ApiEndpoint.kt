package com.tv.qsmart.util

import android.content.Context
import android.graphics.Bitmap
import android.provider.Settings
import android.util.Base64
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.SeriesCategory
import com.tv.qsmart.screen.seriesinfo.CastAdapter
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.random.Random

object ApiEndpoint {

    /**
     * Credentials and ids are inserted verbatim with no URL encoding. playList.url is expected
     * without a trailing slash.
     */
    fun liveStreamUrl(playList: PlayList, streamId: String, format: String): String =
        "${playList.url}/live/${playList.userName}/${playList.password}/$streamId.$format"

    fun liveStreamsUrl(playList: PlayList): String =
        "${playList.url}/player_api.php?username=${playList.userName}&password=${playList.password}&action=get_live_streams"

    fun liveCategoriesUrl(playList: PlayList): String =
        "${playList.url}/player_api.php?username=${playList.userName}&password=${playList.password}&action=get_live_categories"

    fun liveSimpleDataTableUrl(playList: PlayList, liveStream: LiveStream): String =
        "${playList.url}/player_api.php?username=${playList.userName}&password=${playList.password}&action=get_simple_data_table&stream_id=${liveStream.stream_id}"

    fun vodCategoriesUrl(playList: PlayList): String =
        "${playList.url}/player_api.php?username=${playList.userName}&password=${playList.password}&action=get_vod_categories"

    fun vodStreamsUrl(playList: PlayList): String =
        "${playList.url}/player_api.php?username=${playList.userName}&password=${playList.password}&action=get_vod_streams"

    fun vodStreamsByCategoryUrl(playList: PlayList, movieCategory: MovieCategory): String =
        "${playList.url}/player_api.php?username=${playList.userName}&password=${playList.password}&action=get_vod_streams&category_id=${movieCategory.category_id}"

    /**
     * A null vodId is written literally as "vod_id=null".
     */
    fun vodInfoUrl(playList: PlayList, vodId: Int?): String =
        "${playList.url}/player_api.php?username=${playList.userName}&password=${playList.password}&action=get_vod_info&vod_id=${vodId}"

    fun seriesCategoriesUrl(playList: PlayList): String =
        "${playList.url}/player_api.php?username=${playList.userName}&password=${playList.password}&action=get_series_categories"

    fun seriesUrl(playList: PlayList): String =
        "${playList.url}/player_api.php?username=${playList.userName}&password=${playList.password}&action=get_series"

    fun seriesByCategoryUrl(playList: PlayList, seriesCategory: SeriesCategory): String =
        "${playList.url}/player_api.php?username=${playList.userName}&password=${playList.password}&action=get_series&category_id=${seriesCategory.category_id}"

    fun playerApiUrl(playList: PlayList): String =
        "${playList.url}/player_api.php?username=${playList.userName}&password=${playList.password}"

    fun simpleDataTableUrl(playList: PlayList, liveStream: LiveStream): String =
        "${playList.url}/player_api.php?username=${playList.userName}&password=${playList.password}&action=get_simple_data_table&stream_id=${liveStream.stream_id}"

    /**
     * Throws IllegalArgumentException if the input is not valid Base64.
     */
    fun decodeBase64(s: String): String =
        String(Base64.decode(s, Base64.DEFAULT), Charsets.UTF_8)

    fun generateAppKey(macAddress: String): String {
        try {
            // The decoded key must be 16, 24 or 32 bytes or cipher.init throws, which makes the
            // method return "".
            val keyBytes = Base64.decode(CastAdapter.keyBase64(), Base64.DEFAULT)
            val secretKey = SecretKeySpec(keyBytes, "AES")

            // A fresh random 16-byte IV on each call means the same MAC address never yields the
            // same key twice.
            val combined = Random.nextBytes(16)
            val iv = IvParameterSpec(combined)
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv)
            val encrypted = cipher.doFinal(macAddress.toByteArray(Charsets.UTF_8))
            val value = Base64.encodeToString(encrypted, Base64.NO_WRAP)
            val ivValue = Base64.encodeToString(combined, Base64.NO_WRAP)

            val mac = Mac.getInstance("HmacSHA256")
            mac.init(secretKey)
            // The HMAC-SHA256 uses the same key as the cipher and covers the Base64 IV followed by
            // the Base64 ciphertext, in that order. The result is 64 lowercase hex characters.
            val macBytes = mac.doFinal((ivValue + value).toByteArray(Charsets.UTF_8))
            val macHex = macBytes.joinToString("") { "%02x".format(it) }

            val json = """
            {
                "iv":"$ivValue",
                "value":"$value",
                "mac":"$macHex"
            }
            """.trimIndent()
            // The caller gets Base64 of a JSON object holding iv, value and mac. Any failure
            // returns "", never null.
            return Base64.encodeToString(json.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        } catch (e: Exception) {
            return ""
        }
    }

    fun createQrCode(text: String): Bitmap? {
        return try {

            val hints = HashMap<EncodeHintType, Any>()
            hints[EncodeHintType.MARGIN] = 0
            hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
            val size = 512
            // Margin 0 leaves no quiet zone in the bitmap, so any white border around the code
            // must come from the layout.
            val bitMatrix = MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints)
            val width = bitMatrix.width
            val height = bitMatrix.height
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                val offset = y * width
                for (x in 0 until width) {
                    // Read the bit for (x, y) from the packed row words
                    val bit = if (bitMatrix.get(x, y)) 1 else 0
                    // -16777216 is opaque black (0xFF000000) and -1 is opaque white (0xFFFFFFFF)
                    // as ARGB_8888 ints.
                    pixels[offset + x] = if (bit != 0) -16777216 else -1
                }
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            bitmap
        } catch (e: Exception) {

            // Any encoding or bitmap failure gives null rather than throwing.
            null
        }
    }

    // Normalize MAC address format, handle blank/invalid input
    fun normalizeMac(mac: String): String {
        if (mac.isBlank()) return "00:00:00:00:00:00"
        val m = mac.trim()
        return if (m.contains(":")) {
            val normalized = m.split(":")
                .filter { it.isNotBlank() }
                .map { it.uppercase(Locale.US).padStart(2, '0') }
                .joinToString(":")
            // Empty segments are dropped and single digits padded, so "a:b:c:d:e:f" gives
            // "0A:0B:0C:0D:0E:0F". Any other length falls back to all zeros.
            if (normalized.length == 17) normalized else "00:00:00:00:00:00"
        } else {
            val hexOnly = m.replace("[^0-9A-Fa-f]".toRegex(), "")
            if (hexOnly.length == 12) {
                // Separators are ignored, so "aa-bb-cc-dd-ee-ff" gives "AA:BB:CC:DD:EE:FF".
                hexOnly.chunked(2).joinToString(":") { it.uppercase(Locale.US) }
            } else {
                "00:00:00:00:00:00"
            }
        }
    }

    // Uppercase helper
    fun toUpper(value: String): String = value.uppercase(Locale.US)

    // Get the best MAC address, prefer Ethernet, then Wi-Fi, handle exceptions
    fun getBestMacAddress(context: Context): String {
        val prioritized = listOf("eth0", "wlan0")
        // Read MAC address from /sys/class/net/<iface>/address
        for (iface in prioritized) {
            try {
                val file = File("/sys/class/net/$iface/address")
                if (file.exists()) {
                    val mac = BufferedReader(InputStreamReader(FileInputStream(file))).use { it.readLine()?.trim() }

                    // Normalize result
                    if (mac.isNullOrEmpty() || mac.length < 12) continue
                    val normalizedMac = normalizeMac(mac)
                    return toUpper(normalizedMac)
                }
            } catch (_: Exception) { /* ignore */ }
        }

        // Fallback to NetworkInterface hardware address
        try {
            val ifaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (iface in ifaces) {
                val name = iface.name.lowercase(Locale.US)
                // Only eth0 and wlan0 are considered here, matching the sysfs pass.
                if (!prioritized.contains(name)) continue
                val raw = iface.hardwareAddress ?: continue
                if (raw.isEmpty()) continue
                // For a Byte argument, %02x prints two unsigned hex digits, e.g. -1 becomes "ff".
                val mac = raw.joinToString(":") { String.format("%02x", it) }
                val normalizedMac = normalizeMac(mac)
                if (normalizedMac != "00:00:00:00:00:00") return toUpper(normalizedMac)
            }
        } catch (_: Exception) { /* ignore */ }

        // Fallback to Android ID
        try {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            if (!androidId.isNullOrEmpty()) {
                // Convert Android ID to MAC-like format
                val normalizedMac = normalizeMac(
                    androidId
                        .replace("[^0-9A-Fa-f]".toRegex(), "")
                        .take(12)
                        .padEnd(12, '0')
                        .chunked(2)
                        .joinToString(":") { it.uppercase(Locale.US) }
                )
                return toUpper(normalizedMac)
            }
        } catch (_: Exception) { /* ignore */ }
        return toUpper("00:00:00:00:00:00")
    }

    /**
     * This is one shared mutable list, so any change made by a caller is seen by every other user.
     */
    val vlcOptions: ArrayList<String> = arrayListOf(
        "-vvv",
        "--http-reconnect",
        "--network-caching=3000",
        "--avcodec-hw=any"
    )

    fun getDeviceMacAddress(context: Context): String = getBestMacAddress(context)

    fun formatDuration(duration: Long): String {
        if (duration < 0) {
            return "00:00:00"
        }

        val hours = TimeUnit.MILLISECONDS.toHours(duration)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(hours)
        // Hours are not wrapped at 24, so 3,723,000 ms gives "01:02:03" and 90,000,000 ms gives
        // "25:00:00".
        val seconds = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))

        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    fun toHourMinute(dateTimeString: String): String {
        return try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val outputFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            // Input and output use the same default time zone, so the clock time is kept: "...
            // 14:05:33" gives "14:05".
            val date = inputFormat.parse(dateTimeString)
            date?.let { outputFormat.format(it) } ?: "00:00"
        } catch (e: Exception) {
            "00:00"
        }
    }

    fun toEpochSeconds(dateTimeString: String): Long {
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        // Unlike toHourMinute, this throws DateTimeParseException on bad input. The time is read
        // in the system default zone.
        val dateTime = LocalDateTime.parse(dateTimeString, formatter)
        val zoneId = ZoneId.systemDefault()
        return dateTime.atZone(zoneId).toEpochSecond()
    }
}
