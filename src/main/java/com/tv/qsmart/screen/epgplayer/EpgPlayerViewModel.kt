/*
 * Loads program guide listings and catch-up archive URLs for a stream, and publishes the results
 * through LiveData that the screen observes. fetchEpgList runs on the IO dispatcher and picks a
 * source by mode. Live mode asks the shared PortalLiveRepository for today's listings. Otherwise
 * it downloads a JSON table with a new OkHttpClient and parses it with Gson. getPortalArchiveUrl
 * makes sure a portal handshake has happened, builds a create_link request from the portal root
 * and PHP path, and posts the parsed stream command.
 */
package com.tv.qsmart.screen.epgplayer

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.ui.stringPreference
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.EpgData
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.SimpleDataTable
import com.tv.qsmart.network.PortalAuthState
import com.tv.qsmart.network.PortalPhpDetector
import com.tv.qsmart.repository.NetworkService
import com.tv.qsmart.screen.live.PortalLiveRepository
import com.tv.qsmart.util.ApiEndpoint
import dagger.hilt.android.lifecycle.HiltViewModel
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

@HiltViewModel
class EpgPlayerViewModel @Inject constructor(
    application: Application,
    sharedPreferences: SharedPreferences,
    val tvDao: TvDao,
    networkService: NetworkService
) : AndroidViewModel(application) {


    val epgListings = MutableLiveData<List<EpgData>>()
    val selectedDay: MutableLiveData<Int> = MutableLiveData(1)
    val selectedTab: MutableLiveData<Int> = MutableLiveData(1)
    private val retryLimit = 3
    private val externalPlayerPref = sharedPreferences.stringPreference("EXTERNAL_PLAYER", "")
    /**
     * Reads and writes of this property go straight to the "EXTERNAL_PLAYER" preference, so the
     * value persists across view model instances.
     */
    var externalPlayerUri: String by externalPlayerPref


    /**
     * Holds the resolved archive stream, or null when the handshake, path lookup, request or
     * parsing fails; observers get a value on every call.
     */
    val archiveUrl: MutableLiveData<String?> = MutableLiveData()
    private val portalLiveRepository = PortalLiveRepository(application, tvDao)

    /**
     * Any exception on either path posts an empty list. In the non-live path, a non-success HTTP
     * status or a missing epg_listings field posts nothing, so observers keep the previous
     * listings.
     */
    fun fetchEpgList(stream: LiveStream, playList: PlayList, isLive: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                if (isLive) {
                    // Portal playlists: EPG for today comes from the portal repository
                    val dateStr = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                    // A null epg_channel_id throws here and ends in the catch, which posts an
                    // empty list. An empty id falls back to stream_id.
                    val epgId = if (stream.epg_channel_id!!.isNotEmpty()) stream.epg_channel_id else stream.stream_id

                    val listings = portalLiveRepository.getEpgForDate(
                        getApplication<Application>(),
                        playList,
                        epgId,
                        dateStr
                    )

                    epgListings.postValue(listings)
                } else {
                    // Other playlists: fetch the SimpleDataTable listing
                    val request = Request.Builder().also {
                        it.url(ApiEndpoint.simpleDataTableUrl(playList, stream))
                    }
                    // execute() blocks the thread, which is acceptable only because this coroutine
                    // runs on Dispatchers.IO.
                    val response: Response =
                        OkHttpClient().newCall(request.build()).execute()

                    if (response.isSuccessful) {
                        val dataTable: SimpleDataTable = Gson().fromJson(
                            response.body?.string(),
                            object : TypeToken<SimpleDataTable>() {}.type
                        )
                        val epgData = dataTable.epg_listings
                        if (epgData != null) {
                            epgListings.postValue(epgData)
                        }
                    }
                    response.close()
                }
            } catch (ex: Exception) {
                epgListings.postValue(emptyList())
            }
        }

    }

    fun getPortalArchiveUrl(playList: PlayList, streamId: String, epgId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            var resultUrl: String? = null
            val context = getApplication<Application>()
            // No portal request is attempted without a successful handshake, because the token and
            // cookies sent below come from it.
            val handshakeSucceeded = portalLiveRepository.ensureHandshake(context, playList)
            if (handshakeSucceeded) {
                val baseUrl = PortalPhpDetector.getPortalRootBase(playList.url)
                val portalPath = portalLiveRepository.getPortalPhp(playList)

                if (portalPath != null) {
                    // Ids that already contain an underscore are used unchanged. Otherwise the
                    // stream id is appended: epgId "12" with streamId "34" becomes "12_34", giving
                    // the command "auto /media/12_34.ts".
                    val epgChannelId = if (epgId.contains("_")) {
                        epgId
                    } else {
                        "${epgId}_${streamId}"
                    }
                    
                    val cmd = "auto /media/${epgChannelId}.ts"
                    // Form encoding turns the spaces into "+" and the slashes into "%2F", so the
                    // command fits inside the cmd query parameter.
                    val encodedCmd = java.net.URLEncoder.encode(cmd, "UTF-8")
                    val createLinkUrl =
                        "${baseUrl}/${portalPath}?type=tv_archive&action=create_link&cmd=${encodedCmd}&series=&forced_storage=undefined&disable_ad=0&JsHttpRequest=1-xml"

                    try {
                        val httpRequest = Request.Builder().also { b ->
                            b.url(createLinkUrl)
                            b.header("Authorization", "Bearer ${PortalAuthState.token}")
                            b.header(
                                "User-Agent",
                                "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 2738 Mobile Safari/533.3"
                            )
                            b.header("Cookie", PortalLiveRepository.getCookieHeader(context))
                            b.get()
                        }.build()
                        // The portal client is used rather than a fresh OkHttpClient, so these
                        // calls share the repository's client configuration.
                        val httpResponse = portalLiveRepository.portalClient.newCall(httpRequest).execute()

                        val responseBodyText = httpResponse.body?.string()?.trim()
                        // The substring check skips bodies without a cmd key before parsing.
                        // Malformed JSON still throws in JSONObject and is caught below.
                        if (!responseBodyText.isNullOrEmpty() && responseBodyText.contains("\"cmd\"")) {
                            val json = JSONObject(responseBodyText)
                            val jsObject = json.optJSONObject("js")
                            val cmdValue = jsObject?.optString("cmd")
                            if (!cmdValue.isNullOrEmpty()) {
                                // replace removes every occurrence, not only a leading prefix. For
                                // example, "ffmpeg X" or "auto X" both become "X".
                                resultUrl = cmdValue.replace("ffmpeg ", "").replace("auto ", "").trim()
                            }
                        }
                    } catch (e: Exception) {
                        resultUrl = null
                    }
                }
            }
            archiveUrl.postValue(resultUrl)
        }
    }

}
