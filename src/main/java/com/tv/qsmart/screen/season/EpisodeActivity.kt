/*
 * Shows a series' seasons and episodes for remote-control navigation and opens the player for the
 * chosen episode. onCreate asks the view model's network service for series info. The observer
 * fills the header, moves each episode's own image into episodeImages, installs a SeasonAdapter
 * and pushes the selected season's episodes through viewModel.syncEpisodeProgress. Thumbnails come
 * from TMDB season data once a show id is known or resolved; otherwise the cached originals are
 * put back. viewModel.pageNumber decides which list the up and down keys move, and Enter on page 1
 * starts EpisodePlayerActivity with the whole episode list.
 */
package com.tv.qsmart.screen.season

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.di.HiltEpisodeActivityBase
import base.SeriesInfoCallback
import com.bumptech.glide.Glide
import com.tv.qsmart.R
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.SeriesStreamInfo
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.repository.NetworkService
import com.tv.qsmart.util.Endpoints
import com.tv.qsmart.screen.epidsode_player.EpisodePlayerActivity
import app.series.adapter.EpisodeAdapter
import app.series.adapter.SeasonAdapter
import dagger.hilt.android.AndroidEntryPoint
import app.binding.SeasonBinding
import java.io.Serializable
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import app.session.SessionPlayList

@AndroidEntryPoint
class EpisodeActivity: HiltEpisodeActivityBase() {
    private val viewModel: EpisodeViewModel by viewModels()
    private lateinit var binding: SeasonBinding

    @Inject
    lateinit var sessionPlayList: SessionPlayList
    /**
     * Taken from the session in onCreate; the extras block below dereferences it with !!, so that
     * path needs a current playlist.
     */
    private var currentPlayList: PlayList?=null

    /**
     * These three are refreshed whenever a season becomes selected and are handed to the player as
     * extras.
     */
    var totalEpisodes = 0
    var seriesCover =""
    /**
     * Filled from the "series_id" extra; stays 0 when there are no extras, since Bundle.getInt
     * defaults to 0.
     */
    private var seriesId = 0
    var seasonNumber =""

    // TMDB for episode thumbnails
    private var tmdbId: String? = null
    /**
     * Built on first use, which happens inside the IO coroutines that call TMDB.
     */
    private val httpClient by lazy { OkHttpClient() }
    /**
     * Base for all three TMDB requests: season details, episode lookup and name search.
     */
    private val baseUrl = Endpoints.local("https://api.example:8080/v1/tmdb")
    // Original episode image cache: episodeId -> movie_image URL
    private val episodeImages = mutableMapOf<String, String>()

 override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding= SeasonBinding.inflate(layoutInflater)
    setContentView(binding.root)

    currentPlayList = sessionPlayList.currentPlayList
    currentPlayList?.let { playlist ->
        binding.tvProfileName.text = playlist.nick
        // Avatar is picked by the playlist's position in the session list, matched on url and
        // nick. A missing match gives -1, raised to 0. The modulo wraps, e.g. position 6 gives 6 %
        // 5 = 1, so icon_user1.
        val avatars = listOf(R.drawable.icon_user, R.drawable.icon_user1, R.drawable.icon_user2, R.drawable.icon_user3, R.drawable.icon_user4)
        val allPlaylists = sessionPlayList.playLists ?: emptyList()
        val index = allPlaylists.indexOfFirst { it.url == playlist.url && it.nick == playlist.nick }.coerceAtLeast(0)
        binding.ivProfileIcon.setImageResource(avatars[index % avatars.size])
        binding.ivProfileIcon.visibility = View.VISIBLE
    }


     intent.extras?.let {
         seriesId = it.getInt("series_id")
         val tid = it.getString("tmdb_id")
         // An empty id or "0" counts as no TMDB id.
         if (!tid.isNullOrEmpty() && tid != "0") tmdbId = tid
         val playList = currentPlayList!!
         // The query carries the playlist's user name and password, action get_series_info and the
         // series id; the answer reaches seriesInfoState through SeriesInfoCallback.
         val url = playList.url + "/player_api.php?username=" + playList.userName + "&password=" + playList.password + "&action=get_series_info&series_id=" + seriesId
         (viewModel.networkService as NetworkService).getSeriesStreamMeta(url, SeriesInfoCallback(viewModel))
     }

