/*
 * Stores the booking and the hotel as Gson JSON in Preferences, and copies them back into the
 * GetBooking and GetHotelDetail singletons. A save must therefore come before the matching set for
 * a new launch to see the value. The other members are screen helpers, among them one shared
 * loader dialog that showLoader and hideLoader keep to a single instance.
 */
package com.miviza.lodge_at_headwaters.help.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.miviza.lodge_at_headwaters.data.modal.HotelDetailResponse
import com.miviza.lodge_at_headwaters.help.Preferences
import com.miviza.lodge_at_headwaters.help.singleton.GetBooking
import com.miviza.lodge_at_headwaters.help.singleton.GetHotelDetail
import com.miviza.sdk.api.response.session.SessionResponse

object Utilities {

    private const val BOOKING_KEY = "stanford_court_booking"
    private const val HOTEL_INFO_KEY = "stanford_court_hotel_info"

    private var mLoader: ProgressDialog? = null

    /**
     * Keeps the booking as JSON, so that the next launch can show it before the server answers.
     */
    fun saveBookingToLocal(booking: SessionResponse) {
        Preferences.getPrefs()?.saveValue(BOOKING_KEY, Gson().toJson(booking))
    }

    fun setBookingInSingleTon() {
        val json = Preferences.getPrefs()?.getString(BOOKING_KEY, null)
        // Missing or empty JSON leaves the singleton's current booking as it is rather than
        // clearing it.
        if (!json.isNullOrEmpty()) {
            GetBooking.getInstance().setBooking(Gson().fromJson(json, SessionResponse::class.java))
        }
    }

    /**
     * Keeps the hotel as JSON, and its id under "hotel_id", which the dashboard reads to know that
     * a hotel is chosen.
     */
    fun saveHotelInfoToLocal(hotelInfo: HotelDetailResponse) {
        Preferences.getPrefs()?.saveValue(HOTEL_INFO_KEY, Gson().toJson(hotelInfo))
        // A hotel without an id is stored as 0.
        Preferences.getPrefs()?.saveValue("hotel_id", hotelInfo.hotelDetailData?.id ?: 0)
    }

    fun setHotelInfoInSingleTon() {
        val json = Preferences.getPrefs()?.getString(HOTEL_INFO_KEY, null)
        if (!json.isNullOrEmpty()) {
            GetHotelDetail.getInstance().setHotelInfo(Gson().fromJson(json, HotelDetailResponse::class.java))
        }
    }

    fun isOnline(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network this is null, which counts as offline.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun showSnackBar(view: View?, message: String, activity: Activity) {
        // A null view falls back to the window's decor view.
        Snackbar.make(view ?: activity.window.decorView, message, Snackbar.LENGTH_SHORT).show()
    }

    fun clearAllBackStack(activity: FragmentActivity) {
        // A null name together with the inclusive flag pops every entry on the back stack.
        activity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * Opens the dialler with the number filled in. A null or empty number opens nothing.
     */
    fun callToNumber(activity: Activity, phone: String?) {
        if (!phone.isNullOrEmpty()) {
            // ACTION_DIAL only fills in the dialler, so the guest still places the call.
            activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
        }
    }

    fun hideKeyboard(activity: Activity) {
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view there is no window token, so the keyboard is left alone.
        activity.currentFocus?.let {
            manager.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    fun showLoader(activity: Activity) {
        // Dismisses any earlier loader first, so at most one is open and mLoader points at it.
        hideLoader()
        // The dialog is indeterminate and not cancelable, so only hideLoader closes it.
        mLoader = ProgressDialog.show(activity, null, null, true, false)
    }

    fun hideLoader() {
        mLoader?.dismiss()
        mLoader = null
    }
}
