package cache

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.model.SeriesCategory
import com.tv.qsmart.model.SeriesStream
import java.util.concurrent.ConcurrentHashMap

/**
 * Process-wide in-memory caches of playlist data, keyed by playlist URL, with a version that is
 * bumped whenever a refresh changed the portal categories.
 */
object CacheRegistry {
    /** Guards version and versionLive together. */
    val lock = Any()

    @Volatile
    var version = 0L

    val versionLive = MutableLiveData(0L)

    /** The cache version the screens observe to reload their categories. */
    val cacheVersion: LiveData<Long> get() = versionLive

    val liveCategories: MutableMap<String, List<LiveCategory>> = ConcurrentHashMap()
    val liveStreams: MutableMap<String, List<LiveStream>> = ConcurrentHashMap()
    val movieCategories: MutableMap<String, List<MovieCategory>> = ConcurrentHashMap()
    val seriesCategories: MutableMap<String, List<SeriesCategory>> = ConcurrentHashMap()

    /** The full series list of the current playlist, null until loaded. */
    @Volatile
    var seriesStreams: Array<SeriesStream>? = null

    /** Playlist URLs whose portal data was loaded (or is loading) in this process. */
    val loadedPlaylists: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Responses by playlist URL and by request URL. */
    val playlistCache: MutableMap<String, Any> = ConcurrentHashMap()
    val urlCache: MutableMap<String, Any> = ConcurrentHashMap()

    /** General entries dropped at every start. */
    val cache: MutableMap<String, Any> = ConcurrentHashMap()

    @Volatile
    var primaryCache: Any? = null
    val primaryCacheEntries: MutableMap<String, Any> = ConcurrentHashMap()

    @Volatile
    var secondaryCache: Any? = null
    val secondaryCacheEntries: MutableMap<String, Any> = ConcurrentHashMap()

    val pendingEntries: MutableMap<String, Any> = ConcurrentHashMap()
    val pendingKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val loadedEntries: MutableSet<String> = ConcurrentHashMap.newKeySet()
}
