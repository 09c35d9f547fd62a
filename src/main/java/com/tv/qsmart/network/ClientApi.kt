/*
 * Retrofit service whose suspend functions make the app's HTTP calls. The calls taking a @Url hit
 * whatever address the caller builds, and the Response wrapper lets callers check the status code
 * before using the body. The four /v1 calls use fixed paths against the Retrofit base URL. Because
 * they return the parsed body directly, Retrofit throws its HttpException on a non-2xx status
 * instead of returning a result. Each endpoint is a separate function so that each can declare its
 * own result type for the converter.
 */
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
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The calls taking a url return Response wrappers; the /v1 calls below return ResponseStatus directly.
 */
interface ClientApi {



    @GET
    suspend fun getLiveCategories(
       @Url url: String
    ) : Response<List<LiveCategory>>

    @GET
    suspend fun getSeriesCategories(
        @Url url: String
    ) : Response<List<SeriesCategory>>

    @GET
    suspend fun getMovieCategory(
        @Url url: String
    ) : Response<List<MovieCategory>>

    @GET
    suspend fun getLiveStream(
        @Url url: String
    ) : Response<List<LiveStream>>


    /**
     * Unlike the list-returning calls around it, this parses a single EpgListing object.
     */
    @GET
    suspend fun getLiveStreamMeta(
        @Url url: String
    ) : Response<EpgListing>

    @GET
    suspend fun getSeriesStream(
        @Url url: String
    ) : Response<List<SeriesStream>>

    @GET
    suspend fun getSeriesStreamMeta(
        @Url url: String
    ) : Response<SeriesStreamInfo>

    @GET
    suspend fun getMovieStream(
        @Url url: String
    ) : Response<List<MovieStream>>

    @GET
    suspend fun getMovieInfo(
        @Url url: String
    ) : Response<MovieStreamInfo>

    @GET
    suspend fun getPlaylistInfo(
        @Url url: String
    ) : Response<PlayerInfo>

    /**
     * This is the only call here that sends an object argument, marked with Body.
     */
    @POST("/v1/getDeviceInfo")
    suspend fun getDeviceInfo(
        @Body deviceInfo: DeviceInfo
    ): ResponseStatus<DeviceInfoPayload>

    /**
     * The leading slash makes Retrofit resolve these paths from the host root of the base URL,
     * ignoring any path the base URL carries.
     */
    @GET("/v1/getconfig")
    suspend fun getConfig(): ResponseStatus<List<DeviceConfig>>

    @GET("/v1/gettime")
    suspend fun getCurrentTime(): ResponseStatus<Long>

    /**
     * Retrofit appends mac as a URL-encoded query parameter named mac.
     */
    @GET("/v1/announcements")
    suspend fun getAnnouncements(
        @Query("mac") mac: String
    ): ResponseStatus<List<Announcement>>

}
