/*
 * Sends the hotel list and hotel detail requests on the single WebService from ApiHelper, which is
 * taken when the object is first used. The answers go to ApiHelper.callback, which calls
 * successHandler with the body, or failureHandler with a message and a code. Both methods return
 * at once, and the handlers run later on the main thread.
 */
package com.miviza.lodge_at_headwaters.ui.fragments.hotel_detail

import android.app.Activity

import com.miviza.lodge_at_headwaters.data.api.ApiHelper
import com.miviza.lodge_at_headwaters.data.api.WebService
import com.miviza.lodge_at_headwaters.data.modal.HotelDetailResponse
import com.miviza.lodge_at_headwaters.data.modal.HotelListResponse

object HotelDetailRepository {

    private val mService: WebService = ApiHelper.getService()

    fun getHotelList(
        successHandler: (response: HotelListResponse) -> Unit,
        failureHandler: (errorMessage: String?, errorCode: Int?) -> Unit,
        activity: Activity?, countryId: Int, city: String, state: String, page: Int
    ) {
        mService.getHotelList(countryId, city, state, page)
            .enqueue(ApiHelper.callback(successHandler, failureHandler, activity))
    }

    fun getHotelDetail(
        successHandler: (response: HotelDetailResponse) -> Unit,
        failureHandler: (errorMessage: String?, errorCode: Int?) -> Unit,
        activity: Activity?, countryId: Int, hotelId: Int?
    ) {
        mService.getHotelDetail(countryId, hotelId)
            .enqueue(ApiHelper.callback(successHandler, failureHandler, activity))
    }
}
