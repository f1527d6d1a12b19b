/*
 * Gson-mapped request object whose constructors fill different subsets of userId, cleanserId and
 * orderId; any field not set stays null for strings and 0 for longs.
 */
package com.ralverex.sparklers.communication.network.requests;

import com.google.gson.annotations.SerializedName;

public class GetBookingRequest {
    @SerializedName("userId")
    public long id;
    @SerializedName("cleanserId")
    public String cleanserId;
    @SerializedName("toUser")
    public String toUser;
    /**
     * This field is separate from id: JSON keys are case-sensitive, so userid and userId are
     * distinct, and no constructor sets this one.
     */
    @SerializedName("userid")
    public long userid;
    @SerializedName("orderId")
    public String orderId;

    public GetBookingRequest() {
    }

    public GetBookingRequest(long id) {
        this.id = id;
    }

    public GetBookingRequest(String cleanserId) {
        this.cleanserId = cleanserId;
    }

    public GetBookingRequest(long id,String orderId,String cleanserId) {
        this.id = id;
        this.orderId = orderId;
        this.cleanserId = cleanserId;
    }

}
