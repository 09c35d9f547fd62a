package com.tv.qsmart.screen.movie

import android.content.SharedPreferences
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.session.SessionPlayList
import app.ui.intPreference
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.StreamType
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.repository.NetworkService
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.BufferedInputStream
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Holds the Xtream movie screen state, as SeriesViewModel does for series: categories from the
 * database first and then the API, streams per category, favourites and recently watched from the
 * database.
 */
@HiltViewModel
class MovieViewModel @Inject constructor(
    private val networkService: NetworkService,
    sharedPreferences: SharedPreferences,
    val tvDao: TvDao,
    private val sessionPlayList: SessionPlayList
) : ViewModel() {

    val movieCategories = MutableLiveData<List<MovieCategory>>()
    val movieStreams = MutableLiveData<Array<MovieStream>>()
    val loading = MutableLiveData<Boolean>()

    var categoryIndex by sharedPreferences.intPreference("MOVIE_CATEGORY_INDEX", 0)
    var streamIndex by sharedPreferences.intPreference("MOVIE_STREAM_INDEX", 0)

    companion object {
        private val gson = Gson()

        // The full list of the current playlist, served again by loadMovieStreams.
        private var allMovies: Array<MovieStream>? = null
        private var allMoviesPlaylistId: Int? = null
    }

    private suspend fun publish(list: List<MovieStream>) {
        val favoriteIds = tvDao.getFavoriteIds(sessionPlayList.playList?.id ?: 0, "movie").toHashSet()
        list.forEach { it.is_favorite = favoriteIds.contains(it.stream_id) }
        val array = list.toTypedArray()
        withContext(Dispatchers.Main) {
            movieStreams.value = array
            loading.value = false
        }
    }

    /**
     * Stored categories, minus hidden ones, are posted first; the API answer then replaces the
     * stored ones and is posted the same way.
     */
    fun getMovieCategory(url: String) {
        val list = sessionPlayList.playList ?: return
        viewModelScope.launch(Dispatchers.IO) {
            val hiddenIds = tvDao.getHiddenCategoryIds("movie", list.id)
            val dbCategories = tvDao.getMovieCategoriesByPlaylist(list.url)
            if (dbCategories.isNotEmpty()) {
                movieCategories.postValue(dbCategories.filter { it.category_id !in hiddenIds })
            }
            networkService.getMovieCategory(url, object : ResponseCallback<List<MovieCategory>> {
                override fun onSuccess(response: List<MovieCategory>) {
                    viewModelScope.launch(Dispatchers.IO) {
                        val categories = response.map { it.copy(playlistUrl = list.url) }
                        tvDao.deleteMovieCategoriesByPlaylist(list.url)
                        tvDao.insertMovieCategories(categories)
                        movieCategories.postValue(categories.filter { it.category_id !in hiddenIds })
                    }
                }

                override fun onError(e: Throwable) {
                    // Categories already posted from the database stay shown.
                    if (dbCategories.isEmpty()) movieCategories.postValue(emptyList())
                }
            })
        }
    }

    /**
     * Downloads one stream list. Without category_id in the url it is the whole playlist, which
     * replaces the stored movies and is kept for loadMovieStreams.
     */
    fun getMovieStream(url: String) {
        val list = sessionPlayList.playList ?: return
        loading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val categoryId = try {
                    Uri.parse(url).getQueryParameter("category_id")
                } catch (_: Exception) {
                    null
                }
                val isAll = categoryId.isNullOrEmpty()
                val client = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(300, TimeUnit.SECONDS)
                    .build()
                val response = client.newCall(Request.Builder().url(url).build()).execute()
                val result = ArrayList<MovieStream>()
                var complete = false
                response.use {
                    val body = it.body
                    if (it.isSuccessful && body != null) {
                        val reader = JsonReader(InputStreamReader(BufferedInputStream(body.byteStream(), 65536)))
                        reader.isLenient = true
                        // A malformed element ends the loop but keeps what was read before it.
                        try {
                            reader.beginArray()
                            while (reader.hasNext()) {
                                val item = gson.fromJson<MovieStream>(reader, MovieStream::class.java)
                                result.add(item.copy(playlistId = list.id))
                            }
                            reader.endArray()
                            complete = true
                        } catch (_: Exception) {
                        }
                    }
                }
                if (isAll && complete && result.isNotEmpty()) {
                    tvDao.deleteMoviesByPlaylist(list.id)
                    result.chunked(1000).forEach { chunk -> tvDao.insertAllMovies(chunk) }
                    allMovies = result.toTypedArray()
                    allMoviesPlaylistId = list.id
                }
                publish(result)
            } catch (_: Exception) {
                withContext(Dispatchers.Main) { loading.value = false }
            }
        }
    }

    /** The whole playlist: the list kept from the last full download, else a new download. */
    fun loadMovieStreams(url: String) {
        val cached = allMovies
        if (cached != null && allMoviesPlaylistId == sessionPlayList.playList?.id) {
            loading.postValue(true)
            viewModelScope.launch(Dispatchers.IO) { publish(cached.toList()) }
            return
        }
        getMovieStream(url)
    }

    fun getFavouriteStream() {
        val list = sessionPlayList.playList ?: return
        loading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val favoriteIds = tvDao.getFavoriteIds(list.id, "movie").toHashSet()
            val favourites = if (favoriteIds.isEmpty()) emptyList()
            else tvDao.getAllMovieStream(list.id).filter { it.stream_id in favoriteIds }
            publish(favourites)
        }
    }

    /** Watched movies in history order; ids with no stored movie are dropped. */
    fun getRecentlyWatchedMovies() {
        val list = sessionPlayList.playList ?: return
        loading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val history = tvDao.getHistoryStreams(StreamType.MOVIE, list.id)
                val byId = if (history.isEmpty()) emptyMap()
                else tvDao.getAllMovieStream(list.id).associateBy { it.stream_id }
                val ordered = history.mapNotNull { byId[it.id] }
                publish(ordered)
            } catch (_: Exception) {
                publish(emptyList())
            }
        }
    }

    fun checkAndForceCategoryReset() {
        viewModelScope.launch(Dispatchers.IO) {
            val playlist = sessionPlayList.playList ?: return@launch
            // With no movies stored for the playlist, the saved category position is reset to 0.
            if (tvDao.getAllMovieStream(playlist.id).isEmpty()) {
                withContext(Dispatchers.Main) {
                    categoryIndex = 0
                }
            }
        }
    }
}
