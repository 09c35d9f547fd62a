package com.tv.qsmart.screen.movie

import android.content.Context
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import cache.CacheRegistry
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.StreamType
import com.tv.qsmart.network.PortalAuthState
import com.tv.qsmart.network.PortalClient
import com.tv.qsmart.network.PortalClientFactory
import com.tv.qsmart.network.PortalPhpDetector
import com.tv.qsmart.util.ApiEndpoint
import java.net.URLEncoder
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Movie (vod) side of a Stalker/MAG portal: categories and paged movie lists. The session (token,
 * cookies, portal root) lives in PortalAuthState and is shared with the other portal screens.
 */
class PortalMovieRepository(val tvDao: TvDao?) {

    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .addInterceptor(PortalClientFactory.PortalPathInterceptor())
        .build()

    /** total_items of the last page loaded. */
    private val totalItemsState = MutableStateFlow(0)
    val totalItemsFlow: Flow<Int> = totalItemsState

    companion object {
        private const val PAGE_SIZE = 14
    }

    /** The portal root and script name of the last call, handed on to the details screen. */
    var portalRoot: String? = null
    val portalFile: String get() = PortalClientFactory.currentPortalPath

    private fun portalUrl(playList: PlayList, query: String): String {
        val root = PortalPhpDetector.getPortalRootBase(playList.url)
        portalRoot = root
        return "$root/$portalFile?$query&JsHttpRequest=1-xml"
    }

    private fun call(context: Context, url: String): String {
        val mac = URLEncoder.encode(ApiEndpoint.getBestMacAddress(context), "UTF-8")
        val timezone = URLEncoder.encode(TimeZone.getDefault().id, "UTF-8")
        // The session's own cookies already carry the MAC it signed in with; otherwise the
        // device's MAC, language and zone are sent ahead of them.
        val session = PortalAuthState.cookies.trim().trimEnd(';')
        val cookie = if (session.contains("mac=")) session
        else listOf("mac=$mac; stb_lang=en; timezone=$timezone", session).filter { it.isNotBlank() }.joinToString("; ")
        val builder = Request.Builder().url(url)
            .header("User-Agent", PortalClient.USER_AGENT)
            .header("X-User-Agent", "Model: MAG254; Link: Ethernet")
            .header("Cookie", cookie)
        PortalAuthState.token?.let { builder.header("Authorization", "Bearer $it") }
        return client.newCall(builder.get().build()).execute().use { it.body?.string() ?: "" }
    }

    /**
     * A token already held for this portal is reused unless force is set; otherwise the
     * handshake takes a new one (the user name as MAC, as the playlist screen signs in).
     */
    private fun authenticate(playList: PlayList, force: Boolean): Boolean {
        val root = PortalPhpDetector.getPortalRootBase(playList.url)
        if (!force && PortalAuthState.token != null && PortalAuthState.baseUrl == root) return true
        return try {
            PortalClient.authenticate(playList.url, playList.userName, playList.password)
            PortalAuthState.token != null
        } catch (e: Exception) {
            false
        }
    }

    /** The "js" part of a portal answer; an expired session is renewed once. */
    private fun portalJs(context: Context, playList: PlayList, query: String): Any? {
        for (force in listOf(false, true)) {
            if (!authenticate(playList, force)) return null
            val body = call(context, portalUrl(playList, query))
            if (!body.contains("UDONTHAVEACCESS")) return JSONObject(body).opt("js")
            PortalAuthState.token = null
        }
        return null
    }

    /**
     * Outside search mode a list already fetched in this session is served again; search mode
     * always asks the portal. The stored categories of the playlist are replaced. Failures give
     * an empty list.
     */
    suspend fun getMovieCategories(context: Context, playList: PlayList, searchMode: Boolean): List<MovieCategory> =
        withContext(Dispatchers.IO) {
            if (!searchMode) {
                CacheRegistry.movieCategories[playList.url]?.takeIf { it.isNotEmpty() }?.let { return@withContext it }
            }
            try {
                val js = portalJs(context, playList, "type=vod&action=get_categories") as? JSONArray
                    ?: return@withContext emptyList()
                val categories = ArrayList<MovieCategory>()
                for (i in 0 until js.length()) {
                    val obj = js.getJSONObject(i)
                    val id = obj.optString("id")
                    // "*" is the portal's own "all" entry; the screens add their own ALL.
                    if (id.isEmpty() || id == "*") continue
                    categories.add(MovieCategory(id, obj.optString("title"), playList.url))
                }
                CacheRegistry.movieCategories[playList.url] = categories
                tvDao?.let {
                    it.deleteMovieCategoriesByPlaylist(playList.url)
                    it.insertMovieCategories(categories)
                }
                categories
            } catch (e: Exception) {
                emptyList()
            }
        }

