/*
 * Declares the HTTP endpoints as Retrofit methods, each returning a Call that does nothing until
 * the caller executes or enqueues it. Most methods take a full address through @Url, which
 * replaces the base URL, so only getAccessToken's path depends on the configured endpoint. Methods
 * marked @Streaming return a raw ResponseBody that is read as it arrives rather than held in
 * memory, while the rest are mapped to typed objects by the client's converter.
 */
package com.prinelio.client.data.rest

import com.prinelio.client.data.domain.GDirection
import com.prinelio.client.data.domain.Pcap
import com.prinelio.client.data.rest.request.PushRegistrationRequest
import com.prinelio.client.data.rest.response.AccessTokenResponse
import com.prinelio.client.data.rest.response.SearchResponse
import com.prinelio.client.data.rest.response.WaitTimesResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Rest api service for app
 */

interface ApiService {

    @GET("m/auth/accesstoken")
    fun getAccessToken(
        @Header("Authorization") accessToken: String
    ): Call<AccessTokenResponse>

    /**
     * The Cache-Control value sent here is copied onto the response by CachingControlInterceptor,
     * so it decides how the result is cached.
     */
    @GET
    fun getPcapsForSite(
        @Url url:String,
        @Header("Cache-Control") cacheControl:String
    ): Call<List<Pcap>>


    //gets a content manifest
    @Streaming
    @GET
    fun getManifest(
        @Header("gozio-data-version") manifestDataVersion: String,
        @Header("If-None-Match") manifestMd5Hash:String,
        @Url manifestUrl:String
    ): Call<ResponseBody>

    //gets a content file
    @Streaming
    @GET
    fun downloadFile(
        @Header("gozio-data-version") manifestDataVersion: String,
        @Url fileUrl:String
    ): Call<ResponseBody>

    //gets a pcap file
    @Streaming
    @GET
    fun downloadPcap(
        @Url url:String
    ): Call<ResponseBody>

    @GET
    fun search(
        @Url searchUrl:String
    ): Call<SearchResponse>

    @POST
    fun registerPushNotification(
        @Url registrationUrl:String,
        @Body pushRegistrationRequest:PushRegistrationRequest
    ): Call<ResponseBody>

    @Streaming
    @GET
    fun getFoodMenu(
        @Url feedUrl:String
    ): Call<ResponseBody>

    /**
     * An absolute URL here also bypasses the base URL, and no-cache makes the cache check with the
     * server first.
     */
    @GET("https://ping.healthnav.example")
    @Headers("Cache-Control: no-cache")
    fun testPing(): Call<ResponseBody>

    @GET
    fun getWaitTimeFeed(
        @Url feedUrl:String
    ): Call<WaitTimesResponse>

    @Streaming
    @GET
    fun getVersionFile(
        @Url versionFileUrl:String
    ): Call<ResponseBody>

    @GET
    fun getGoogleDirections(
        @Url directionsUrl:String
    ): Call<GDirection>

}
