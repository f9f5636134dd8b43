package com.miviza.lodge_at_headwaters.ui.fragments.key_active

import android.util.Log

import com.miviza.lodge_at_headwaters.ui.activities.dashbaord.DashboardActivity
import com.miviza.lodge_at_headwaters.ui.fragments.BaseFragment

/**
 * The key screen.
 */
class KeyActiveFragment : BaseFragment() {

    /**
     * A key notification (types 6 and 7) fetches the booking again. Type 1 makes the dashboard
     * open the key screen with the new booking.
     */
    fun notificationHandling(type: Int) {
        Log.e("key notification", "$type")
        (activity as? DashboardActivity)?.getBookingOrCreateSession(1)
    }
}
