/*
 * Turns any Retrofit request value into a UTF-8 plain-text body using its toString(), so a null
 * value becomes the text "null".
 */
package app.network.convert

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import retrofit2.Converter

internal object PlainTextRequestBodyConverter : Converter<Any?, RequestBody> {
	private val MEDIA_TYPE = "text/plain; charset=UTF-8".toMediaType()

	override fun convert(value: Any?) = RequestBody.create(MEDIA_TYPE, value.toString())
}