     // Only Success is handled; other states leave the screen unchanged.
     viewModel.seriesInfoState.observe(this) { result ->
         when(result){
             is ResponseState.Success -> {
                 var seriesInfo= result.response as SeriesStreamInfo
                 val seriesStreamInfo = seriesInfo.info
                 val coverUrl = seriesStreamInfo?.cover ?: ""
                 seriesCover = coverUrl
                 val apiTmdb = seriesStreamInfo?.tmdb_id?.toString()
                 // A non-zero id from the series info replaces the one from the intent.
                 if (!apiTmdb.isNullOrEmpty() && apiTmdb != "0") tmdbId = apiTmdb
                 Glide.with(this).load(coverUrl).into(binding.ivSeriesPoster)
                 // The year is the first four characters of releaseDate, e.g. "2019-05-03" gives
                 // "2019"; anything shorter gives "". It also filters the name search below.
                 val year = seriesStreamInfo?.releaseDate?.let {
                     if (it.length >= 4) it.substring(0, 4) else ""
                 } ?: ""
                 binding.tvSeriesYear.text = year
                 binding.tvSeriesGenre.text = seriesStreamInfo?.genre ?: ""
                 binding.tvSeriesTitle.text = seriesStreamInfo?.name ?: ""

                 // Images are blanked so no original shows before TMDB or the cache fills them in;
                 // episodes with no image are not cached.
                 seriesInfo.episodeList?.let { seasonsList ->
                     // Cache the original episode images and clear them on the models
                     for (season in seasonsList) {
                         season.episodeList?.let { episodes ->
                             for (ep in episodes) {
                                 val url = ep?.info?.movie_image
                                 val epid = ep?.id ?: ""
                                 if (!url.isNullOrEmpty()) {
                                     episodeImages[epid] = url
                                     ep?.info?.movie_image = ""
                                 }
                             }
                         }
                     }
                     // Each Success installs a fresh adapter whose click handler does nothing;
                     // selection is driven by the keys instead.
                     binding.rvSeason.adapter = SeasonAdapter(seasonsList) { }
                 }
                 // When episodeList is null no adapter is installed here, so this reads whatever
                 // adapter was already set, possibly none.
                 val seasonAdapter = binding.rvSeason.adapter as SeasonAdapter?
                 seasonAdapter?.getSelectedItem()?.let { season ->
                     viewModel.syncEpisodeProgress(season.episodeList)
                     binding.tvSeasonNumberDisplay.text = "Season ${season.id}"
                     binding.tvTotalEpisodesDisplay.text = "${season.episodeList?.size ?: 0} Episodes"

                     seasonNumber = season.id
                     totalEpisodes = season.episodeList?.size?:0
                     // Image source order: known TMDB id, then the first episode's TMDB id, then a
                     // search by name, then the cached originals.
                     if (tmdbId != null) {
                         loadEpisodeImages(season.id, season.episodeList ?: emptyList())
                     } else {
                         // No TMDB ID in API — try resolving via first episode's tmdb_id
                         val firstEpTmdb = season.episodeList?.firstOrNull()?.info?.tmdb_id?.toString()
                         val firstEpTmdbInt = firstEpTmdb?.toIntOrNull()
                         if (firstEpTmdbInt != null && firstEpTmdbInt > 0) {
                             // Runs on IO; the resolver switches to Main itself before touching
                             // views.
                             lifecycleScope.launch(Dispatchers.IO) {
                                 resolveSeriesIdFromEpisodeId(firstEpTmdbInt, season.id, season.episodeList ?: emptyList())
                             }
                         } else {
                             // Last resort: search TMDB by cleaned series name
                             val tmdbName = (seriesStreamInfo?.name ?: "")
                                 .replace(Regex("^[A-Z]{2,3}\\s*[|:-]\\s*"), "")
                                 .replace(Regex("^(VOD|SERIES)\\s*[|:-]?\\s*", RegexOption.IGNORE_CASE), "")
                                 .replace(Regex("\\s*\\([^)]*\\)$"), "")
                                 .trim()
                             // The regexes strip a short uppercase prefix, a VOD/SERIES prefix and
                             // a trailing bracket, e.g. "EN | Show Name (2019)" becomes "Show
                             // Name". The network search runs on IO and the result is handled back
                             // on Main.
                             lifecycleScope.launch {
                                 val resolvedId = withContext(Dispatchers.IO) { resolveTmdbId(tmdbName, year) }
                                 if (resolvedId != null) {
                                     tmdbId = resolvedId.toString()
                                     loadEpisodeImages(season.id, season.episodeList ?: emptyList())
                                 } else {
                                     applyCachedImages(season.episodeList ?: emptyList())
                                 }
                             }
                         }
                     }
                 }
             }

             else -> {}
         }
     }

