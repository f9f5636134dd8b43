package com.miviza.lodge_at_headwaters.data.api

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.google.gson.JsonParser
import com.miviza.lodge_at_headwaters.R
import com.miviza.lodge_at_headwaters.help.utils.Constants

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiHelper {

    private var mService: WebService? = null

    /**
     * Built once. Callbacks run on the main thread, since the handlers set LiveData values.
     */
    fun getService(): WebService {
        return mService ?: Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(Handler(Looper.getMainLooper())::post)
            .build()
            .create(WebService::class.java)
            .also { mService = it }
    }

    /**
     * The "message" of an error body such as {"message": "Unknown token"}. Null when the body has
     * none.
     */
    fun handleApiError(errorBody: ResponseBody?): String? {
        return try {
            JsonParser.parseString(errorBody?.string()).asJsonObject.get("message")?.asString
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A callback that reports as DashBoardRepository.getBooking does: the body to the success
     * handler; an error with its HTTP code (a 500 as the internal_error string); a failure with no
     * response with its message and code 0.
     */
    fun <T> callback(
        successHandler: (response: T) -> Unit,
        failureHandler: (errorMessage: String?, errorCode: Int?) -> Unit,
        activity: Activity?
    ): Callback<T> = object : Callback<T> {
        override fun onResponse(call: Call<T>?, response: Response<T>?) {
            response?.body()?.let {
                successHandler.invoke(it)
            }

            if (response?.errorBody() != null) {
                val message = if (response.code() == 500) {
                    activity?.resources?.getString(R.string.internal_error)
                } else {
                    handleApiError(response.errorBody())
                }
                failureHandler.invoke(message, response.code())
            }
        }

        override fun onFailure(call: Call<T>?, t: Throwable?) {
            t?.let {
                failureHandler.invoke(t.message ?: "", 0)
            }
        }
    }
}
