/*
 * Shows one portal series on a TV screen, loads its seasons and episodes, and starts playback of
 * the chosen episode with the remote. onCreate fetches the portal season list and parses it into
 * EpisodeMeta objects, building seasons in parallel and enriching each with TMDB titles, plots,
 * stills and runtimes when a TMDB id is known. The season and episode RecyclerViews share
 * seasonIndex, episodeIndex and focusColumn, which dispatchKeyEvent moves and the highlight
 * methods render. playEpisode authenticates, rewrites the season command for one episode, resolves
 * a playback URL and hands it with headers and the episode list to the player.
 */
package com.tv.qsmart.screen.season

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.tv.qsmart.R
import com.tv.qsmart.model.Episode
import com.tv.qsmart.model.EpisodeInfo
import com.tv.qsmart.model.EpisodeMeta
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.SeriesStream
import com.tv.qsmart.model.StreamType
import com.tv.qsmart.repository.NetworkService
import com.tv.qsmart.screen.epidsode_player.EpisodePlayerActivity
import app.series.adapter.EpisodeAdapter
import app.series.adapter.SeasonAdapter
import com.tv.qsmart.screen.series.PortalSeriesRepository
import com.tv.qsmart.screen.series.SeasonLoadCallback
import app.di.HiltPortalEpisodeActivityBase
import app.session.SessionPlayList
import com.tv.qsmart.util.Endpoints
import app.binding.SeasonBinding
import dagger.hilt.android.AndroidEntryPoint
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.Serializable
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

@AndroidEntryPoint
class PortalEpisodeActivity : HiltPortalEpisodeActivityBase() {

    internal lateinit var binding: SeasonBinding

    private val viewModel: PortalEpisodeViewModel by viewModels()

    @Inject
    lateinit var sessionPlayList: SessionPlayList

    @Inject
    lateinit var networkService: NetworkService

    private var playList: PlayList? = null
    /**
     * Required: onCreate finishes the screen when the intent carries no SeriesStream, so later
     * code dereferences it with !!.
     */
    internal var seriesStream: SeriesStream? = null
    /**
     * Taken from the intent first; if it is absent or zero, parsePortalSeasonList may fill it from
     * the portal data.
     */
    private var tmdbId: Int? = null

    private val portalRepository: PortalSeriesRepository = PortalSeriesRepository(null)

    /**
     * Seasons sorted by numeric id; seasonIndex indexes into this list.
     */
    internal var seasonMetas: List<EpisodeMeta> = emptyList()
    /**
     * Episodes of the selected season; episodeIndex indexes into this list, and each season change
     * replaces it.
     */
    private var episodes: List<Episode> = emptyList()

    /**
     * Saved playback progress keyed by buildStreamId values; buildSeasonMeta reads it when it
     * creates each Episode.
     */
    internal val episodeProgress = mutableMapOf<Int, Float>()

    private val tmdbClient by lazy { OkHttpClient() }
    private val tmdbBaseUrl = Endpoints.local("https://api.example:8080/v1/tmdb")

    private var focusColumn = 0                 // 0 = Season, 1 = Episode
    private var seasonIndex = DEFAULT_INDEX
    private var episodeIndex = DEFAULT_INDEX

