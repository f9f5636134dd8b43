package com.miviza.lodge_at_headwaters.ui.activities

import android.os.Bundle

import com.miviza.lodge_at_headwaters.R

/**
 * Opened when the server has a newer version: tells the guest to install it.
 */
class UpdateAppActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_app)
    }
}
