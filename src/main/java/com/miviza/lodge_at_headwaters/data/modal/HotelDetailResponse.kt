/*
 * Gson target of the hotel_detail answer, in which every field may be null.
 */
package com.miviza.lodge_at_headwaters.data.modal

class HotelDetailResponse(val success: Boolean?, val hotelDetailData: HotelDetailData?) {

    class HotelDetailData(val id: Int?, val phone: String?)
}
