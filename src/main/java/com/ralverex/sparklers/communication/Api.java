/*
 * Declares the server's REST calls as a Retrofit interface and builds two clients from it. SERVICE
 * targets the app's API: every request passes through ApiHeaders for the TOKEN header, and
 * failures go through ApiErrorHandler. G_MAP_DIRECTION_SERVICE targets the maps directions API
 * with no interceptor and no error handler. Each method returns void and delivers its parsed Gson
 * result, or a failure, to the Callback passed as its last argument.
 */
package com.ralverex.sparklers.communication;

import com.ralverex.sparklers.communication.network.requests.ChangePinRequest;
import com.ralverex.sparklers.communication.network.requests.ForgotPinRequest;
import com.ralverex.sparklers.communication.network.requests.GetBookingRequest;
import com.ralverex.sparklers.communication.network.requests.LocationUpdateRequest;
import com.ralverex.sparklers.communication.network.requests.LoginRequest;
import com.ralverex.sparklers.communication.network.requests.RateUserRequest;
import com.ralverex.sparklers.communication.network.requests.RegisterDeviceRequest;
import com.ralverex.sparklers.communication.network.requests.SignUpRequest;
import com.ralverex.sparklers.communication.network.requests.VerifyCode;
import com.ralverex.sparklers.communication.network.response.BaseResponse;
import com.ralverex.sparklers.communication.network.response.GMapDirections;
import com.ralverex.sparklers.communication.network.response.Order;
import com.ralverex.sparklers.communication.network.response.Rating;
import com.ralverex.sparklers.communication.network.response.User;
import com.ralverex.sparklers.utils.GsonUtils;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;

public interface Api {

    /**
     * The system property "sparklers.host" (for example http://127.0.0.1:8080) points both
     * endpoints at another host; without it they are the production URLs.
     */
    String HOST = System.getProperty("sparklers.host");
    /**
     * The host is read once, when the interface's static fields are first initialised, so setting
     * the property later changes nothing.
     */
    String BASE_URL = (HOST == null ? "https://carwash.example" : HOST) + "/service/api/";
    /**
     * Derived by appending "images/" to BASE_URL, so it follows the same host override.
     */
    String BASE_IMAGE_URL = BASE_URL + "images/";

    /**
     * Both instances share GsonUtils' Gson, so request and response classes are converted with one
     * set of rules. BASIC logging records the method, URL, status and timing, not bodies.
     */
    Api SERVICE = new RestAdapter.Builder()
            .setEndpoint(BASE_URL)
            .setRequestInterceptor(new ApiHeaders())
            .setErrorHandler(new ApiErrorHandler())
            .setConverter(new GsonConverter(GsonUtils.getGson()))
            .setLogLevel(RestAdapter.LogLevel.BASIC)
            .build()
            .create(Api.class);

    /**
     * Built from the same interface, so every method exists on both instances and only the
     * endpoint chosen here decides which server answers. Without ApiHeaders, no TOKEN header is
     * sent to the directions host. Logging is off.
     */
    Api G_MAP_DIRECTION_SERVICE = new RestAdapter.Builder().setEndpoint((HOST == null ? "https://maps.googleapis.com" : HOST) + "/maps/api").setConverter(new GsonConverter(GsonUtils.getGson())).setLogLevel(RestAdapter.LogLevel.NONE).build().create(Api.class);

    @POST("/login-cleanser")
    void login(@Body LoginRequest loginRequest, Callback<User> callback);

    @POST("/user")
    void getUser(@Body GetBookingRequest getBooking, Callback<User> callback);

    @POST("/signup-cleanser")
    void signUp(@Body SignUpRequest signUpRequest, Callback<User> callback);

    @PUT("/editCleanser")
    void editCleanser(@Body SignUpRequest signUpRequest, Callback<User> callback);


    @POST("/cleanserForgotPin")
    void forgotPin(@Body ForgotPinRequest forgotPinRequest, Callback<BaseResponse> callback);

