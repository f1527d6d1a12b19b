/*
 * Turns every failed Retrofit call on the main service into an ApiError. When the response carries
 * a JSON body, that body is parsed into ApiError and stamped with the HTTP reason, URL and status.
 * When there is no response, no body, no JSON type, or the body can't be read, an ApiError is
 * built from the RetrofitError itself.
 */
package com.ralverex.sparklers.communication;

import com.crashlytics.android.Crashlytics;
import com.ralverex.sparklers.utils.GsonUtils;
import com.ralverex.sparklers.utils.LogUtils;

import java.io.IOException;
import java.io.InputStreamReader;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ApiErrorHandler implements ErrorHandler {
    private final String TAG = ApiErrorHandler.class.getSimpleName();

    public ApiErrorHandler() {}

    @Override
    public Throwable handleError(RetrofitError retrofitError) {
        ApiError apiError;
        // A type with parameters, such as "application/json; charset=UTF-8", is JSON too.
        if (retrofitError.getResponse() != null && retrofitError.getResponse().getBody() != null && retrofitError.getResponse().getBody().mimeType() != null && retrofitError.getResponse().getBody().mimeType().toLowerCase().startsWith("application/json")) {
            try {
                Response response = retrofitError.getResponse();
                // The stream is decoded with the platform default charset, not any charset named
                // in the content type.
                apiError = GsonUtils.fromJson(new InputStreamReader(response.getBody().in()), ApiError.class);
                // An empty body parses to null; the generic error stands in for it.
                if (apiError == null) {
                    apiError = new ApiError(retrofitError);
                }
                // These are set after parsing, so the values from the HTTP response replace any
                // that the JSON body supplied.
                apiError.setReason(response.getReason());
                apiError.setUrl(response.getUrl());
                apiError.setStatus(response.getStatus());

            } catch (IOException e) {
                LogUtils.LOGE(TAG, e.getMessage(), e);
                Crashlytics.logException(e);
                apiError = new ApiError(retrofitError);
            }
        } else {
            apiError = new ApiError(retrofitError);
        }
        return apiError;
    }
}
