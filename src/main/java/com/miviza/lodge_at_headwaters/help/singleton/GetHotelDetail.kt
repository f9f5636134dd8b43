/*
 * Holds one HotelDetailResponse in memory for the process. Utilities.setHotelInfoInSingleTon fills
 * it from storage, and AppTest clears it with setHotelInfo(null) before each test.
 */
package com.miviza.lodge_at_headwaters.help.singleton

import com.miviza.lodge_at_headwaters.data.modal.HotelDetailResponse

/**
 * The chosen hotel's detail, shared by the whole process.
 */
class GetHotelDetail private constructor() {

    private var mHotelInfo: HotelDetailResponse? = null

    fun setHotelInfo(hotelInfo: HotelDetailResponse?) {
        mHotelInfo = hotelInfo
    }

    fun getHotelInfo(): HotelDetailResponse? = mHotelInfo

    companion object {
        private val mInstance = GetHotelDetail()

        fun getInstance(): GetHotelDetail = mInstance
    }
}
