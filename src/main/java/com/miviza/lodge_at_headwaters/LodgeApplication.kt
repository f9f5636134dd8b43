package com.miviza.lodge_at_headwaters

import android.app.Application

import com.miviza.lodge_at_headwaters.help.Preferences

/**
 * Creates the stored values before the first activity starts.
 */
class LodgeApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Preferences.init(this)
    }
}
