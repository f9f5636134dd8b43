/*
 * Gson target of the hotels answer: a list of hotels and a success flag.
 */
package com.miviza.lodge_at_headwaters.data.modal

class HotelListResponse(val success: Boolean?, val data: List<Hotel>?) {

    class Hotel(val id: Int, val countryId: Int?)
}
