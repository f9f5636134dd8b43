/*
 * ViewModel that exposes the results of three requests as MutableLiveData for observers: the
 * booking session, the app version check and session creation. Each method passes callbacks to a
 * repository. Those callbacks set a LiveData value on success or set an error LiveData on failure.
 * For booking and create-session errors, a 401 or 404 is posted as the bare code string so
 * observers can tell them apart from message text. createSession is gated by a global flag so it
 * requests at most once until LauncherActivity clears it.
 */
package com.miviza.lodge_at_headwaters.ui.activities.dashbaord

import android.app.Activity

import androidx.lifecycle.MutableLiveData

import com.miviza.lodge_at_headwaters.data.MyViewModel
import com.miviza.lodge_at_headwaters.data.modal.Status
import com.miviza.lodge_at_headwaters.data.modal.create_session.CreateSessionResponse
import com.miviza.lodge_at_headwaters.help.utils.Constants
import com.miviza.lodge_at_headwaters.ui.fragments.key_active.KeyActiveRepository
import com.miviza.sdk.api.response.session.SessionResponse

class DashBoardModel : MyViewModel() {

    var sessionApiError = MutableLiveData<String>()
    var versionApiError = MutableLiveData<String>()
    var updateVersionResponse = MutableLiveData<Status>()
    var sessionResponse = MutableLiveData<SessionResponse>()
    var createSessionResponse = MutableLiveData<CreateSessionResponse>()
    var createSessionApiError = MutableLiveData<String>()

    fun getBooking(activity: Activity?, sdkToken: String?) {
        DashBoardRepository.getBooking({
            sessionResponse.value = it
        }, { errorMessage, errorCode ->
            when (errorCode) {
                // Example: a 404 posts "404"; a 500 posts the localized internal_error text; a
                // transport failure arrives with code 0 and posts the throwable's message.
                401, 404 -> {
                    sessionApiError.value = errorCode.toString()
                }
                else -> sessionApiError.value = errorMessage
            }
        }, activity, sdkToken)
    }

    fun checkVersion(activity: Activity?) {
        // With a null activity no request is made and no LiveData changes.
        if (activity != null) {
            DashBoardRepository.checkVersion({
                updateVersionResponse.value = it
            }, {
                versionApiError.value = it
            }, activity)
        }
    }

    fun createSession(activity: Activity?, authToken: String?) {
        // The flag is set before the request, so any later call does nothing until
        // LauncherActivity resets it, whether the first request succeeded, failed or was skipped
        // for a null activity.
        if (!Constants.IS_CREATE_SESSION_ALREADY_HIT) {
            Constants.IS_CREATE_SESSION_ALREADY_HIT = true
            if (activity != null) {
                KeyActiveRepository.createSession({
                    createSessionResponse.value = it
                }, { errorMessage, errorCode ->
                    when (errorCode) {
                        // Same mapping as getBooking: 401 and 404 become the code string, other
                        // codes pass the message through.
                        401, 404 -> {
                            createSessionApiError.value = errorCode.toString()
                        }
                        else -> createSessionApiError.value = errorMessage
                    }
                }, activity, authToken)
            }
        }
    }
}
