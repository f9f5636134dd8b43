/*
 * Robolectric tests of LauncherActivity's splash: each test builds the activity, runs the main
 * looper past a three-second delay with afterSplash, then checks the shown fragment, the booking
 * and hotel singletons and the activity that was started. Together they show that setup resets the
 * session flag and takes the notification type at once, while loading and navigation wait for the
 * delay. That delayed step starts nothing once the launcher has been left and destroyed. A stored
 * stanford_court_is_notification flag sends later launches straight to the dashboard.
 */
package com.miviza.lodge_at_headwaters

import android.content.Intent
import android.os.Looper
import android.widget.Button


import com.miviza.lodge_at_headwaters.data.modal.HotelDetailResponse
import com.miviza.lodge_at_headwaters.help.singleton.GetBooking
import com.miviza.lodge_at_headwaters.help.singleton.GetHotelDetail
import com.miviza.lodge_at_headwaters.help.utils.Constants
import com.miviza.lodge_at_headwaters.help.utils.Utilities
import com.miviza.lodge_at_headwaters.ui.activities.LauncherActivity
import com.miviza.lodge_at_headwaters.ui.activities.dashbaord.DashboardActivity
import com.miviza.lodge_at_headwaters.ui.fragments.push_notification.PushNotificationFragment
import com.miviza.lodge_at_headwaters.ui.fragments.verification.VerifyPhoneNumberFragment
import com.miviza.sdk.api.response.session.SessionResponse

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

class LauncherActivityTest : AppTest() {

    /**
     * idleFor advances the main looper's clock by three seconds and runs every task due in that
     * time.
     */
    private fun afterSplash() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    @Test
    fun launchResetsTheSessionFlagKeepsTheTypeAndLoadsTheStoredBookingAndHotel() {
        Constants.IS_CREATE_SESSION_ALREADY_HIT = true
        Utilities.saveBookingToLocal(SessionResponse().apply { data = SessionResponse.Data().apply { hotelId = 12 } })
        Utilities.saveHotelInfoToLocal(HotelDetailResponse(true, HotelDetailResponse.HotelDetailData(12, "+15550100")))
        val intent = Intent(RuntimeEnvironment.getApplication(), LauncherActivity::class.java)
            .putExtra("notification_type", "3")

        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        // These are done during setup itself; the booking saved beforehand is still missing from
        // the singleton right after it.
        assertFalse(Constants.IS_CREATE_SESSION_ALREADY_HIT)
        assertEquals("3", Constants.NOTIFICATION_TYPE)
        assertNull(GetBooking.getInstance().getBooking())

        afterSplash()
        // After the delay, with no is_notification flag stored, the push notification screen is
        // shown, and the stored booking, hotel detail and hotel id 12 are loaded.
        assertTrue(shown(launcher) is PushNotificationFragment)
        assertEquals(12, GetBooking.getInstance().getBooking()?.data?.hotelId)
        assertEquals("+15550100", GetHotelDetail.getInstance().getHotelInfo()?.hotelDetailData?.phone)
        assertEquals(12, prefs.getInt("hotel_id", 0))
    }

    @Test
    fun goingOnFromThePushScreenOpensTheDashboardNowAndAtTheNextLaunch() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        afterSplash()
        // Continue stores the is_notification flag and starts the dashboard in a fresh task; the
        // flags are compared exactly, so no other flag may be set.
        launcher.findViewById<Button>(R.id.push_continue).performClick()

        assertTrue(prefs.getBoolean("stanford_court_is_notification", false))
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, intent.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
        // Built from that intent with no tokens stored, the dashboard opens phone verification.
        assertTrue(shown(dashboard) is VerifyPhoneNumberFragment)

        // With the flag now stored, the next launch goes to the dashboard after the delay and
        // finishes itself.
        val next = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        afterSplash()
        assertEquals(DashboardActivity::class.java.name, shadowOf(next).nextStartedActivity.component?.className)
        assertTrue(next.isFinishing)
    }

    @Test
    fun aTurnedSplashStillGoesOnAndALeftOneOpensNothing() {
        // recreate replaces the instance as a configuration change would; the delayed step still
        // runs and shows the push screen.
        val turned = Robolectric.buildActivity(LauncherActivity::class.java).setup().recreate()
        afterSplash()
        assertTrue(shown(turned.get()) is PushNotificationFragment)

        store("stanford_court_is_notification" to true)
        val left = Robolectric.buildActivity(LauncherActivity::class.java).setup()
        // The launcher is left with back and destroyed before the delay elapses, so even with the
        // flag set the delayed step must start no dashboard.
        left.get().onBackPressed()
        left.pause().stop().destroy()
        afterSplash()
        assertNull(shadowOf(left.get()).nextStartedActivity)
    }
}
