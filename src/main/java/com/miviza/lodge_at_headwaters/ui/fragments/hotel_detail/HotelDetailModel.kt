/*
 * Sends both requests through HotelDetailRepository, each with a success handler bound to its own
 * LiveData and with one shared failure handler. Either handler sets loading to false, even when
 * showLoader was false. The callbacks arrive on the main thread, where LiveData.value may be set.
 */
package com.miviza.lodge_at_headwaters.ui.fragments.hotel_detail

import android.app.Activity
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.miviza.lodge_at_headwaters.data.MyViewModel
import com.miviza.lodge_at_headwaters.data.modal.HotelDetailResponse
import com.miviza.lodge_at_headwaters.data.modal.HotelListResponse

/**
 * Exposes the hotel list and the hotel detail as LiveData. With showLoader, isLoading is true
 * until the answer arrives.
 */
class HotelDetailModel : MyViewModel() {

    var response = MutableLiveData<HotelListResponse>()
    var hotelDetailResponse = MutableLiveData<HotelDetailResponse>()

    fun getHotelList(activity: Activity?, countryId: Int, city: String, state: String, page: Int, showLoader: Boolean) {
        if (showLoader) {
            loading.value = true
        }
        HotelDetailRepository.getHotelList(handleSuccess(response), ::handleFailure, activity, countryId, city, state, page)
    }

    fun getHotelDetail(countryId: Int, hotelId: Int?, showLoader: Boolean) {
        if (showLoader) {
            loading.value = true
        }
        // With a null activity, a 500 answer reaches handleFailure with a null message.
        HotelDetailRepository.getHotelDetail(handleSuccess(hotelDetailResponse), ::handleFailure, null, countryId, hotelId)
    }

    private fun <T> handleSuccess(liveData: MutableLiveData<T>): (T) -> Unit = {
        loading.value = false
        liveData.value = it
    }

    /**
     * Only logs the error, so the LiveData keep their last value. errorCode is 0 when no response
     * came.
     */
    private fun handleFailure(errorMessage: String?, errorCode: Int?) {
        loading.value = false
        Log.e("hotel api error", "$errorCode $errorMessage")
    }
}
