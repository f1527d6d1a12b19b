/*
 * Adds the stored API token as a TOKEN header on each SERVICE request; a null or empty token adds
 * no header.
 */
package com.ralverex.sparklers.communication;

import android.text.TextUtils;

import com.ralverex.sparklers.utils.AccountUtils;

import retrofit.RequestInterceptor;

class ApiHeaders implements RequestInterceptor {


    @Override
    public void intercept(RequestFacade request) {
        String apiToken = AccountUtils.getApiToke();
        if (!TextUtils.isEmpty(apiToken)) {
            request.addHeader("TOKEN", apiToken);
        }

    }
}
