/*
 * Holds one SessionResponse in memory for the process. Utilities.setBookingInSingleTon fills it
 * from storage, and the tests reset it with setBooking(null).
 */
package com.miviza.lodge_at_headwaters.help.singleton

import com.miviza.sdk.api.response.session.SessionResponse

/**
 * The guest's current booking, shared by the whole process.
 */
class GetBooking private constructor() {

    private var mBooking: SessionResponse? = null

    fun setBooking(booking: SessionResponse?) {
        mBooking = booking
    }

    fun getBooking(): SessionResponse? = mBooking

    companion object {
        private val mInstance = GetBooking()

        fun getInstance(): GetBooking = mInstance
    }
}
