/*
 * Splash screen that waits 3000 ms and then loads booking and hotel info into singletons through
 * Utilities. It then routes on a stored preference flag: if false, it shows
 * PushNotificationFragment in the container, and if true, it starts DashboardActivity in a fresh
 * task. On creation it also copies the notification_type extra into Constants.NOTIFICATION_TYPE.
 * It resets the flag that DashBoardModel.createSession uses to allow one request. onDestroy
 * cancels the pending proceed so it does not run after the activity is destroyed.
 */
package com.miviza.lodge_at_headwaters.ui.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log

import com.miviza.lodge_at_headwaters.R
import com.miviza.lodge_at_headwaters.help.Preferences
import com.miviza.lodge_at_headwaters.help.utils.Constants
import com.miviza.lodge_at_headwaters.help.utils.Utilities
import com.miviza.lodge_at_headwaters.ui.activities.dashbaord.DashboardActivity
import com.miviza.lodge_at_headwaters.ui.fragments.push_notification.PushNotificationFragment

class LauncherActivity : BaseActivity() {

    private var notificationType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)

        // DashBoardModel.createSession sets this to true on its first call and skips later calls,
        // so resetting it here allows one create-session request per launch.
        Constants.IS_CREATE_SESSION_ALREADY_HIT = false

        // Runs on first creation, and again after a recreation that shows no screen yet, as
        // onDestroy removed the pending proceed.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            // Handler() binds to the main looper, so proceed runs on the main thread after
            // 3000 ms.
            handler.postDelayed(runnable, 3000)

            // Null when the intent has no extras or no such key.
            notificationType = intent?.extras?.getString("notification_type")
            Log.e("launch notificationtype", notificationType.toString())

            // Only overwrites when present, so an earlier value of NOTIFICATION_TYPE stays
            // otherwise.
            if (notificationType != null) {
                Constants.NOTIFICATION_TYPE = notificationType ?: "0"
            }
        }
    }

    /**
     * Property initializers run at construction, so handler and runnable exist before onCreate
     * posts them despite appearing later in the source.
     */
    private val handler = Handler()

    private val runnable: Runnable = Runnable {
        proceed()
    }

    override fun onDestroy() {
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }

    fun proceed() {

        Utilities.setBookingInSingleTon()
        Utilities.setHotelInfoInSingleTon()

        val preferences = Preferences.getPrefs()

        // If getPrefs returns null, nothing is shown and the splash layout stays.
        if (null != preferences) {
            //Check if is notification
            val isNotification =
                preferences.getBoolean("stanford_court_is_notification", false)
            // The flag defaults to false, so a launch with no stored value shows the push
            // notification screen, replaced without animation or back stack.
            if (!isNotification) {
                //Open push notification screen
                replaceFragment(PushNotificationFragment(), false)
            } else {
                //Open dashboard activity
                val intent = Intent(this, DashboardActivity::class.java)
                // NEW_TASK with CLEAR_TASK starts the dashboard as the root of a fresh task;
                // finishAffinity also closes this activity and those below it in the task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                finishAffinity()
                startActivity(intent)
            }
        }
    }

}
