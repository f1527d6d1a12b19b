/*
 * Receives Firebase token refreshes, sends the new token to the server with the user's id and last
 * known location, and saves the token in shared preferences. The server call is asynchronous. Both
 * of its callbacks share the static counter sends, which limits how many times in a row the same
 * token is re-sent before the service stops trying.
 */
package com.ralverex.sparklers.utils;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ralverex.sparklers.communication.Api;
import com.ralverex.sparklers.communication.network.requests.LocationUpdateRequest;
import com.ralverex.sparklers.communication.network.requests.RegisterDeviceRequest;
import com.ralverex.sparklers.communication.network.response.BaseResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    /** Sends of one registration in a row, the first included, before it is given up. */
    private static final int MAX_SENDS = 3;
    /**
     * Static, so every registration in progress shares one count. It returns to 0 once a send
     * succeeds or the limit is reached, so the next registration starts again from zero.
     */
    private static int sends;

    @Override
    public void onTokenRefresh() {

        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.e(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
        // Stored right after the send is queued, before the server has replied, so the preference
        // holds the token even when registration fails.
        SharedPrefUtil.setString("gsm_token", refreshedToken);
    }


    public static void sendRegistrationToServer(String token) {

        // When no stored location exists, the request keeps the 0.0 coordinates set below.
        LocationUpdateRequest userLocation = AccountUtils.getUserLocation();

        RegisterDeviceRequest registerDeviceRequest = new RegisterDeviceRequest();
        registerDeviceRequest.token = token;
        registerDeviceRequest.userId = AccountUtils.getUserId();
        registerDeviceRequest.type = "android";
        registerDeviceRequest.latitude = 0.0;
        registerDeviceRequest.longitude = 0.0;
        if (null != userLocation) {
            registerDeviceRequest.latitude = userLocation.latitude;
            registerDeviceRequest.longitude = userLocation.longitude;
        }

        registerDeviceRequest.role = 0;

        // Both a transport failure and a response with success false call this method again with
        // the same token, up to MAX_SENDS sends in a row.
        Api.SERVICE.registerDevice(registerDeviceRequest, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                // Short-circuit: on success the counter is not incremented and goes straight to
                // the reset. After three failed sends, sends goes 1 and 2, each resending, then 3,
                // which is not below MAX_SENDS, so it resets to 0.
                if (!baseResponse.success && ++sends < MAX_SENDS) {
                    sendRegistrationToServer(token);
                } else {
                    sends = 0;
                }
                LogUtils.LOGD(TAG, "Devise Register for gcm to server " + baseResponse.success);
            }

            @Override
            public void failure(RetrofitError error) {
                if (++sends < MAX_SENDS) {
                    sendRegistrationToServer(token);
                } else {
                    sends = 0;
                }
            }
        });


    }
}
