package com.miviza.lodge_at_headwaters.ui.fragments.push_notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.miviza.lodge_at_headwaters.R
import com.miviza.lodge_at_headwaters.help.Preferences
import com.miviza.lodge_at_headwaters.ui.activities.LauncherActivity
import com.miviza.lodge_at_headwaters.ui.fragments.BaseFragment

/**
 * Shown on the first launch. Going on from it is stored, so later launches open the dashboard
 * directly.
 */
class PushNotificationFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_push_notification, container, false)
        view.findViewById<Button>(R.id.push_continue).setOnClickListener {
            proceed()
        }
        return view
    }

    /**
     * With the choice stored, the launcher's proceed opens the dashboard.
     */
    private fun proceed() {
        Preferences.getPrefs()?.saveValue("stanford_court_is_notification", true)
        (requireActivity() as LauncherActivity).proceed()
    }
}
