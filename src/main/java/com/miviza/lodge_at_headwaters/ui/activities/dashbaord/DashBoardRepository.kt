/*
 * Singleton wrapping two asynchronous calls: a version check through the WebService from
 * ApiHelper, and a session lookup through the OpenKeyManager SDK, which also takes a Retrofit
 * Callback. Both turn the callback into handler calls. A body goes to the success handler, an
 * error body goes to the failure handler as a message, and a transport failure passes the
 * throwable's message. The activity is used only to read the localized internal_error string for
 * HTTP 500. getBooking also passes the HTTP code, or 0 when there was none.
 */
package com.miviza.lodge_at_headwaters.ui.activities.dashbaord

import android.app.Activity

import com.miviza.lodge_at_headwaters.R
import com.miviza.lodge_at_headwaters.data.api.ApiHelper
import com.miviza.lodge_at_headwaters.data.api.WebService
import com.miviza.lodge_at_headwaters.data.modal.Status
import com.miviza.sdk.OpenKeyManager
import com.miviza.sdk.api.response.session.SessionResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object DashBoardRepository {

    /**
     * Created once, on first access to this object, and shared by every call.
     */
    private val mService: WebService = ApiHelper.getService()

    fun checkVersion(
        successHandler: (status: Status) -> Unit,
        failureHandler: (errorMessage: String?) -> Unit,
        activity: Activity?
    ) {
        mService.checkVersion().enqueue(object : Callback<Status> {
            override fun onResponse(call: Call<Status>?, response: Response<Status>?) {
                // In Retrofit the body is non-null only for a successful response and the error
                // body only for an unsuccessful one. So at most one handler fires per response; a
                // successful response with an empty body fires neither.
                response?.body()?.let {
                    successHandler.invoke(it)
                }

                if (response?.errorBody() != null) {
                    if (response.code() == 500) {
                        // With a null activity the failure handler receives null.
                        failureHandler.invoke(activity?.resources?.getString(R.string.internal_error))
                    } else {
                        failureHandler.invoke(ApiHelper.handleApiError(response.errorBody()))
                    }
                }
            }

            override fun onFailure(call: Call<Status>?, t: Throwable?) {
                t?.let {
                    // A null throwable calls no handler.
                    failureHandler.invoke(t.message ?: "")
                }
            }
        })
    }

    fun getBooking(
        successHandler: (booking: SessionResponse) -> Unit,
        failureHandler: (errorMessage: String?, errorCode: Int?) -> Unit,
        activity: Activity?, sdkToken: String?
    ) {
        OpenKeyManager.getInstance().getSession(sdkToken, object : Callback<SessionResponse> {
            override fun onResponse(
                call: Call<SessionResponse>?,
                response: Response<SessionResponse>?
            ) {
                response?.body()?.let {
                    successHandler.invoke(it)
                }

                if (response?.errorBody() != null) {
                    // A 500 passes the local text but keeps the real code, so DashBoardModel still
                    // maps by code.
                    if (response.code() == 500) {
                        failureHandler.invoke(
                            activity?.resources?.getString(R.string.internal_error),
                            response.code()
                        )
                    } else {
                        failureHandler.invoke(
                            ApiHelper.handleApiError(response.errorBody()),
                            response.code()
                        )
                    }
                }
            }

            override fun onFailure(call: Call<SessionResponse>?, t: Throwable?) {
                t?.let {
                    // Code 0 marks a failure with no HTTP status; DashBoardModel sends it to its
                    // else branch and posts this message.
                    failureHandler.invoke(t.message ?: "", 0)
                }

            }

        })
    }
}
