/*
 * Gson-mapped request object holding only a phone number, written under the JSON key phonenumber.
 */
package com.ralverex.sparklers.communication.network.requests;

import com.google.gson.annotations.SerializedName;

public class ForgotPinRequest {

    @SerializedName("phonenumber")
    public String phoneNumber;

    public ForgotPinRequest(String phone) {
        this.phoneNumber = phone;
    }
}
