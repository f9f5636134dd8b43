package com.miviza.lodge_at_headwaters.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient

/**
 * Shows the page of its "url" argument: an https page or an asset page.
 */
class WebView : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = android.webkit.WebView(requireContext())
        // Links open in this view rather than in a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(arguments?.getString("url") ?: "")
        return webView
    }
}