     // Every update builds a new adapter with null entries dropped; highlightEnabled is false only
     // while page 1 is active.
     viewModel.episodes.observe(this) { episodes ->
         binding.rvEpisode.adapter = EpisodeAdapter(episodes.orEmpty().filterNotNull()) { }
         val shouldHiglight = (viewModel.pageNumber.value==1)
         (binding.rvEpisode.adapter as? EpisodeAdapter)?.apply {
             highlightEnabled = !shouldHiglight
             notifyDataSetChanged()
         }
     }

     // On page 0 up/down move the season list: the season adapter gets highlightEnabled false and
     // the episode adapter true. Page 1 reverses both.
     viewModel.pageNumber.observe(this) {
         if (it == 0){
             (binding.rvSeason.adapter as SeasonAdapter?)?.apply {
                 highlightEnabled = false
                 notifyDataSetChanged()

             }
             (binding.rvEpisode.adapter as EpisodeAdapter?)?.apply {
                 highlightEnabled = true
                 notifyDataSetChanged()
             }

         }else if (it == 1){
             (binding.rvSeason.adapter as SeasonAdapter?)?.apply {
                 highlightEnabled = true
                 notifyDataSetChanged()
             }
             (binding.rvEpisode.adapter as EpisodeAdapter?)?.apply {
                 highlightEnabled = false
                 notifyDataSetChanged()

                 // Entering page 1 always puts the episode selection back on the first item.
                 selectedPosition = 0
                 notifyDataSetChanged()
                 binding.rvEpisode.scrollToPosition(0)
             }
         }

     }

     // Posted by up/down on page 0. The season is read from the adapter, not the posted value, so
     // the adapter's selectedPosition must be set first, as onKeyDown does.
     viewModel.selectedPosition.observe(this){
         (binding.rvSeason.adapter as SeasonAdapter?)?.let {
            it.getSelectedItem()?.let {selectedSeason->
                viewModel.syncEpisodeProgress(selectedSeason.episodeList)
                seasonNumber = selectedSeason.id
                totalEpisodes = selectedSeason.episodeList?.size?:0
                binding.tvSeasonNumberDisplay.text = "Season ${selectedSeason.id}"
                binding.tvTotalEpisodesDisplay.text = "${selectedSeason.episodeList?.size?:0} Episodes"
                // With no TMDB id here no resolving is attempted again; only cached images are
                // restored.
                if (tmdbId != null) {
                    loadEpisodeImages(selectedSeason.id, selectedSeason.episodeList ?: emptyList())
                } else {
                    applyCachedImages(selectedSeason.episodeList ?: emptyList())
                }
            }
         }
     }
}

/**
 * Every branch still passes the key to super. Left and right keep pageNumber inside 0 to
 * pageSize-1. postValue means the observers run on a later main-loop pass, not during this call.
 */
