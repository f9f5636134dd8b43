package com.miviza.lodge_at_headwaters.ui.fragments.expired

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.miviza.lodge_at_headwaters.R
import com.miviza.lodge_at_headwaters.help.Preferences
import com.miviza.lodge_at_headwaters.help.utils.Utilities
import com.miviza.lodge_at_headwaters.ui.activities.BaseActivity
import com.miviza.lodge_at_headwaters.ui.fragments.BaseFragment
import com.miviza.lodge_at_headwaters.ui.fragments.WebView

/**
 * Shown when the stay is over. It thanks the guest and offers a call to the front desk, or
 * feedback at the hotel's review URL when there is one. Without arguments the stored review URL
 * decides.
 */
class ExpireScreenFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_expire_screen, container, false)
        val preferences = Preferences.getPrefs()
        // Kept until back is pressed here, so the dashboard opens this screen again.
        preferences?.saveValue("stanford_court_expire_dilog_visible", true)

        val url = arguments?.getString("stanford_court_is_REVIEW_URL")
            ?: preferences?.getString("stanford_court_review_url", "")
        val isForCall = arguments?.getBoolean("stanford_court_is_for_call") ?: url.isNullOrEmpty()
        val hotelName = preferences?.getString("stanford_court_hotel_name", "")?.trim()
        val message = getString(if (isForCall) R.string.expire_key_msg_call else R.string.expire_key_msg_feedback)
        view.findViewById<TextView>(R.id.expire_message).text =
            "${getString(R.string.thanks_for_stay)} $hotelName. $message"

        val button = view.findViewById<Button>(R.id.expire_action)
        button.setText(if (isForCall) R.string.call_front_desk else R.string.feedback)
        button.setOnClickListener {
            if (isForCall) {
                Utilities.callToNumber(requireActivity(), preferences?.getString("stanford_court_hotel_phone", null))
            } else {
                preferences?.saveValue("stanford_court_is_from_feedback", true)
                val webView = WebView()
                webView.arguments = Bundle().apply { putString("url", url) }
                (requireActivity() as BaseActivity).replaceFragment(webView, false)
            }
        }
        return view
    }
}
