package com.tv.qsmart.convertor

import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.tv.qsmart.model.ConvertSeriesStream
import com.tv.qsmart.model.Episode
import com.tv.qsmart.model.EpisodeMeta
import com.tv.qsmart.model.SeriesStreamInfo
import org.json.JSONObject
import javax.inject.Inject

/**
 * Moshi Json Adapter for Converting Any Season Stream to SeriesStreamInfo
 *
 * @param moshiBuilder an instance of Moshi.Builder
 */
class StreamFactoryAdapter @Inject constructor(moshiBuilder: Moshi.Builder) {

    private val info = "info"
    private val backdropPath = "backdrop_path"
    private val episodes = "episodes"

    /**
     * Lazy initialization of moshi from the moshi builder.
     */
    private val moshi: Moshi by lazy {
        moshiBuilder.build()
    }

    // helper: normalize one episode map to what your Episode model expects
    private fun fixEpisodeMap(original: Map<*, *>): Map<*, *> {
        val m = original.toMutableMap()

        // episode_num: number -> String
        if (m.containsKey("episode_num")) {
            val v = m["episode_num"]
            // Moshi reads every JSON number as a Double, so a numeric episode_num is stored as its
            // whole number: 1 gives "1", not "1.0".
            if (v is Number) m["episode_num"] = v.toLong().toString()
        }

        // info map adjustments
        if (m.containsKey("info")) {
            val infoAny = m["info"]
            if (infoAny is Map<*, *>) {
                val infoM = infoAny.toMutableMap()

                // releasedate: object {"date": "..."} -> String
                if (infoM.containsKey("releasedate")) {
                    val r = infoM["releasedate"]
                    if (r is Map<*, *>) {
                        // A releasedate object is replaced by its "date" entry as a String, or
                        // null when that entry is missing.
                        infoM["releasedate"] = r["date"]?.toString()
                    }
                } else if (infoM.containsKey("release_date")) {
                    // if release_date is present, mirror it to releasedate
                    infoM["releasedate"] = infoM["release_date"]
                }

                // tmdb_id: number -> String (if present)
                if (infoM.containsKey("tmdb_id")) {
                    val t = infoM["tmdb_id"]
                    if (t is Number) infoM["tmdb_id"] = t.toLong().toString()
                }

                // The info entry is replaced only when it was a map; other values pass through
                // untouched.
                m["info"] = infoM
            }
        }

        return m
    }

    /**
     * Here we parse the object manually and then assign it to a SeriesStreamInfo object.
     *
     * @param value the api response to be parse as SeriesStreamInfo
     *
     * @return SeriesStreamInfo
     *
     * @see SeriesStreamInfo
     */
    @FromJson
    fun fromJson(value: Any?): SeriesStreamInfo? {
        // Returns null for null or non-map input.
        value ?: return null
        if (value !is Map<*, *>) return null

        // 1) Build the episode metas directly from value["episodes"]
        val episodesList = mutableListOf<EpisodeMeta>()
        val episodesAny = value[episodes]
        if (episodesAny is Map<*, *>) {
            // Each key of episodes is a season, used as a String; entries whose value isn't a list
            // are skipped.
            for ((seasonKey, list) in episodesAny) {
                val seasonNum = seasonKey.toString()
                if (list is List<*>) {
                    // Non-map entries and ones Moshi fails to parse are dropped, so a season may
                    // end up with an empty list.
                    val eps = list.mapNotNull { epAny ->
                        if (epAny is Map<*, *>) {
                            val fixed = fixEpisodeMap(epAny)
                            try {
                                moshi.adapter(Episode::class.java).fromJson(JSONObject(fixed).toString())
                            } catch (e: Exception) {
                                null // skip bad episodes rather than crashing the whole item
                            }
                        } else null
                    }
                    // Seasons are appended in the map's iteration order.
                    episodesList += EpisodeMeta(seasonNum, eps)
                }
            }
        }

        // 2) Prepare SeriesStream json from value["info"]
        val infoMap = value[info] as? Map<*, *> ?: emptyMap<Any?, Any?>()
        val inputJson = JSONObject(infoMap)

        // Backdrop path: if list -> first element (optional)
        if (infoMap.containsKey(backdropPath)) {
            val backdrop = infoMap[backdropPath]
            if (backdrop is List<*>) {
                // A non-empty list becomes its first element as a String; an empty list puts null,
                // which removes the key.
                inputJson.put(backdropPath, if (backdrop.isNotEmpty()) backdrop.first().toString() else null)
            }
        }

        // tmdb fallback if "tmdb_id" missing
        if (!inputJson.has("tmdb_id") && infoMap.containsKey("tmdb")) {
            // The template turns a null tmdb value into the string "null"; a number (a Double from
            // Moshi) gives its whole number.
            inputJson.put("tmdb_id", "${infoMap["tmdb"].let { if (it is Number) it.toLong() else it }}")
        }

        // Parsed independently of the episodes, so stream may be null while episodesList is
        // filled.
        val stream = if (value[info] !is Map<*, *>) null
        else moshi.adapter(ConvertSeriesStream::class.java).fromJson(inputJson.toString())

        // 3) Return the ready-to-use info object
        return SeriesStreamInfo(
            info = stream,
            episodeList = episodesList
        )
    }
}
