package com.tv.qsmart.screen.series

import android.content.Context
import android.util.Base64
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import cache.CacheRegistry
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.SeriesCategory
import com.tv.qsmart.model.SeriesStream
import com.tv.qsmart.model.StreamType
import com.tv.qsmart.network.PortalAuthState
import com.tv.qsmart.network.PortalClientFactory
import com.tv.qsmart.network.PortalPhpDetector
import com.tv.qsmart.util.ApiEndpoint
import java.net.URLEncoder
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref.BooleanRef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Series side of a Stalker/MAG portal: categories, paged series lists, a series' seasons and
 * episode links. The session (token, cookies, portal root) lives in PortalAuthState and is shared
 * with the other portal screens.
 */
class PortalSeriesRepository(val tvDao: TvDao?) {

    data class PortalPlayback(val url: String, val headers: Map<String, String>)

    /** Link resolution and the redirect probe. */
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /** Portal calls: the same pool, with the portal script name rewritten per request. */
    val portalClient: OkHttpClient = client.newBuilder()
        .addInterceptor(PortalClientFactory.PortalPathInterceptor())
        .build()

    /** total_items of the last page loaded. */
    val totalCountState = MutableStateFlow(0)
    val totalCountFlow: Flow<Number> = totalCountState

    companion object {
        private const val PAGE_SIZE = 14
        private const val USER_AGENT =
            "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 2738 Mobile Safari/533.3"
    }

    private fun portalUrl(playList: PlayList, query: String): String =
        "${PortalPhpDetector.getPortalRootBase(playList.url)}/${PortalClientFactory.currentPortalPath}?$query&JsHttpRequest=1-xml"

    private fun request(context: Context, url: String): Request =
        Request.Builder().url(url).headers(buildHeaders(context).toHeaders()).get().build()

    fun buildHeaders(context: Context): Map<String, String> {
        val mac = URLEncoder.encode(ApiEndpoint.getBestMacAddress(context), "UTF-8")
        val timezone = URLEncoder.encode(TimeZone.getDefault().id, "UTF-8")
        // Cookies the portal set during the handshake go first, then the device's own.
        val session = PortalAuthState.cookies.let { if (it.isBlank()) "" else "$it; " }
        val headers = linkedMapOf(
            "User-Agent" to USER_AGENT,
            "X-User-Agent" to "Model: MAG254; Link: Ethernet",
            "Cookie" to "${session}mac=$mac; stb_lang=en; timezone=$timezone"
        )
        PortalAuthState.token?.let { headers["Authorization"] = "Bearer $it" }
        return headers
    }

    /** "a=1; path=/" and "b=2" become "a=1; b=2". */
    fun Headers.joinCookies(): String =
        values("Set-Cookie").map { it.substringBefore(";").trim() }.filter { it.isNotEmpty() }.joinToString("; ")

    /**
     * A token already held for this portal is reused unless force is set. Otherwise a handshake
     * takes a new token and the profile call opens the session with it.
     */
    suspend fun getAuthenticated(context: Context, playList: PlayList, force: Boolean): Boolean =
        withContext(Dispatchers.IO) {
            val baseUrl = PortalPhpDetector.getPortalRootBase(playList.url)
            if (!force && PortalAuthState.token != null && PortalAuthState.baseUrl == baseUrl) return@withContext true
            try {
                PortalAuthState.token = null
                PortalAuthState.cookies = ""
                AuthenticatedTokenFetch(this@PortalSeriesRepository, request(context, portalUrl(playList, "type=stb&action=handshake")), baseUrl).fetch()
                if (PortalAuthState.token == null) return@withContext false
                AuthenticatedCookieFetch(this@PortalSeriesRepository, request(context, portalUrl(playList, "type=stb&action=get_profile"))).fetch()
                true
            } catch (e: Exception) {
                false
            }
        }

    /**
     * Outside search mode a list already fetched in this session is served again; search mode
     * always asks the portal. Failures give an empty list.
     */
    suspend fun getSeriesCategories(context: Context, playList: PlayList, searchMode: Boolean): List<SeriesCategory> =
        withContext(Dispatchers.IO) {
            if (!searchMode) {
                CacheRegistry.seriesCategories[playList.url]?.takeIf { it.isNotEmpty() }?.let { return@withContext it }
            }
            try {
                if (!getAuthenticated(context, playList, false)) return@withContext emptyList()
                SeriesCategoriesFetch(
                    portalUrl(playList, "type=series&action=get_categories"),
                    this@PortalSeriesRepository, context, playList,
                    PortalPhpDetector.getPortalRootBase(playList.url), playList.url
                ).fetch()
            } catch (e: Exception) {
                emptyList()
            }
        }

