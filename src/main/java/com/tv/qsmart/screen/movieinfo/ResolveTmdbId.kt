/*
 * Searches baseUrl's search/movie endpoint for a title, with an optional year filter, and returns
 * the id of the first result. The blocking OkHttp call runs on IO. An encoding failure, a
 * non-success status or any exception, such as an unparsable body, gives null.
 */
package com.tv.qsmart.screen.movieinfo

import okhttp3.Request
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun MovieInfo.resolveTmdbId(
    title: String,
    year: String?
): Int? = withContext(Dispatchers.IO) {

    // URLEncoder form-encodes the title, so "a b" becomes "a+b"; the year is appended without
    // encoding.
    val encodedTitle = try {
        URLEncoder.encode(title, "UTF-8")
    } catch (e: Exception) {
        return@withContext null
    }

    val url = buildString {
        append(baseUrl)
        append("/search/movie?query=")
        append(encodedTitle)
        append(if (year != null) "&year=$year" else "")
    }

    try {
        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        val request = requestBuilder.build()

        val response = httpClient.value.newCall(request).execute()

        val result: Int?

        if (!response.isSuccessful) {

            response.close()
            return@withContext null }
        else {
            val body = response.body?.string() ?: ""

            val json = JSONObject(body)

            val results = json.optJSONArray("results")

            val firstResult = results?.optJSONObject(0)

            // No results gives null, but a first result lacking an id gives 0 through optInt.
            result = firstResult?.optInt("id")
        }
            response.close()
            return@withContext result
    } catch (e: Exception) {
        // Any failure yields the null result below.
    }
    null
}
