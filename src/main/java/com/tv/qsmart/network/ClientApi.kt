package com.tv.qsmart.network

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
import v9.r_2
import y9.a_2
import y9.f_2
import y9.o_2
import y9.t_2
import y9.y

/**
 * The calls taking a url return r_2 wrappers; the /v1 calls below return ResponseStatus directly.
 */
interface ClientApi {



    /**
     * No path is given in the annotation; the url argument supplies the request target.
     */
    @f_2
    suspend fun getLiveCategories(
       @y url: String
    ) : r_2<List<LiveCategory>>

    @f_2
    suspend fun getSeriesCategories(
        @y url: String
    ) : r_2<List<SeriesCategory>>

    @f_2
    suspend fun getMovieCategory(
        @y url: String
    ) : r_2<List<MovieCategory>>

    @f_2
    suspend fun getLiveStream(
        @y url: String
    ) : r_2<List<LiveStream>>


    @f_2
    suspend fun getLiveStreamMeta(
        @y url: String
    ) : r_2<EpgListing>

    @f_2
    suspend fun getSeriesStream(
        @y url: String
    ) : r_2<List<SeriesStream>>

    @f_2
    suspend fun getSeriesStreamMeta(
        @y url: String
    ) : r_2<SeriesStreamInfo>

    @f_2
    suspend fun getMovieStream(
        @y url: String
    ) : r_2<List<MovieStream>>

    @f_2
    suspend fun getMovieInfo(
        @y url: String
    ) : r_2<MovieStreamInfo>

    @f_2
    suspend fun getPlaylistInfo(
        @y url: String
    ) : r_2<PlayerInfo>

    /**
     * This is the only call here that sends an object argument, marked with a_2.
     */
    @o_2("/v1/getDeviceInfo")
    suspend fun getDeviceInfo(
        @a_2 deviceInfo: DeviceInfo
    ): ResponseStatus<DeviceInfoPayload>

    @f_2("/v1/getconfig")
    suspend fun getConfig(): ResponseStatus<List<DeviceConfig>>

    /**
     * The server time arrives as a Long inside ResponseStatus.
     */
    @f_2("/v1/gettime")
    suspend fun getCurrentTime(): ResponseStatus<Long>

    /**
     * The mac is passed under the name "mac" alongside the fixed /v1/announcements path.
     */
    @f_2("/v1/announcements")
    suspend fun getAnnouncements(
        @t_2("mac") mac: String
    ): ResponseStatus<List<Announcement>>

}
