/*
 * Holds movie-info screen state as LiveData and can look up a movie's portal stream details by
 * searching the portal catalogue. refreshMovieFromPortal resolves the portal root and php script
 * for the session's current playlist. It then queries the search endpoint on the IO dispatcher
 * with the shared auth token and cookies, and posts a MovieStream for the entry whose id equals
 * the requested movie id. The network service and session playlist are exposed internally so that
 * functions in this package can use them.
 */
package com.tv.qsmart.screen.movieinfo

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.network.PortalAuthState
import com.tv.qsmart.network.PortalClientFactory
import com.tv.qsmart.network.PortalPhpDetector
import com.tv.qsmart.repository.NetworkService
import app.session.SessionPlayList


import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import okhttp3.Request

import java.net.URLEncoder

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

@HiltViewModel
class PortalMovieInfoViewModel @Inject constructor(networkService: NetworkService, sessionPlayList: SessionPlayList, @ApplicationContext private val context: Context) : ViewModel() {
    internal val networkService = networkService
    internal val sessionPlayList = sessionPlayList
    val position = MutableLiveData(0)
    val lastPosition = MutableLiveData(0)
    /**
     * selectedTab is an alias for position, so both names observe and write the same LiveData.
     */
    val selectedTab: MutableLiveData<Int> get() = position
    val streams: MutableLiveData<List<MovieStream>> = MutableLiveData()
    val movieStream: MutableLiveData<MovieStream> = MutableLiveData()
    var page = 1

    /** Index of the last action button: 2 while a resume (start over) button is shown, else 1. */
    var maxButtonIndex = 1
    /**
     * Does nothing for a null or empty keyword or when no playlist is active. Results arrive
     * asynchronously through movieStream, and a failed lookup posts nothing.
     */
    fun refreshMovieFromPortal(movieId: Int, keyword: String?) {
        if (keyword.isNullOrEmpty()) return
        val playList = sessionPlayList.currentPlayList ?: return
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val client = PortalClientFactory.getInstance(context)
                    val baseUrl = PortalPhpDetector.getPortalRootBase(playList.url)
                    // Prefers the cached script name and falls back to detection; if neither
                    // yields one, the lookup is abandoned.
                    val php = PortalPhpDetector.getCachedPhp(context, playList.url) ?: PortalPhpDetector.detect(context, playList.url) { } ?: return@launch
                    val bearer = PortalAuthState.token
                    val cookies = PortalAuthState.cookies
                    // The keyword is URL-encoded as UTF-8, so a title with spaces is sent with +
                    // in place of each space.
                    val url = "$baseUrl/$php?type=vod&action=get_ordered_list&search=${URLEncoder.encode(keyword, "UTF-8")}&JsHttpRequest=1-xml"
                    val response = client.newCall(
                        Request.Builder()
                            .url(url)
                            .header("Authorization", "Bearer $bearer")
                            .header("Cookie", cookies)
                            .get()
                            .build()
                    ).execute()
                    response.use {
                        val body = response.body?.string().orEmpty()
                        // A quick check for a js key before parsing; bodies without it are
                        // ignored.
                        if (body.contains("\"js\"")) {
                            val json = JSONObject(body)
                            val js = json.optJSONObject("js")
                            val data = js?.optJSONArray("data")
                            if (data != null) {
                                for (i in 0 until data.length()) {
                                    val vod = data.optJSONObject(i) ?: continue
                                    // Entries whose id is missing or not an integer are skipped
                                    // instead of failing the whole search.
                                    val streamId = vod.optString("id").toIntOrNull() ?: continue
                                    if (streamId == movieId) {
                                        // Only the id and name come from the search result; the
                                        // other constructor arguments are fixed at 0 and empty
                                        // strings, and the play command and runtime are set
                                        // afterwards.
                                        val stream = MovieStream(movieId, 0, vod.optString("name"), "vod", "", "", "")
                                        stream.portalCmd = vod.optString("cmd")
                                        // Runtime becomes 0 when time is absent.
                                        stream.portalRuntime = vod.optInt("time", 0)
                                        // postValue is needed because this runs off the main
                                        // thread, and the break stops at the first matching id.
                                        movieStream.postValue(stream)
                                        break
                                    }
                                }
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            }
    }

}
