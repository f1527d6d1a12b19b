package com.ralverex.sparklers.communication.network.requests;

import com.google.gson.annotations.SerializedName;

/**
 * A position fix: body of updateCleanserLocation, and the last fix kept by AccountUtils.
 */
public class LocationUpdateRequest {

    @SerializedName("latitude")
    public double latitude;
    @SerializedName("longitude")
    public double longitude;
    @SerializedName("userId")
    public long userId;

    public LocationUpdateRequest() {
    }
}
