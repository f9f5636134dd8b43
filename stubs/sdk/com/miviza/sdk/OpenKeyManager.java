/*
 * Stand-in for the OpenKey SDK's OpenKeyManager, which is not served: it asks the stand-in server
 * in stubs/server for the guest's session and hands the answer to the caller on the main thread.
 */
package com.miviza.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.miviza.sdk.api.response.session.SessionResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;

public class OpenKeyManager {

    /** The SDK's server: the stand-in server on this machine. */
    private static final String BASE_URL = "http://localhost:8642/sdk/";

    private static final OpenKeyManager INSTANCE = new OpenKeyManager();

    interface SessionService {
        @GET("session")
        Call<SessionResponse> getSession(@Header("Authorization") String token);
    }

    private final SessionService service = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .build()
            .create(SessionService.class);

    public static OpenKeyManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, String uuid) {
    }

    public void getSession(String token, Callback<SessionResponse> callback) {
        service.getSession(token).enqueue(callback);
    }
}
