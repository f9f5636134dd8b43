/*
 * Wraps one private SharedPreferences file in a process-wide instance that LodgeApplication
 * creates through init. Callers reach it with getPrefs, which is null until init runs, so their ?.
 * calls do nothing before then. Every write is a separate apply, which saves in the background.
 */
package com.miviza.lodge_at_headwaters.help

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's stored values, all in one SharedPreferences file.
 */
class Preferences private constructor(context: Context) {

    private val mSharedPreferences: SharedPreferences =
        context.getSharedPreferences("lodge_at_headwaters", Context.MODE_PRIVATE)

    fun getString(key: String, defValue: String?): String? = mSharedPreferences.getString(key, defValue)

    fun getBoolean(key: String, defValue: Boolean): Boolean = mSharedPreferences.getBoolean(key, defValue)

    fun getInt(key: String, defValue: Int): Int = mSharedPreferences.getInt(key, defValue)

    /**
     * A null value removes the key in SharedPreferences, just as clearValue does.
     */
    fun saveValue(key: String, value: String?) {
        mSharedPreferences.edit().putString(key, value).apply()
    }

    fun saveValue(key: String, value: Boolean) {
        mSharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun saveValue(key: String, value: Int) {
        mSharedPreferences.edit().putInt(key, value).apply()
    }

    fun clearValue(key: String) {
        mSharedPreferences.edit().remove(key).apply()
    }

    companion object {
        private var mPrefs: Preferences? = null

        /**
         * Called once by the Application class when the app starts.
         */
        fun init(context: Context) {
            // The application context is kept, so the instance holds no activity.
            mPrefs = Preferences(context.applicationContext)
        }

        fun getPrefs(): Preferences? = mPrefs
    }
}
