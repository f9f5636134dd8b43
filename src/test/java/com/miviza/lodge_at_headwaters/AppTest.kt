/*
 * Base of the Robolectric tests. Each test gets a fresh StubServer on the BASE_URL port and starts
 * from cleared process-wide state. It can store preferences, launch DashboardActivity and wait for
 * answers on the main looper. Subclasses depend on await, because responses are delivered on the
 * main thread, which Robolectric pauses.
 */
package com.miviza.lodge_at_headwaters

import android.os.Looper

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.miviza.lodge_at_headwaters.help.Preferences
import com.miviza.lodge_at_headwaters.help.singleton.GetBooking
import com.miviza.lodge_at_headwaters.help.singleton.GetHotelDetail
import com.miviza.lodge_at_headwaters.help.utils.Constants
import com.miviza.lodge_at_headwaters.ui.activities.dashbaord.DashboardActivity
import com.pusher.pushnotifications.PushNotifications

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.net.URI

import stubs.server.StubServer

/**
 * Each test runs against its own stand-in server, on the port of the app's base URL.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * This is 8642 for the BASE_URL above.
     */
    val port = URI(Constants.BASE_URL).port
    val server = StubServer(port)
    /**
     * Throws if Preferences.init has not run.
     */
    val prefs: Preferences get() = Preferences.getPrefs()!!

    @Before
    fun resetProcessState() {
        // Constants, the singletons and the device's push interests outlive a single test, so each
        // test clears them.
        Constants.IS_CREATE_SESSION_ALREADY_HIT = false
        Constants.NOTIFICATION_TYPE = "0"
        GetBooking.getInstance().setBooking(null)
        GetHotelDetail.getInstance().setHotelInfo(null)
        // toList copies the interests, so removing them does not change the set while it is being
        // iterated.
        PushNotifications.getDeviceInterests().toList().forEach(PushNotifications::removeDeviceInterest)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    fun store(vararg values: Pair<String, Any>) {
        for ((key, value) in values) {
            // Any value that is not a Boolean must be a String, or the cast throws.
            if (value is Boolean) prefs.saveValue(key, value) else prefs.saveValue(key, value as String)
        }
    }

    fun launch() = Robolectric.buildActivity(DashboardActivity::class.java).setup()

    fun shown(activity: FragmentActivity): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.container)

    /**
     * Runs the main looper until the condition holds, since the server's answers arrive there,
     * then once more for the work that they posted.
     */
    fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // Gives the network thread time to run before the looper is idled again.
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
