/*
 * Declares the server's four endpoints for Retrofit, which ApiHelper.getService builds against
 * BASE_URL. Each method returns an unsent Call that a repository enqueues with ApiHelper.callback,
 * so the answer comes back on the main thread.
 */
package com.miviza.lodge_at_headwaters.data.api

import com.miviza.lodge_at_headwaters.data.modal.HotelDetailResponse
import com.miviza.lodge_at_headwaters.data.modal.HotelListResponse
import com.miviza.lodge_at_headwaters.data.modal.Status
import com.miviza.lodge_at_headwaters.data.modal.create_session.CreateSessionResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface WebService {

    @GET("version")
    fun checkVersion(): Call<Status>

    /**
     * Retrofit leaves out a null Authorization header rather than sending it empty.
     */
    @POST("session")
    fun createSession(@Header("Authorization") authToken: String?): Call<CreateSessionResponse>

    @GET("hotels")
    fun getHotelList(
        @Query("country_id") countryId: Int,
        @Query("city") city: String,
        @Query("state") state: String,
        @Query("page") page: Int
    ): Call<HotelListResponse>

    /**
     * A null hotelId drops the hotel_id parameter from the query.
     */
    @GET("hotel_detail")
    fun getHotelDetail(
        @Query("country_id") countryId: Int,
        @Query("hotel_id") hotelId: Int?
    ): Call<HotelDetailResponse>
}
