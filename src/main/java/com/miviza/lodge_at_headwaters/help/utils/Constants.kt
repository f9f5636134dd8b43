package com.miviza.lodge_at_headwaters.help.utils

object Constants {

    var IS_CREATE_SESSION_ALREADY_HIT = false

    /**
     * The "notification_type" extra of the last launch that had one, as text.
     */
    var NOTIFICATION_TYPE = "0"

    /**
     * The app's server. It points at this machine, where the stand-in server from stubs/ listens.
     */
    const val BASE_URL = "http://localhost:8642/"
}