    companion object {
        private const val DEFAULT_INDEX = 0

        /** Also the player's key for the next episode it plays, so its progress is found here. */
        internal fun buildStreamId(
            seriesId: Int,
            seasonNumber: String,
            episodeNumber: String
        ): Int {

            // The id depends only on series id, season text and episode text, so building it twice
            // from the same values gives the same id.
            val key = "portal_${seriesId}_s${seasonNumber}_e${episodeNumber}"

            // Clears the sign bit so the id is never negative, e.g. a hash of -5 (0xFFFFFFFB)
            // becomes 2147483643.
            return key.hashCode() and 0x7fffffff
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SeasonBinding.inflate(layoutInflater)
        setContentView(binding.root)

        playList = sessionPlayList.currentPlayList
        playList?.let { current ->
            // Show current profile name
            binding.tvProfileName.text = current.nick

            // Match index in playLists list → map to icon drawable
            val icons = listOf(
                R.drawable.icon_user,
                R.drawable.icon_user1,
                R.drawable.icon_user2,
                R.drawable.icon_user3,
                R.drawable.icon_user4
            )
            // indexOfFirst returns -1 when nothing matches, and a null list gives DEFAULT_INDEX.
            val index = sessionPlayList.playLists?.indexOfFirst {
                it.url == current.url && it.nick == current.nick
            } ?: DEFAULT_INDEX

            // -1 is raised to 0, and larger indexes wrap, e.g. index 7 gives 7 % 5 = 2, so
            // icon_user2.
            val iconRes = icons[index.coerceAtLeast(DEFAULT_INDEX) % icons.size]
            binding.ivProfileIcon.setImageResource(iconRes)
            binding.ivProfileIcon.visibility = View.VISIBLE

        }

        seriesStream = intent.getSerializableExtra("seriesData") as? SeriesStream
        if (seriesStream == null) {
            Toast.makeText(this, "Series not found", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // A non-numeric tmdb_id gives null here, which lets the portal data supply the id instead.
        tmdbId = seriesStream?.tmdb_id?.toIntOrNull()

        Glide.with(this).load(seriesStream?.cover ?: "").into(binding.ivSeriesPoster)
        binding.tvSeriesTitle.text = seriesStream?.name ?: ""
        binding.tvSeriesYear.text = seriesStream?.releaseDate ?: ""
        binding.tvSeriesGenre.text = seriesStream?.genre ?: ""

        lifecycleScope.launch {
            val firstSeason = 1

            // Requests season 1 from the portal, and the parser reads every season from the
            // response's data array.
            val json = portalRepository.getPortalSeasonEpisodes(
                this@PortalEpisodeActivity,
                playList!!,
                seriesStream!!.series_id,
                firstSeason
            )

            seasonMetas = parsePortalSeasonList(json)

            // Runs after parsing so an id found only in the portal data is used too.
            tmdbId?.let {
                fetchTmdbSeriesDetails(it)
            }

            if (seasonMetas.isEmpty()) {
                Toast.makeText(
                    this@PortalEpisodeActivity,
                    "No episodes found",
                    Toast.LENGTH_LONG
                ).show()
                return@launch
            }


            val firstMeta = seasonMetas.firstOrNull()
            episodes = firstMeta?.episodeList ?: emptyList()
            // Asks for last-played positions of episode streams; the callback gets this activity
            // to update it.
            networkService.getAllStreamLastPlayed(
                StreamType.EPISODE,
                SeasonLoadCallback(this@PortalEpisodeActivity)
            )
            // Clicking a season swaps the episode list to that season and resets the episode
            // selection through setupEpisodeList.
            binding.rvSeason.adapter = SeasonAdapter(seasonMetas) { meta ->
                seasonIndex = seasonMetas.indexOf(meta)
                episodes = meta.episodeList as List<Episode>
                setupEpisodeList()
                updateSeasonHeader()

            }

            binding.rvEpisode.adapter = EpisodeAdapter(episodes) { episode ->
                playEpisode(episode)
            }

            // Shows the first season at startup; setupEpisodeList installs a new episode adapter
            // whose click handler also records episodeIndex.
            val season = seasonMetas.firstOrNull()
            season?.let {
                episodes = it.episodeList as List<Episode>
                setupEpisodeList()
                updateSeasonHeader()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Skipped until onCreate's coroutine has loaded a season, so the first resume after
        // creation does not request progress.
        if (episodes.isNotEmpty()) {
            networkService.getAllStreamLastPlayed(
                StreamType.EPISODE,
                SeasonLoadCallback(this)
            )
        }
    }

    /**
     * Any network or JSON failure gives null, and the season is then built from portal data alone.
     */
    private suspend fun fetchTmdbSeason(tmdbId: Int, season: Int): JSONObject? {
        val url = "$tmdbBaseUrl/tv/$tmdbId/season/$season?language=en-US"

        return try {
            withContext(Dispatchers.IO) {
                fetchJson(url)
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Expects a body of the form {"js":{"data":[...]}}; an empty, malformed or differently shaped
     * body gives an empty list, which onCreate reports as "No episodes found".
     */
    private suspend fun parsePortalSeasonList(json: String): List<EpisodeMeta> {
        if (json.isEmpty()) return emptyList()

        val js = try { JSONObject(json).optJSONObject("js") } catch (_: Exception) { null }
            ?: return emptyList()
        val data = js.optJSONArray("data") ?: return emptyList()

        // tmdb_id is tried first and tmdb second; "0" or an empty value leaves the id unset.
        if (tmdbId == null || tmdbId == 0) {
            val first = data.optJSONObject(0)
            val tmdbStr = first?.optString("tmdb_id")?.takeIf { it.isNotEmpty() }
                ?: first?.optString("tmdb")

            if (!tmdbStr.isNullOrEmpty() && tmdbStr != "0") {
                tmdbId = tmdbStr.toIntOrNull()
            }
        }

        val tmdbIdInt = tmdbId ?: 0
        // Series runtime in minutes converted to seconds, e.g. "45" gives 2700; a missing or
        // non-numeric value gives 0.
        val fallbackRuntime =
            (seriesStream?.episode_run_time?.toIntOrNull() ?: 0) * 60

        // Each season is built in its own IO coroutine; awaitAll keeps input order, failed seasons
        // drop out as null, and the rest are sorted by season number.
        return coroutineScope {
            (0 until data.length())
                .map { index ->
                    async(Dispatchers.IO) {
                        buildSeasonMeta(
                            data = data,
                            index = index,
                            tmdbIdInt = tmdbIdInt,
                            fallbackRuntime = fallbackRuntime
                        )
                    }
                }
                .awaitAll()
                .filterNotNull()
                .sortedWith { a, b ->
                    a.id.toIntOrNull().orZero()
                        .compareTo(b.id.toIntOrNull().orZero())
                }
        }
    }


    /**
     * Any exception inside, for example a season name that is not a number, turns the whole season
     * into null instead of failing the list.
     */
    private suspend fun buildSeasonMeta(
        data: JSONArray,
        index: Int,
        tmdbIdInt: Int,
        fallbackRuntime: Int
    ): EpisodeMeta? {
        return try {
            val seasonJson = data.getJSONObject(index)

            // A portal name such as "Season 3" becomes "3", which serves as the season id and as
            // the TMDB season number.
            val seasonNumber =
                seasonJson.optString("name")
                    .replace("Season ", "")
                    .trim()

            // The "series" array holds plain episode numbers, not objects, and a season without it
            // is dropped.
            val episodeArray = seasonJson.optJSONArray("series") ?: return null
            val seasonCmd = seasonJson.optString("cmd")

            val tmdbSeason =
                if (tmdbIdInt != 0)
                    fetchTmdbSeason(tmdbIdInt, seasonNumber.toInt())
                else null

            val tmdbEpisodes = tmdbSeason?.optJSONArray("episodes")

            val episodes = (0 until episodeArray.length()).map { epIndex ->
                val epNum = episodeArray.getInt(epIndex)
                // Matches the TMDB entry by episode_number. When no entry matches, the title falls
                // back to "Episode N" and the runtime to fallbackRuntime.
                val epJson =
                    tmdbEpisodes?.toObjectList()
                        ?.find { it.optInt("episode_number") == epNum }

                val title = epJson?.optString("name") ?: "Episode $epNum"
                val overview = epJson?.optString("overview") ?: ""
                val still =
                    epJson?.optString("still_path")
                        ?.let { "${Endpoints.local("https://image.tmdb.org")}/t/p/original$it" }
                        ?: ""

                // TMDB runtime is in minutes, e.g. 42 gives 2520 seconds; 0 or a missing runtime
                // uses the series fallback.
                val duration =
                    epJson?.optInt("runtime", 0)
                        ?.takeIf { it > 0 }
                        ?.times(60)
                        ?: fallbackRuntime

                val streamId = buildStreamId(
                    seriesStream!!.series_id,
                    seasonNumber,
                    epNum.toString()
                )

                // Every episode of a season carries the same season command as its id; playEpisode
                // adds the episode number to it later.
                Episode(
                    id = seasonCmd,
                    episode_num = epNum.toString(),
                    title = title,
                    container_extension = "mp4",
                    info = EpisodeInfo(
                        movie_image = still,
                        plot = overview,
                        releaseDate = seriesStream?.releaseDate,
                        duration_secs = duration
                    )
                ).apply {
                    // Looked up with the same id playEpisode passes to the player, so resumed
                    // progress lines up with the right episode.
                    this.progress = episodeProgress[streamId] ?: 0f

                }
            }

            EpisodeMeta(
                id = seasonNumber,
                episodeList = ArrayList(episodes)
            )
        } catch (_: Exception) {
            null
        }
    }

    /* ---------------- TMDB SERIES DETAILS ---------------- */

    private suspend fun fetchTmdbSeriesDetails(tmdbId: Int) {
        // Errors are swallowed, leaving the year and genre texts that onCreate set from the
        // SeriesStream.
        try {
            val url = "$tmdbBaseUrl/tv/$tmdbId?language=en-US"

            val json = withContext(Dispatchers.IO) { fetchJson(url) } ?: return

            val firstAirDate = json.optString("first_air_date")
            // Keeps the first four characters of first_air_date as the year; a shorter value
            // leaves the year unchanged.
            val year = if (firstAirDate.length >= 4) firstAirDate.substring(0, 4) else ""

            val genres = mutableListOf<String>()
            json.optJSONArray("genres")?.let { arr ->
                for (i in 0 until arr.length()) {
                    genres.add(arr.getJSONObject(i).optString("name"))
                }
            }

            val genreText = genres.joinToString(", ")

            // Views are touched on the main thread, while the request above runs on IO.
            withContext(Dispatchers.Main) {
                if (year.isNotEmpty()) {
                    binding.tvSeriesYear.text = year
                }

                if (genreText.isNotEmpty()) {
                    binding.tvSeriesGenre.text = genreText
                }
            }

        } catch (_: Exception) { }
    }

    private fun updateSeasonHeader() {
        // getOrNull makes an out-of-range seasonIndex a no-op.
        val season = seasonMetas.getOrNull(seasonIndex) ?: return

        binding.tvSeasonNumberDisplay.text =
            "Season ${season.id}"

        binding.tvTotalEpisodesDisplay.text =
            "${season.episodeList?.size ?: 0} Episodes"


    }

    //----------------------------- helper functions --------------------------------------------

    private suspend fun loadTmdbEpisode(episode: Episode) {
        // Returns early when the season or episode number is not numeric.
        val season = seasonMetas[seasonIndex].id.toIntOrNull() ?: return
        val epNum = episode.episode_num.toIntOrNull() ?: return

        val url =
            "$tmdbBaseUrl/tv/$tmdbId/season/$season/episode/$epNum"

        try {
            withContext(Dispatchers.IO) {
                val req = Request.Builder().url(url).build()
                // The response body is never read; the response is only closed so its connection
                // is released.
                tmdbClient.newCall(req).execute().close()
            }
        } catch (_: Exception) { }
    }

    /* ---------------- HIGHLIGHT EPISODE ---------------- */

    private fun highlightEpisode() {
        (binding.rvEpisode.adapter as? EpisodeAdapter)?.apply {
            // The adapter is fully rebound so the old and new selected rows both redraw.
            selectedPosition = episodeIndex
            notifyDataSetChanged()
        }

        binding.rvEpisode.scrollToPosition(episodeIndex)

        episodes.getOrNull(episodeIndex)?.let {
            // Each move in the episode column also starts the TMDB episode request for the newly
            // selected episode.
            lifecycleScope.launch { loadTmdbEpisode(it) }
        }
    }

    /* ---------------- FOCUS ---------------- */


    private fun highlightSeason() {
        (binding.rvSeason.adapter as? SeasonAdapter)?.apply {
            selectedPosition = seasonIndex
            notifyDataSetChanged()
        }

        binding.rvSeason.scrollToPosition(seasonIndex)
    }

    /* PLAY VIDEO */

    private fun playEpisode(episode: Episode?) {

        // A null episode comes from Enter on an empty or out-of-range list.
        if (episode == null) {
            Toast.makeText(this, "Episode missing", Toast.LENGTH_LONG).show()
            return
        }

        lifecycleScope.launch {
            try {

                // Playback is only resolved after the portal session is authenticated.
                val auth =
                    portalRepository.getAuthenticated(
                        this@PortalEpisodeActivity,
                        playList!!,
                        false
                    )

                if (!auth) {
                    Toast.makeText(
                        this@PortalEpisodeActivity,
                        "Portal authentication failed",
                        Toast.LENGTH_LONG
                    ).show()
                    return@launch
                }

                val cmdBase64 = episode.id
                // The season command is Base64-encoded JSON. It is decoded, given this episode's
                // number and type "series", then re-encoded with NO_WRAP so the result has no line
                // breaks.
                val decodedJson =
                    String(android.util.Base64.decode(cmdBase64, Base64.DEFAULT))

                val jsonObj = JSONObject(decodedJson)

                // A non-numeric episode number throws here and ends in the "Error playing episode"
                // toast.
                jsonObj.put("episode", episode.episode_num.toInt())
                jsonObj.put("type", "series")

                val finalCmd =
                    Base64.encodeToString(
                        jsonObj.toString().toByteArray(),
                        Base64.NO_WRAP
                    )

                val result =
                    portalRepository.resolvePortalEpisodePlayback(
                        this@PortalEpisodeActivity,
                        playList!!,
                        finalCmd
                    )

                if (result == null || result.url.isEmpty()) {

                    Toast.makeText(
                        this@PortalEpisodeActivity,
                        "Unable to play episode",
                        Toast.LENGTH_LONG
                    ).show()

                    return@launch
                }

                // Removes an "ffmpeg " prefix from the resolved URL before passing it to the
                // player.
                val finalUrl = result.url.replace("ffmpeg ", "")

                // Same key as buildSeasonMeta, so the player saves progress under the id that the
                // episode list reads.
                val streamId = buildStreamId(
                    seriesStream!!.series_id,
                    seasonMetas[seasonIndex].id,
                    episode.episode_num
                )

                val intent =
                    Intent(this@PortalEpisodeActivity, EpisodePlayerActivity::class.java)

                intent.putExtra("portal_mode", true)
                intent.putExtra("portal_final_url", finalUrl)
                intent.putExtra("portalName", episode.title ?: "")
                intent.putExtra("portalPoster", seriesStream?.cover ?: "")

                intent.putExtra("stream_id", streamId)
                intent.putExtra("portal_series_id", seriesStream!!.series_id)
                intent.putExtra("portal_season_id", seasonMetas[seasonIndex].id)

                seasonMetas.getOrNull(seasonIndex)?.let { meta ->
                    intent.putExtra("season_number", meta.id)
                    intent.putExtra("total_episodes",
                        meta.episodeList?.size ?: 0
                    )
                }

                intent.putExtra(
                    "portal_headers_json",
                    JSONObject(result.headers).toString()
                )

                // Seconds converted to milliseconds, e.g. 2700 becomes 2700000L.
                intent.putExtra(
                    "duration",
                    episode.info.duration_secs * 1000L
                )

                // The whole season's episodes and the current index go to the player so it can
                // move on to later episodes.
                intent.putExtra("episode", episodes.toTypedArray() as Serializable)
                intent.putExtra("episodeIndex", episodeIndex)

                startActivity(intent)

            } catch (e: Exception) {

                e.message

                Toast.makeText(
                    this@PortalEpisodeActivity,
                    "Error playing episode",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /* REMOTE CONTROL */

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {

        // Only key-down events are handled, and key-up events pass to the default handling.
        if (event.action != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event)

        when (event.keyCode) {

            KeyEvent.KEYCODE_DPAD_UP -> {

                if (focusColumn == 0) {  // Season focus

                    // Moving to another season resets episodeIndex to 0 through setupEpisodeList
                    // and redraws both the header and the season highlight.
                    if (seasonIndex > 0) {

                        seasonIndex--

                        episodes =
                            seasonMetas[seasonIndex].episodeList as List<Episode>

                        setupEpisodeList()
                        highlightSeason()
                        updateSeasonHeader()
                    }

                } else {

                    if (episodeIndex > 0) {
                        episodeIndex--
                        highlightEpisode()
                    }
                }

                // The arrow keys covered here are always consumed, even at the list edges.
                return true
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {

                if (focusColumn == 0) {

                    if (seasonIndex < seasonMetas.size - 1) {

                        seasonIndex++

                        episodes = seasonMetas[seasonIndex].episodeList as List<Episode>

                        setupEpisodeList()
                        highlightSeason()
                        updateSeasonHeader()
                    }

                } else {

                    if (episodeIndex < episodes.size - 1) {
                        episodeIndex++
                        highlightEpisode()
                    }
                }

                return true
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {

                // Left and right switch focusColumn and set highlightEnabled to opposite values on
                // the two adapters.
                focusColumn = 0 // Season focus

                highlightSeason()

                (binding.rvEpisode.adapter as? EpisodeAdapter)?.apply {
                    highlightEnabled = true
                    notifyDataSetChanged()
                }

                (binding.rvSeason.adapter as? SeasonAdapter)?.apply {
                    highlightEnabled = false
                    notifyDataSetChanged()
                }

                return true
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {

                focusColumn = 1 // Episode focus

                highlightEpisode()

                (binding.rvEpisode.adapter as? EpisodeAdapter)?.apply {
                    highlightEnabled = false
                    notifyDataSetChanged()
                }
                (binding.rvSeason.adapter as? SeasonAdapter)?.apply {
                    highlightEnabled = true
                    notifyDataSetChanged()
                }

                return true
            }

            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER -> {

                // Enter and Center only play in the episode column; in the season column the key
                // is consumed without action.
                if (focusColumn == 1) {
                    val episode = episodes.getOrNull(episodeIndex)
                    playEpisode(episode)
                }

                return true
            }
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * Each call rebuilds the layout manager and adapter, so the episode selection always restarts
     * at the first row.
     */
    private fun setupEpisodeList() {
        episodeIndex = DEFAULT_INDEX
        binding.rvEpisode.layoutManager = LinearLayoutManager(this)
        binding.rvEpisode.adapter =
            EpisodeAdapter(episodes) { episode ->
                episodeIndex = episodes.indexOf(episode)
                playEpisode(episode)
            }
    }

    /**
     * Uses OkHttp's blocking execute, so every caller runs it on Dispatchers.IO. A null body gives
     * null, and a body that is not JSON throws to the caller.
     */
    private suspend fun fetchJson(url: String): JSONObject? {
        val req = Request.Builder()
            .url(url)
            .build()

        tmdbClient.newCall(req).execute().use { res ->
            val body = res.body?.string()
            return body?.let { JSONObject(it) }
        }
    }

    /**
     * Throws if any element is not a JSON object; the caller's catch then drops that season.
     */
    private fun JSONArray.toObjectList(): List<JSONObject> =
        (0 until length()).map { getJSONObject(it) }

    private fun Int?.orZero(): Int {
        return this ?: 0
    }

}
