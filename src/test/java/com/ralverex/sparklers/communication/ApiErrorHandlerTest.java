/*
 * Checks that ApiErrorHandler turns a 502 answer with an empty JSON body, wrapped in a
 * RetrofitError, into an ApiError that carries the HTTP status as its code.
 */
package com.ralverex.sparklers.communication;

import org.junit.Test;

import java.util.Collections;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import static org.junit.Assert.assertEquals;

/** The failure every API callback receives, for error answers the JSON parser can't fill. */
public class ApiErrorHandlerTest {

    @Test
    public void emptyJsonErrorBodyGivesTheGenericError() {
        Response response = new Response("http://host/service/api/user", 502, "Bad Gateway",
                Collections.<Header>emptyList(), new TypedByteArray("application/json", new byte[0]));
        // The cast fails the test if handleError returns anything but an ApiError.
        ApiError error = (ApiError) new ApiErrorHandler().handleError(
                RetrofitError.httpError(response.getUrl(), response, null, null));
        assertEquals(502, error.code);
    }
}