override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
    when (keyCode) {
        KeyEvent.KEYCODE_DPAD_LEFT -> {
            viewModel.pageNumber.value?.let{
                if (it > 0) viewModel.pageNumber.postValue(it-1)
            }
            return super.onKeyDown(keyCode, event)
        }
        KeyEvent.KEYCODE_DPAD_DOWN -> {
            viewModel.pageNumber.value?.let { pageNumber ->
                if(pageNumber == 0){
                   (binding.rvSeason.adapter as SeasonAdapter?)?.let { adapter ->
                        var currentPos = adapter.selectedPosition

                        // Stops at the last item, e.g. with 3 seasons a press at position 2 does
                        // nothing.
                        if (currentPos < adapter.itemCount - 1) {

                            currentPos++

                            adapter.selectedPosition = currentPos
                            adapter.notifyDataSetChanged()

                            // Only season moves post selectedPosition, which makes the observer
                            // load that season's episodes and images.
                            viewModel.selectedPosition.postValue(currentPos)
                        }
                    }


                }
                else {
                (binding.rvEpisode.adapter as EpisodeAdapter?)?.let { adapter ->
                    var currentPos = adapter.selectedPosition

                    if (currentPos < adapter.itemCount - 1) {

                        currentPos++

                        adapter.selectedPosition = currentPos
                        adapter.notifyDataSetChanged()

                        // Down jumps with scrollToPosition while up uses smoothScrollToPosition.
                        binding.rvEpisode.scrollToPosition(currentPos)

                    }
                }}
            }
            return super.onKeyDown(keyCode, event)
        }
        KeyEvent.KEYCODE_DPAD_UP -> {
            viewModel.pageNumber.value?.let { value->
            if (value == 0){
                (binding.rvSeason.adapter as SeasonAdapter?)?.let { adapter ->
                    var currentPos = adapter.selectedPosition

                    if (currentPos > 0) {

                        currentPos--

                        adapter.selectedPosition = currentPos
                        adapter.notifyDataSetChanged()

                        // As with down, the new season position is posted so the episode list
                        // follows the selection.
                        binding.rvSeason.smoothScrollToPosition(currentPos)
                        viewModel.selectedPosition.postValue(currentPos)
                    }
                }}
            else{
                (binding.rvEpisode.adapter as EpisodeAdapter?)?.let { adapter ->
                    var currentPos = adapter.selectedPosition

                    if (currentPos > 0) {

                        currentPos--

                        adapter.selectedPosition = currentPos
                        adapter.notifyDataSetChanged()

                        binding.rvEpisode.smoothScrollToPosition(currentPos)

                    }
                }}

            }

            return super.onKeyDown(keyCode, event)
        }
         KeyEvent.KEYCODE_DPAD_RIGHT -> {
            viewModel.pageNumber.value?.let {
                if (it < viewModel.pageSize-1) viewModel.pageNumber.postValue(it+1)
            }
            return super.onKeyDown(keyCode, event)
        }
    }

    return super.onKeyDown(keyCode, event)
}

    /**
     * Enter or D-pad center on page 1 launches the player; the event is still passed to super
     * afterwards.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event!!.action == KeyEvent.ACTION_DOWN) {
            val keyCode = event.keyCode
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                if ((viewModel.pageNumber.value == 1)){
                    val adapter = binding.rvEpisode.adapter
                    if(adapter!=null){
                        adapter as EpisodeAdapter
                        val intent = Intent(this,EpisodePlayerActivity::class.java).apply {
                            // Kotlin arrays are Serializable on the JVM, but the extra can only be
                            // written if each Episode is serializable too.
                            putExtra("episode", adapter.items.toTypedArray() as Serializable)
                            putExtra("episodeIndex",adapter.selectedPosition)
                            putExtra("season_number",seasonNumber)
                            putExtra("total_episodes",totalEpisodes)
                            putExtra("series_cover",seriesCover)
                            putExtra("series_id",seriesId)
                        }
                        startActivity(intent)
                    }

                }
            }
        }
    return super.dispatchKeyEvent(event)

}

    /**
     * Coming back from another activity, such as the player, re-syncs the selected season's
     * progress; images are not reloaded.
     */
    override fun onRestart() {
        super.onRestart()

        val seasonAdapter = (binding.rvSeason.adapter as SeasonAdapter?)
        seasonAdapter?.let { adapter->
            val currentSeason = adapter.getSelectedItem()
            currentSeason?.let {
                val currentEpisodes = it.episodeList
                currentEpisodes?.let {
                    viewModel.syncEpisodeProgress(currentEpisodes)

                }
            }
        }
    }

    // ── TMDB Episode Images ──

    private fun loadEpisodeImages(season: String?, xtreamEpisodes: List<com.tv.qsmart.model.Episode>) {
        // A null tmdbId or a non-numeric season, e.g. "S1" rather than "1", falls back to cached
        // images; an empty episode list does nothing.
        val tId = tmdbId
        if (tId == null) {
            applyCachedImages(xtreamEpisodes); return
        }
        val seasonNum = season?.toIntOrNull()
        if (seasonNum == null) { applyCachedImages(xtreamEpisodes); return }
        if (xtreamEpisodes.isEmpty()) return

        // The request blocks, so it runs on IO; the fetch returns to Main for all model and view
        // changes.
        lifecycleScope.launch(Dispatchers.IO) {
            fetchTmdbEpisodeImages(seasonNum, tId, xtreamEpisodes)
        }
    }

    /** Apply cached original images to episodes that have none */
    private fun applyCachedImages(episodes: List<com.tv.qsmart.model.Episode>) {
        // Only fills episodes whose image is still empty, so TMDB images already set are kept; the
        // adapter is notified only if something changed.
        var applied = false
        episodes.forEach { ep ->
            val epid = ep?.id ?: ""
            if (episodeImages.containsKey(epid) && ep?.info?.movie_image.isNullOrEmpty()) {
                ep?.info?.movie_image = episodeImages[epid]
                applied = true
            }
        }
        if (applied) binding.rvEpisode.adapter?.notifyDataSetChanged()
    }

    /**
     * Asks TMDB for tv/{id}/season/{n}. A non-success status, a missing "episodes" array or any
     * exception, including JSON parsing, falls back to cached images.
     */
    private suspend fun fetchTmdbEpisodeImages(season: Int, tmdbShowId: String, xtreamEpisodes: List<com.tv.qsmart.model.Episode>) {
        try {
            val url = "$baseUrl/tv/$tmdbShowId/season/$season"
            val request = Request.Builder().url(url).build()
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    withContext(Dispatchers.Main) { applyCachedImages(xtreamEpisodes) }
                    return
                }
                val body = response.body?.string() ?: ""
                val json = JSONObject(body)
                val episodes = json.optJSONArray("episodes")
                if (episodes == null) {
                    withContext(Dispatchers.Main) { applyCachedImages(xtreamEpisodes) }
                    return
                }
                // Models are changed on Main so the adapter never reads them mid-update.
                withContext(Dispatchers.Main) {
                val matched = mutableSetOf<Int>()
                for (i in 0 until episodes.length()) {
                    val ep = episodes.getJSONObject(i)
                    // optInt gives 0 when episode_number is absent; TMDB episodes are matched to
                    // the first local episode whose episode_num parses to the same number.
                    val epNum = ep.optInt("episode_number")
                    val stillPath = ep.optString("still_path")
                    // org.json's optString returns the text "null" for a JSON null, so both that
                    // and "" mean no still image.
                    if (stillPath.isNotEmpty() && stillPath != "null") {
                        // The still path is appended to the w500 image size path to form the final
                        // URL.
                        val imageUrl = "${Endpoints.local("https://image.tmdb.org")}/t/p/w500$stillPath"
                        val matchedEp = xtreamEpisodes.find { it?.episode_num?.toIntOrNull() == epNum }
                        matchedEp?.info?.let {
                            it.movie_image = imageUrl
                            matched.add(epNum)
                        }
                    }
                }
                // Apply cached images for episodes without matches
                xtreamEpisodes.forEach { ep ->
                    val epNum = ep?.episode_num?.toIntOrNull() ?: -1
                    val epid = ep?.id ?: ""
                    // Unlike applyCachedImages this overwrites the image even when one is set. An
                    // episode_num that does not parse becomes -1 and so takes this cache path.
                    if (epNum !in matched) {
                        if (episodeImages.containsKey(epid)) {
                            ep?.info?.movie_image = episodeImages[epid]
                        }
                    }
                }
                // The models are changed and the adapter is told on the main thread.
                binding.rvEpisode.adapter?.notifyDataSetChanged()
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { applyCachedImages(xtreamEpisodes) }
        }
    }

    /** Resolve TMDB series ID from an episode's TMDB ID (tv/episode/{id}) */
    private suspend fun resolveSeriesIdFromEpisodeId(episodeExternalId: Int, season: String?, xtreamEps: List<com.tv.qsmart.model.Episode>) {
        // Looks up tv/episode/{id} and uses its show_id; optInt gives 0 when absent, which counts
        // as not found. The status code is not checked, so only the body decides.
        try {
            val url = "$baseUrl/tv/episode/$episodeExternalId"
            val request = Request.Builder().url(url).build()
            httpClient.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: ""
                val json = JSONObject(body)
                val showId = json.optInt("show_id")
                if (showId > 0) {
                    // tmdbId is set from the IO thread before switching to Main to load the season
                    // images.
                    tmdbId = showId.toString()
                    withContext(Dispatchers.Main) { loadEpisodeImages(season, xtreamEps) }
                } else {
                    withContext(Dispatchers.Main) { applyCachedImages(xtreamEps) }
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { applyCachedImages(xtreamEps) }
        }
    }

    /** Search TMDB by series name to get the TMDB series ID */
    private fun resolveTmdbId(title: String, year: String?): Int? {
        // Blocking call, so callers run it on IO. Only the first search result is used. A first
        // result without "id" returns 0 rather than null, while no results or any exception return
        // null.
        try {
            val encoded = java.net.URLEncoder.encode(title, "UTF-8")
            // The year filter is added only when a year is known.
            val yearParam = if (!year.isNullOrEmpty()) "&first_air_date_year=$year" else ""
            val url = "$baseUrl/search/tv?query=$encoded$yearParam"
            val request = Request.Builder().url(url).build()
            httpClient.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: ""
                val json = JSONObject(body)
                val results = json.optJSONArray("results")
                results?.optJSONObject(0)?.let {
                    return it.optInt("id")
                }
            }
        } catch (_: Exception) { }
        return null
    }
}