    /**
     * categoryId null means every category; "-3" is the recently watched list kept on the device.
     */
    fun getSeriesStreamPager(
        context: Context,
        playList: PlayList,
        categoryId: String?,
        isFavorites: Boolean,
        searchQuery: String?
    ): Pager<Int, SeriesStream> = Pager(
        config = PagingConfig(pageSize = PAGE_SIZE, enablePlaceholders = false),
        pagingSourceFactory = SeriesStreamPagerLambda(this, context, playList, categoryId ?: "*", isFavorites, searchQuery ?: "")
    )

    /** One portal list entry; its own category wins over the one asked for. rating_imdb (0-10) becomes the 5-based rating. */
    fun parseSeriesStream(obj: JSONObject, categoryId: String): SeriesStream {
        fun text(key: String): String = obj.optString(key).takeIf { it != "null" } ?: ""
        return SeriesStream(
            series_id = text("id").substringBefore(":").toIntOrNull() ?: 0,
            name = text("name"),
            cover = text("screenshot_uri"),
            plot = text("description"),
            cast = text("actors"),
            director = text("director"),
            genre = text("genres_str"),
            added = text("added"),
            last_modified = text("added"),
            releaseDate = text("year"),
            rating = text("rating_imdb").toFloatOrNull()?.div(2f)?.toString() ?: "0",
            episode_run_time = text("time"),
            category_id = text("category_id").ifEmpty { categoryId },
            tmdb_id = text("tmdb_id").ifEmpty { null }
        ).apply { is_favorite = obj.optInt("fav", 0) == 1 }
    }

    /**
     * The series' season list (movie_id with season 0), as the raw portal body. An expired
     * session is renewed once; a failure gives "".
     */
    suspend fun getPortalSeasonEpisodes(context: Context, playList: PlayList, seriesId: Int, page: Int): String =
        withContext(Dispatchers.IO) {
            try {
                var body = ""
                for (force in listOf(false, true)) {
                    if (!getAuthenticated(context, playList, force)) return@withContext ""
                    body = SeasonEpisodesFetch(
                        portalUrl(playList, "type=series&action=get_ordered_list&movie_id=$seriesId&season_id=0&episode_id=0&p=$page"),
                        this@PortalSeriesRepository, context, playList, seriesId.toString()
                    ).fetch()
                    if (!body.contains("UDONTHAVEACCESS")) return@withContext body
                    PortalAuthState.token = null
                }
                ""
            } catch (e: Exception) {
                ""
            }
        }

    /** create_link for one episode; cmd carries the episode number the portal wants as "series". */
    suspend fun resolvePortalEpisodePlayback(context: Context, playList: PlayList, cmd: String): PortalPlayback? =
        withContext(Dispatchers.IO) {
            val episode = try {
                JSONObject(String(Base64.decode(cmd, Base64.DEFAULT))).optInt("episode", 0)
            } catch (e: Exception) {
                0
            }
            val url = portalUrl(playList, "type=series&action=create_link&cmd=${URLEncoder.encode(cmd, "UTF-8")}&series=$episode")
            resolvePortalEpisode(url, context, playList, PortalPhpDetector.getPortalRootBase(playList.url))
        }

    inner class SeriesPagingSource(
        val context: Context,
        private val playList: PlayList,
        private val seriesId: String,
        private val isSeriesFilterStream: Boolean,
        private val query: String
    ) : PagingSource<Int, SeriesStream>() {

        override fun getRefreshKey(state: PagingState<Int, SeriesStream>): Int? = null

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, SeriesStream> = withContext(Dispatchers.IO) {
            val page = params.key ?: 1
            try {
                if (seriesId == "-3") return@withContext LoadResult.Page(recentlyWatched(), null, null)
                if (!getAuthenticated(context, playList, false)) throw Exception("Portal authentication failed")
                val items = ArrayList<SeriesStream>()
                val exhausted = BooleanRef()
                var url = "type=series&action=get_ordered_list&category=$seriesId&p=$page"
                if (query.isNotEmpty()) url += "&search=${URLEncoder.encode(query, "UTF-8")}"
                if (isSeriesFilterStream) url += "&fav=1"
                SeriesPageLoad(portalUrl(playList, url), this@PortalSeriesRepository, this@SeriesPagingSource, seriesId, exhausted, items).load()
                LoadResult.Page(items, if (page == 1) null else page - 1, if (exhausted.element) null else page + 1)
            } catch (e: Exception) {
                LoadResult.Error(e)
            }
        }

        /** Series watched on this playlist, newest first, from the ones stored when opened. */
        private suspend fun recentlyWatched(): List<SeriesStream> {
            val dao = tvDao ?: return emptyList()
            val ids = dao.getHistoryStreams(StreamType.SERIES, playList.id).map { it.id }
            val byId = ids.chunked(900).flatMap { dao.getSeriesByIds(playList.id, it) }.associateBy { it.series_id }
            val all = ids.mapNotNull { byId[it] }
            val list = if (query.isEmpty()) all else all.filter { it.name?.contains(query, ignoreCase = true) == true }
            totalCountState.value = list.size
            return list
        }
    }
}
