/*
 * Shows the alert for a login from a new device. Its OK button has no listener, so the button only
 * closes the dialog.
 */
package com.miviza.lodge_at_headwaters.help

import android.app.Activity
import android.app.AlertDialog

import com.miviza.lodge_at_headwaters.R

object Dialogs {

    fun showDialogForNewDeviceLoginError(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.new_device_login_title)
            .setMessage(R.string.new_device_login_msg)
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}
