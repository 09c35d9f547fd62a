/*
 * Bridges the app's StreamService calls to a remote client API and a local Room-style DAO,
 * starting one coroutine per call through the inherited launch and reporting each outcome through
 * a ResponseCallback. Remote methods pass a URL or id to clientApi and hand the parsed body, or
 * the whole ResponseStatus wrapper, to the callback. Local methods go through appDatabase.tvDao()
 * and are scoped to the current session playlist's id, read from sessionPlayList on each call. The
 * only other mutable state is activeJob, which getLiveStream uses so that a newer request cancels
 * the one before it.
 */
package com.tv.qsmart.repository

import android.content.Context
import android.content.SharedPreferences

import com.tv.qsmart.db.AppDatabase
import com.tv.qsmart.model.Announcement
import com.tv.qsmart.model.DeviceConfig
import com.tv.qsmart.model.DeviceInfo
import com.tv.qsmart.model.DeviceInfoPayload
import com.tv.qsmart.model.EpgListing
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.model.MovieStreamInfo
import com.tv.qsmart.model.PlayerInfo
import com.tv.qsmart.model.ResponseStatus
import com.tv.qsmart.model.SeriesCategory
import com.tv.qsmart.model.SeriesStream
import com.tv.qsmart.model.SeriesStreamInfo
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.StreamLastPlayed
import com.tv.qsmart.model.StreamType
import com.tv.qsmart.network.AppDispatchersImpl
import com.tv.qsmart.network.BaseCoroutineApi
import com.tv.qsmart.network.ClientApi
import com.tv.qsmart.network.ResponseCallback

import dagger.hilt.android.qualifiers.ApplicationContext


import app.session.SessionPlayList
import service.StreamService

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The dispatchers go to BaseCoroutineApi, which supplies the launch used by every method, while
 * clientApi and appDatabase are kept as internal properties for the remote and local paths.
 */
