/*
 * Gson-mapped request object holding a user id, the password, the old PIN and the new PIN.
 */
package com.ralverex.sparklers.communication.network.requests;

import com.google.gson.annotations.SerializedName;

public class ChangePinRequest {

    @SerializedName("id")
    public long id;
    @SerializedName("oldPinCode")
    public String oldPinCode;
    @SerializedName("password")
    public String password;
    @SerializedName("pinCode")
    public String pinCode;

    /**
     * The argument order is id, password, old PIN, new PIN, and all three strings share a type, so
     * swapping two of them still compiles.
     */
    public ChangePinRequest(long id, String password,String oldPin, String newPin) {
        this.id = id;
        this.oldPinCode = oldPin;
        this.password = password;
        this.pinCode = newPin;
    }
}
