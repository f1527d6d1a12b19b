/*
 * Gson-mapped request object with a token, a location and a user id; type defaults to android and
 * role to 0, and callers assign fields directly.
 */
package com.ralverex.sparklers.communication.network.requests;

import com.google.gson.annotations.SerializedName;

public class RegisterDeviceRequest {
    @SerializedName("token")
    public String token;
    @SerializedName("type")
    public String type = "android";
    @SerializedName("latitude")
    public double latitude;
    @SerializedName("longitude")
    public double longitude;
    @SerializedName("userId")
    public long userId;
    @SerializedName("role")
    public int role = 0;
}