class NetworkService @Inject constructor(
    appDispatchers: AppDispatchersImpl,
    internal val clientApi: ClientApi,
    internal val appDatabase: AppDatabase,
    sharedPreferences: SharedPreferences,
    private val sessionPlayList: SessionPlayList,
    @ApplicationContext context: Context
) : BaseCoroutineApi(appDispatchers), StreamService {

    // Returns the id of the current session playlist, or 0 when none is set
    internal fun getPlaylistId(networkService: NetworkService = this): Int {
        // When no playlist is loaded, the DAO queries below run with playlist id 0 and save under
        // it too.
        return networkService.sessionPlayList.playList?.id ?: 0
    }

    // Function to save a movie stream
    override fun saveMovieStream(seriesStream: MovieStream, callback: ResponseCallback<Boolean>) {
        launch {
            try {
                // The parameter keeps the name seriesStream even though it holds a MovieStream.
                appDatabase.tvDao().saveMovieStream(seriesStream)
                // This is inside the try, so an exception thrown by the callback's own onSuccess
                // is also caught and passed to onError.
                callback.onSuccess(true)
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    // Function to retrieve all movie streams
    override fun getAllMovieStream(callback: ResponseCallback<Array<MovieStream>>) {
        launch {
            val dao = appDatabase.tvDao()
            val playlistId = getPlaylistId(this@NetworkService)
            // Only rows stored under the current playlist id are returned; for example, with
            // session playlist 5, rows saved under playlist 3 are left out.
            callback.onSuccess(dao.getAllMovieStream(playlistId).toTypedArray())
        }
    }

    // Function to get the playlist information
    override fun getPlaylistInfo(url: String, callback: ResponseCallback<PlayerInfo>) {
        launch {
            try {
                // The !! turns a null response body into a NullPointerException, which the catch
                // passes to onError. The caller therefore gets an error rather than a null
                // PlayerInfo; the other remote methods that use body()!! behave the same way.
                callback.onSuccess(clientApi.getPlaylistInfo(url).body()!!)
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    override fun getConfig(callback: ResponseCallback<DeviceConfig>) {
        launch {
            try {
                // Only the first entry of data is used. A null data throws NullPointerException,
                // and an empty list throws NoSuchElementException from first(), so both end up in
                // onError.
                callback.onSuccess(clientApi.getConfig().data!!.first())
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    // Function to get the current time
    override fun getCurrentTime(callback: ResponseCallback<Long>) {
        // This reads the device clock in epoch seconds, not a server time, and never calls onError.
        launch { callback.onSuccess(System.currentTimeMillis() / 1000) }
    }

    // Function to get live categories based on a URL
    override fun getLiveCategories(url: String, callback: ResponseCallback<List<LiveCategory>>) {
        launch {
            try {
                callback.onSuccess(clientApi.getLiveCategories(url).body()!!)
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    // Define a mutable variable to hold the active job related to live streams
    private var activeJob: Job? = null

    /**
     * The whole ResponseStatus wrapper is passed on without being unwrapped, so checking the
     * status and payload is left to the callback.
     */
    override fun getDeviceInfo(deviceInfo: DeviceInfo, callback: ResponseCallback<ResponseStatus<DeviceInfoPayload>>) {
        launch {
            try {
                callback.onSuccess(clientApi.getDeviceInfo(deviceInfo))
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    // This function fetches a list of live streams from a given URL
    override fun getLiveStream(url: String, callback: ResponseCallback<Array<LiveStream>>) {
        // Cancel any ongoing live stream request
        activeJob?.cancel()
        // Launch a new coroutine to fetch the live streams
        activeJob = launch {
            try {
                // A null body becomes an empty array instead of an error. If a newer call cancels
                // this job while the request is suspended, the resulting CancellationException is
                // an Exception and may reach this callback's onError.
                callback.onSuccess(clientApi.getLiveStream(url).body()?.toTypedArray() ?: emptyArray())
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    /**
     * History is filtered by both the given stream type and the current playlist id. These are the
     * same rows that saveStreamLastPlayed writes.
     */
    override fun getAllStreamLastPlayed(streamType: StreamType, callback: ResponseCallback<List<StreamLastPlayed>>) {
        launch {
            try {
                val dao = appDatabase.tvDao()
                val playlistId = getPlaylistId(this@NetworkService)
                callback.onSuccess(dao.selectAllTimeLastPlayedStream(streamType, playlistId))
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    // Function to fetch live streams silently (in the background)
    override fun getAllLiveStreams(url: String, callback: ResponseCallback<Array<LiveStream>>) {
        // This makes the same request as getLiveStream, but it is not stored in activeJob.
        // Overlapping calls here are never cancelled, and each callback receives its own result.
        launch {
            try {
                // Fetch live streams from the clientApi and convert the response body to an array
                callback.onSuccess(clientApi.getLiveStream(url).body()?.toTypedArray() ?: emptyArray())
            } catch (e: Exception) {
                // If an error occurs, pass the exception to the callback
                callback.onError(e)
            }
        }
    }

    /**
     * Delivers the EPG listing for the given URL. A missing body is reported through onError.
     */
    override fun getLiveStreamMeta(url: String, callback: ResponseCallback<EpgListing>) {
        launch {
            try {
                callback.onSuccess(clientApi.getLiveStreamMeta(url).body()!!)
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    override fun getMovieCategory(url: String, callback: ResponseCallback<List<MovieCategory>>) {
        launch {
            try {
                callback.onSuccess(clientApi.getMovieCategory(url).body()!!)
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    override fun getMovieInfo(url: String, callback: ResponseCallback<MovieStreamInfo>) {
        launch {
            try {
                callback.onSuccess(clientApi.getMovieInfo(url).body()!!)
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    override fun getSeriesCategories(url: String, callback: ResponseCallback<List<SeriesCategory>>) {
        launch {
            try {
                callback.onSuccess(clientApi.getSeriesCategories(url).body()!!)
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    // Function to get all series streams
    override fun getAllStream(callback: ResponseCallback<Array<SeriesStream>>) {
        launch {
            val dao = appDatabase.tvDao()
            val playlistId = getPlaylistId(this@NetworkService)
            callback.onSuccess(dao.getAllSeries(playlistId).toTypedArray())
        }
    }

    /**
     * The seriesId string is passed to clientApi exactly as given, and the parsed SeriesStreamInfo
     * body is returned.
     */
    override fun getSeriesStreamMeta(seriesId: String, callback: ResponseCallback<SeriesStreamInfo>) {
        launch {
            try {
                callback.onSuccess(clientApi.getSeriesStreamMeta(seriesId).body()!!)
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    /**
     * The getSetting* methods call the same client methods as the plain category methods, passing
     * playListId where those pass url. Their results and errors are handled in the same way.
     */
    override fun getSettingLiveCategories(playListId: String, callback: ResponseCallback<List<LiveCategory>>) {
        launch {
            try {
                callback.onSuccess(clientApi.getLiveCategories(playListId).body()!!)
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    // Function to get the last played stream information
    override fun getStreamLastPlayed(streamLastPlay: StreamLastPlayed, callback: ResponseCallback<StreamLastPlayed?>) {
        // The playlistId copy replaces whatever playlistId the caller set. For example, a record
        // built with playlistId 2 while session playlist 9 is active is looked up under 9. The
        // result is nullable, so a missing row reaches onSuccess as null, not onError.
        launch {
            try {
                // Looked up by id and type in the current session playlist, where it was saved.
                callback.onSuccess(appDatabase.tvDao().getStreamLastPlayed(streamLastPlay.copy(playlistId = getPlaylistId())))
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    // Function to save the last played stream information
    override fun saveStreamLastPlayed(streamLastPlay: StreamLastPlayed, callback: ResponseCallback<Boolean>) {
        launch {
            try {
                // Saved under the current session playlist, where the history lists read it.
                appDatabase.tvDao().saveStreamLastPlayed(streamLastPlay.copy(playlistId = getPlaylistId()))
                // True is reported only after the DAO save returns without throwing.
                callback.onSuccess(true)
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    override fun getSettingMovieCategory(playListId: String, callback: ResponseCallback<List<MovieCategory>>) {
        launch {
            try {
                callback.onSuccess(clientApi.getMovieCategory(playListId).body()!!)
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    override fun getSettingSeriesCategories(playListId: String, callback: ResponseCallback<List<SeriesCategory>>) {
        launch {
            try {
                callback.onSuccess(clientApi.getSeriesCategories(playListId).body()!!)
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    /**
     * As with getDeviceInfo, the ResponseStatus wrapper is returned unchanged, and
     * lastAnnouncementId is forwarded as-is to the client.
     */
    override fun getAnnouncements(lastAnnouncementId: String, callback: ResponseCallback<ResponseStatus<List<Announcement>>>) {
        launch {
            try {
                callback.onSuccess(clientApi.getAnnouncements(lastAnnouncementId))
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

}
