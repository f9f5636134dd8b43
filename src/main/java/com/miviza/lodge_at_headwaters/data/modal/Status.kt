package com.miviza.lodge_at_headwaters.data.modal

/**
 * The server's answer to the version check. data.version is the newest app version.
 */
class Status(val data: StatusData?) {

    class StatusData(val version: String?)
}
