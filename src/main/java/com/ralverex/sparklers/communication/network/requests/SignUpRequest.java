/*
 * Request model for sign-up and profile edits, serialized to JSON by Gson under the keys in its
 * SerializedName annotations. As a Parcelable it can travel between screens in an Intent or
 * Bundle. The parcel constructor reads fields back in exactly the order writeToParcel writes them.
 */
package com.ralverex.sparklers.communication.network.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Body of signUp and editCleanser. id stays 0 on sign-up; the edit-profile screen sets it.
 */
public class SignUpRequest implements Parcelable {

    @SerializedName("id")
    public long id;
    @SerializedName("firstName")
    public String firstName;
    @SerializedName("lastName")
    public String lastName;
    /**
     * The wire key is all lowercase, unlike the field name.
     */
    @SerializedName("phonenumber")
    public String phoneNumber;
    @SerializedName("email")
    public String email;
    @SerializedName("password")
    public String password;
    @SerializedName("latitude")
    public double latitude;
    @SerializedName("longitude")
    public double longitude;
    /**
     * "male" or "female".
     */
    @SerializedName("gender")
    public String gender;
    /**
     * Date of birth as yyyy-MM-dd.
     */
    @SerializedName("dob")
    public String dob;

    /**
     * The constructor does not take id, so id stays 0 unless it is assigned afterwards.
     */
    public SignUpRequest(String firstName, String lastName, String phoneNumber, String email,
                         String password, double latitude, double longitude, String gender, String dob) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.password = password;
        this.latitude = latitude;
        this.longitude = longitude;
        this.gender = gender;
        this.dob = dob;
    }

    /**
     * The write order must mirror SignUpRequest(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is parceled even though the constructor skips it, so an id set for an edit survives
        // being passed between screens.
        dest.writeLong(this.id);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.email);
        dest.writeString(this.password);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.gender);
        dest.writeString(this.dob);
    }

    /**
     * Values are read by position only. Swapping the email and password reads, for example, would
     * put the password into email.
     */
    protected SignUpRequest(Parcel in) {
        this.id = in.readLong();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.phoneNumber = in.readString();
        this.email = in.readString();
        this.password = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.gender = in.readString();
        this.dob = in.readString();
    }

    public static final Parcelable.Creator<SignUpRequest> CREATOR = new Parcelable.Creator<SignUpRequest>() {
        @Override
        public SignUpRequest createFromParcel(Parcel source) {
            return new SignUpRequest(source);
        }

        @Override
        public SignUpRequest[] newArray(int size) {
            return new SignUpRequest[size];
        }
    };

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
