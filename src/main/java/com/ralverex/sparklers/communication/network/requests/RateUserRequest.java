/*
 * Gson-mapped request object carrying an order id, the target and source user ids, an int rating
 * and a free-text comment.
 */
package com.ralverex.sparklers.communication.network.requests;

import com.google.gson.annotations.SerializedName;

public class RateUserRequest {

    @SerializedName("toUser")
    public long toUser;
    @SerializedName("fromUser")
    public long fromUser;
    @SerializedName("orderId")
    public String orderId;
    @SerializedName("rating")
    public int rating;
    @SerializedName("comment")
    public String comment;

    public RateUserRequest() {
    }


    /**
     * Parameters run orderId, toUser, fromUser, rating, comment; the two user ids are both long,
     * so passing them in the wrong order still compiles.
     */
    public RateUserRequest(String orderId, long toUser, long fromUser, int rating, String comment) {
        this.comment = comment;
        this.fromUser = fromUser;
        this.rating = rating;
        this.toUser = toUser;
        this.orderId = orderId;
    }
}
