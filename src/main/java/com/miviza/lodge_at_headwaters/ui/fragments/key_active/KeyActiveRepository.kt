/*
 * Sends the session request on ApiHelper's shared WebService and reports through
 * ApiHelper.callback. Success gives the response body; an error gives a message with its HTTP
 * code; a request with no response gives code 0.
 */
package com.miviza.lodge_at_headwaters.ui.fragments.key_active

import android.app.Activity

import com.miviza.lodge_at_headwaters.data.api.ApiHelper
import com.miviza.lodge_at_headwaters.data.api.WebService
import com.miviza.lodge_at_headwaters.data.modal.create_session.CreateSessionResponse

object KeyActiveRepository {

    private val mService: WebService = ApiHelper.getService()

    /**
     * Trades the auth token for a new session, whose response holds the SDK token.
     */
    fun createSession(
        successHandler: (response: CreateSessionResponse) -> Unit,
        failureHandler: (errorMessage: String?, errorCode: Int?) -> Unit,
        activity: Activity?, authToken: String?
    ) {
        mService.createSession(authToken).enqueue(ApiHelper.callback(successHandler, failureHandler, activity))
    }
}
