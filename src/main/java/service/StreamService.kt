package service

import com.tv.qsmart.model.Announcement
import com.tv.qsmart.model.DeviceConfig
import com.tv.qsmart.model.DeviceInfo
import com.tv.qsmart.model.DeviceInfoPayload
import com.tv.qsmart.model.EpgListing
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.model.MovieStream
import com.tv.qsmart.model.MovieStreamInfo
import com.tv.qsmart.model.PlayerInfo
import com.tv.qsmart.model.ResponseStatus
import com.tv.qsmart.model.SeriesCategory
import com.tv.qsmart.model.SeriesStream
import com.tv.qsmart.model.SeriesStreamInfo
import com.tv.qsmart.model.StreamLastPlayed
import com.tv.qsmart.model.StreamType
import com.tv.qsmart.network.ResponseCallback

/**
 * The stream and account calls NetworkService serves; every result comes back through the callback.
 */
interface StreamService {
    fun saveMovieStream(seriesStream: MovieStream, callback: ResponseCallback<Boolean>)
    fun getAllMovieStream(callback: ResponseCallback<Array<MovieStream>>)
    fun getPlaylistInfo(url: String, callback: ResponseCallback<PlayerInfo>)
    fun getConfig(callback: ResponseCallback<DeviceConfig>)
    fun getCurrentTime(callback: ResponseCallback<Long>)
    fun getLiveCategories(url: String, callback: ResponseCallback<List<LiveCategory>>)
    fun getDeviceInfo(deviceInfo: DeviceInfo, callback: ResponseCallback<ResponseStatus<DeviceInfoPayload>>)
    fun getLiveStream(url: String, callback: ResponseCallback<Array<LiveStream>>)
    fun getAllStreamLastPlayed(streamType: StreamType, callback: ResponseCallback<List<StreamLastPlayed>>)
    fun getAllLiveStreams(url: String, callback: ResponseCallback<Array<LiveStream>>)
    fun getLiveStreamMeta(url: String, callback: ResponseCallback<EpgListing>)
    fun getMovieCategory(url: String, callback: ResponseCallback<List<MovieCategory>>)
    fun getMovieInfo(url: String, callback: ResponseCallback<MovieStreamInfo>)
    fun getSeriesCategories(url: String, callback: ResponseCallback<List<SeriesCategory>>)
    fun getAllStream(callback: ResponseCallback<Array<SeriesStream>>)
    fun getSeriesStreamMeta(seriesId: String, callback: ResponseCallback<SeriesStreamInfo>)
    fun getSettingLiveCategories(playListId: String, callback: ResponseCallback<List<LiveCategory>>)
    fun getStreamLastPlayed(streamLastPlay: StreamLastPlayed, callback: ResponseCallback<StreamLastPlayed?>)
    fun saveStreamLastPlayed(streamLastPlay: StreamLastPlayed, callback: ResponseCallback<Boolean>)
    fun getSettingMovieCategory(playListId: String, callback: ResponseCallback<List<MovieCategory>>)
    fun getSettingSeriesCategories(playListId: String, callback: ResponseCallback<List<SeriesCategory>>)
    fun getAnnouncements(lastAnnouncementId: String, callback: ResponseCallback<ResponseStatus<List<Announcement>>>)
}