    /**
     * categoryId null means every category; "-3" is the recently watched list kept on the device.
     * isFavorites asks the portal for the account's favourites.
     */
    fun getMovieStreamPager(
        context: Context,
        playList: PlayList,
        categoryId: String?,
        isFavorites: Boolean,
        searchQuery: String?
    ): Flow<PagingData<MovieStream>> = Pager(
        config = PagingConfig(pageSize = PAGE_SIZE, enablePlaceholders = false),
        pagingSourceFactory = { MoviePagingSource(context, playList, categoryId ?: "*", isFavorites, searchQuery ?: "") }
    ).flow

    /** One portal vod entry. rating_imdb (0-10) becomes the 5-based rating the grid shows. */
    fun parseMovieStream(obj: JSONObject, playList: PlayList, categoryId: String): MovieStream {
        fun text(key: String): String = obj.optString(key).takeIf { it != "null" } ?: ""
        val rating = text("rating_imdb").toFloatOrNull()?.div(2f)?.toString() ?: "0"
        return MovieStream(
            stream_id = text("id").toIntOrNull() ?: 0,
            playlistId = playList.id,
            name = text("name"),
            stream_type = "movie",
            stream_icon = text("screenshot_uri"),
            rating_5based = rating,
            category_id = text("category_id").ifEmpty { categoryId },
            added = text("added"),
            tmdb_id = text("tmdb_id").ifEmpty { null }
        ).apply {
            is_favorite = obj.optInt("fav", 0) == 1
            portalActors = text("actors")
            portalAge = text("age")
            portalBackdrop = text("screenshot_uri")
            portalCmd = text("cmd")
            portalDescription = text("description")
            portalDirector = text("director")
            portalGenres = text("genres_str")
            portalRuntime = text("time").toIntOrNull()
            portalTmdbId = text("tmdb_id").ifEmpty { null }
            portalYear = text("year")
        }
    }

    inner class MoviePagingSource(
        val context: Context,
        private val playList: PlayList,
        private val categoryId: String,
        private val isFavorites: Boolean,
        private val query: String
    ) : PagingSource<Int, MovieStream>() {

        override fun getRefreshKey(state: PagingState<Int, MovieStream>): Int? = null

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MovieStream> = withContext(Dispatchers.IO) {
            val page = params.key ?: 1
            try {
                if (categoryId == "-3") return@withContext LoadResult.Page(recentlyWatched(), null, null)
                var url = "type=vod&action=get_ordered_list&category=$categoryId&p=$page"
                if (query.isNotEmpty()) url += "&search=${URLEncoder.encode(query, "UTF-8")}"
                if (isFavorites) url += "&fav=1"
                val js = portalJs(context, playList, url) as? JSONObject
                    ?: throw Exception("Portal authentication failed")
                val total = js.optInt("total_items", 0)
                val data = js.optJSONArray("data") ?: JSONArray()
                val items = ArrayList<MovieStream>()
                for (i in 0 until data.length()) {
                    items.add(parseMovieStream(data.getJSONObject(i), playList, categoryId))
                }
                totalItemsState.value = total
                val perPage = js.optInt("max_page_items", PAGE_SIZE).coerceAtLeast(1)
                val exhausted = items.isEmpty() || page * perPage >= total
                LoadResult.Page(items, if (page == 1) null else page - 1, if (exhausted) null else page + 1)
            } catch (e: Exception) {
                LoadResult.Error(e)
            }
        }

        /** Movies watched on this playlist, newest first, from the ones stored when opened. */
        private suspend fun recentlyWatched(): List<MovieStream> {
            val dao = tvDao ?: return emptyList()
            val ids = dao.getHistoryStreams(StreamType.MOVIE, playList.id).map { it.id }
            val byId = if (ids.isEmpty()) emptyMap() else dao.getAllMovieStream(playList.id).associateBy { it.stream_id }
            val list = ids.mapNotNull { byId[it] }
            val result = if (query.isEmpty()) list else list.filter { it.name?.contains(query, ignoreCase = true) == true }
            totalItemsState.value = result.size
            return result
        }
    }
}