    @PUT("/changePin")
    void changePin(@Body ChangePinRequest changePinRequest, Callback<BaseResponse> callback);


        @PUT("/registerDevice")
    void registerDevice(@Body RegisterDeviceRequest registerDevice, Callback<BaseResponse> callback);

    @PUT("/updateCleanserLocation")
    void updateCleanserLocation(@Body LocationUpdateRequest locationUpdateRequest, Callback<BaseResponse> callback);

    @POST("/getActiveOrder")
    void getActiveOrder(@Body GetBookingRequest getBookingRequest, Callback<Order> orderCallback);

    /**
     * The token is passed per call here; on other endpoints, ApiHeaders adds the stored one.
     */
    @PUT("/isVerified")
    void verification(@Header("TOKEN") String token, @Body VerifyCode verifyCode, Callback<BaseResponse> callback);

    @POST("/logout")
    void logout(@Body GetBookingRequest getBookingRequest, Callback<BaseResponse> callback);

    @PUT("/onBookingAccepted")
    void onBookingAccepted(@Body GetBookingRequest getBookingRequest, Callback<BaseResponse> callback);

    @PUT("/onBookingStart")
    void onBookingStart(@Body GetBookingRequest getBookingRequest, Callback<BaseResponse> callback);

    @PUT("/onBookingArrive")
    void onBookingArrive(@Body GetBookingRequest getBookingRequest, Callback<BaseResponse> callback);

    @PUT("/onBookingFinish")
    void onBookingFinish(@Body GetBookingRequest getBookingRequest, Callback<BaseResponse> callback);

    @POST("/onBookingCancel")
    void onBookingCancel(@Body GetBookingRequest getBookingRequest, Callback<BaseResponse> callback);

    /**
     * The response body is a JSON array, mapped element by element into Order.
     */
    @POST("/cleanserHistory")
    void getHistory(@Body GetBookingRequest getBookingRequest, Callback<List<Order>> orderCallback);

    @POST("/getCleanserBookings")
    void getCleanserBookings(@Body GetBookingRequest getBookingRequest, Callback<List<Order>> orderCallback);

    @POST("/rateUser")
    void rateUser(@Body RateUserRequest rateUserRequest, Callback<Rating> callback);

    /**
     * Multipart form: the file becomes the "image" part and the user id is sent as the "user"
     * part. Any TOKEN header comes only from ApiHeaders.
     */
    @Multipart
    @POST("/uploadCleanserImage")
    void uploadCleanserImage(@Part("image") TypedFile image, @Part("user") String userId, Callback<BaseResponse> callback);
    /**
     * Same endpoint as the overload above, but the caller supplies the TOKEN header directly.
     */
    @Multipart
    @POST("/uploadCleanserImage")
    void uploadCleanserImage(@Header("TOKEN") String token,@Part("image") TypedFile image, @Part("user") String userId, Callback<BaseResponse> callback);

    /**
     * The "key" value and every entry of options are appended together as query parameters, so
     * options must not repeat "key".
     */
    @GET("/directions/json")
    void getDirection(@Query("key") String key, @QueryMap Map<String, String> options, Callback<GMapDirections> directions);


    /**
     * Sends one image per call, tagged with its order id and a type string in separate parts.
     */
    @Multipart
    @POST("/uploadBookingImage")
    void uploadBookingImages(@Part("image") TypedFile image, @Part("orderId") String orderId, @Part("type") String type, Callback<BaseResponse> callback);

    @POST("/getReviews")
    void getReviews(@Body GetBookingRequest request, Callback<List<Rating>> reviewListCallback);

    /**
     * Each map entry becomes its own multipart part, named by its key, so several images go in one
     * request next to the "ratingId" part.
     */
    @Multipart
    @POST("/uploadRatingImages")
    void uploadRatingImages(@PartMap Map<String, TypedFile> images, @Part("ratingId") String ratingId, Callback<BaseResponse> callback);
}
