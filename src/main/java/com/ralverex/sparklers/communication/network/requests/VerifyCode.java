/*
 * Gson-mapped request object pairing an id with a verification flag, both set by its only
 * constructor.
 */
package com.ralverex.sparklers.communication.network.requests;

import com.google.gson.annotations.SerializedName;

public class VerifyCode {

    @SerializedName("id")
    public long id;

    @SerializedName("isVerified")
    public boolean isVerified;

    public VerifyCode(long id, boolean isVerified) {
        this.id = id;
        this.isVerified = isVerified;
    }
}
