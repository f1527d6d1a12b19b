package com.ralverex.sparklers.utils;

import android.text.TextUtils;

import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.communication.Api;
import com.ralverex.sparklers.communication.network.requests.GetBookingRequest;
import com.ralverex.sparklers.communication.network.requests.LocationUpdateRequest;
import com.ralverex.sparklers.communication.network.response.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The signed-in account (user, id, API token) and the last known location, kept in preferences.
 */
public final class AccountUtils {

    private static final String KEY_USER = User.class.getName();
    private static final String KEY_USER_ID = User.class.getName() + "Id";
    private static final String KEY_API_TOKEN = User.class.getName() + "Token";
    private static final String KEY_LOCATION = LocationUpdateRequest.class.getName();

    /**
     * The stored user, or null when nobody is signed in.
     */
    public static User getUser() {
        return GsonUtils.fromJson(SharedPrefUtil.getString(KEY_USER), User.class);
    }

    public static void setUser(User user) {
        SharedPrefUtil.setString(KEY_USER, GsonUtils.toJson(user));
    }

    /**
     * 0 when none is stored.
     */
    public static long getUserId() {
        return SharedPrefUtil.getLong(Application.context(), KEY_USER_ID);
    }

    public static void setUserId(long userId) {
        SharedPrefUtil.setLong(KEY_USER_ID, userId);
    }

    public static String getApiToke() {
        return SharedPrefUtil.getString(KEY_API_TOKEN);
    }

    public static void setApiToke(String token) {
        SharedPrefUtil.setString(KEY_API_TOKEN, token);
    }

    /**
     * The last stored location fix, or null.
     */
    public static LocationUpdateRequest getUserLocation() {
        return GsonUtils.fromJson(SharedPrefUtil.getString(KEY_LOCATION), LocationUpdateRequest.class);
    }

    public static void setUserLocation(LocationUpdateRequest location) {
        SharedPrefUtil.setString(KEY_LOCATION, GsonUtils.toJson(location));
    }

    /**
     * Clears the user, its id and the API token.
     */
    public static void logOut() {
        SharedPrefUtil.getSharedPreferences(Application.context()).edit()
                .remove(KEY_USER).remove(KEY_USER_ID).remove(KEY_API_TOKEN).commit();
    }

    /**
     * Refreshes the stored user from the server, keeping the stored token when the reply has none.
     * Does nothing when nobody is signed in; failures are ignored.
     */
    public static void getUserFormServer() {
        if (getUser() == null) {
            return;
        }
        Api.SERVICE.getUser(new GetBookingRequest(getUserId()), new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // Skipped when the account was cleared while the request ran.
                if (user != null && getUser() != null) {
                    if (TextUtils.isEmpty(user.token)) {
                        user.token = getApiToke();
                    }
                    setUser(user);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
