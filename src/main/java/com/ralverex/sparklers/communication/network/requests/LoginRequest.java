/*
 * Gson-mapped request object for a phone number, a PIN and a device token, with a toString that
 * lists all three values.
 */
package com.ralverex.sparklers.communication.network.requests;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    public LoginRequest() {
    }

    @SerializedName("pincode")
    public String pinCode;
    @SerializedName("phonenumber")
    public String phoneNumber;
    @SerializedName("devicetoken")
    public String devicetoken;

    public LoginRequest(String phone) {
        this.phoneNumber = phone;
    }

    public LoginRequest(String phone, String pin) {
        this.pinCode = pin;
        this.phoneNumber = phone;
    }
    /**
     * This constructor takes the PIN first, while the two-argument form takes the phone number
     * first; both are Strings, so a swapped call still compiles.
     */
    public LoginRequest(String pin, String phone,String deviceToken) {
        this.pinCode = pin;
        this.phoneNumber = phone;
        this.devicetoken = deviceToken;
    }

    @Override
    public String toString() {
        return "LoginRequest{" +
                "pinCode='" + pinCode + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", devicetoken='" + devicetoken + '\'' +
                '}';
    }
}
