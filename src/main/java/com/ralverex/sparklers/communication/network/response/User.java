/*
 * Represents a user account as parsed from JSON and passed through Parcels, on top of the fields
 * BaseResponse carries. writeToParcel lets BaseResponse write its own fields first and then
 * appends these. The Parcel constructor reads in the same order, so the parent part comes first in
 * both. getImage chooses between a server image name and profilePicLink, and isActive and
 * isBlocked check the status string without failing on null.
 */
package com.ralverex.sparklers.communication.network.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralverex.sparklers.communication.Api;

/**
 * Order writes User instances with writeParcelable for both its user and its cleanser, so the
 * Parcel layout here is also part of Order's layout.
 */
public class User extends BaseResponse {

    /**
     * Values compared against status; only active and blocked have predicates in this class.
     */
    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_IN_ACTIVE = "inactive";
    public static final String STATUS_BLOCKED = "blocked";
    public static final String STATUS_VERIFIED = "verified";

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The super call must stay first, to match super(in) in the Parcel constructor. The 24 own
     * fields then follow in a fixed order: id as a long, latitude and longitude as doubles,
     * isVerified and pinCode as ints, the rest as strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.facebookId);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.password);
        dest.writeString(this.gender);
        dest.writeString(this.role);
        dest.writeString(this.image);
        dest.writeString(this.token);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.address);
        dest.writeInt(this.isVerified);
        dest.writeInt(this.pinCode);
        dest.writeString(this.createdAt);
        dest.writeString(this.dob);
        dest.writeString(this.status);
        dest.writeString(this.access_token);
        dest.writeString(this.soc_type);
        dest.writeString(this.socialId);
        dest.writeString(this.profilePicLink);
    }

    public User() {
    }

    /**
     * super(in) consumes BaseResponse's fields first, so the reads below start where
     * writeToParcel's own writes began.
     */
    protected User(Parcel in) {
        super(in);
        this.id = in.readLong();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.name = in.readString();
        this.email = in.readString();
        this.facebookId = in.readString();
        this.phoneNumber = in.readString();
        this.password = in.readString();
        this.gender = in.readString();
        this.role = in.readString();
        this.image = in.readString();
        this.token = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.address = in.readString();
        this.isVerified = in.readInt();
        this.pinCode = in.readInt();
        this.createdAt = in.readString();
        this.dob = in.readString();
        this.status = in.readString();
        this.access_token = in.readString();
        this.soc_type = in.readString();
        this.socialId = in.readString();
        this.profilePicLink = in.readString();
    }

    /**
     * Used when Order calls readParcelable with the User class loader, and for any direct Parcel
     * reads of a User.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * An image name longer than 5 characters is treated as a server file and prefixed with the
     * app's image endpoint. Otherwise profilePicLink is returned, which may be null.
     */
    public String getImage() {
        if (!TextUtils.isEmpty(image) && image.length() > 5)
            return Api.BASE_IMAGE_URL + image;
        return profilePicLink;
    }

    @Expose
    @SerializedName("id")
    public long id;
    @Expose
    @SerializedName("firstName")
    public String firstName;
    @Expose
    @SerializedName("lastName")
    public String lastName;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("email")
    public String email;
    @Expose
    @SerializedName("facebookId")
    public String facebookId;
    /**
     * The JSON key is lowercase "phonenumber"; likewise pinCode maps to "pincode".
     */
    @Expose
    @SerializedName("phonenumber")
    public String phoneNumber;
    @Expose
    @SerializedName("password")
    public String password;
    @Expose
    @SerializedName("gender")
    public String gender;
    @Expose
    @SerializedName("role")
    public String role;
    /**
     * image and profilePicLink are private, so callers reach them only through getImage.
     */
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("profilePicLink")
    private String profilePicLink;
    @Expose
    @SerializedName("token")
    public String token;
    /**
     * Coordinates are doubles here, while Order keeps its own latitude and longitude as strings.
     */
    @Expose
    @SerializedName("latitude")
    public double latitude;
    @Expose
    @SerializedName("longitude")
    public double longitude;
    @Expose
    @SerializedName("address")
    public String address;
    @Expose
    @SerializedName("isVerified")
    public int isVerified;
    @Expose
    @SerializedName("pincode")
    public int pinCode;
    @Expose
    @SerializedName("createdAt")
    public String createdAt;
    @Expose
    @SerializedName("dob")
    public String dob;
    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("access_token")
    public String access_token;
    @Expose
    @SerializedName("soc_type")
    public String soc_type;
    @Expose
    @SerializedName("socialId")
    public String socialId;

    /**
     * Null-safe: a null status makes both isActive and isBlocked return false.
     */
    public boolean isActive() {
        return status != null && status.equals(STATUS_ACTIVE);
    }

    public boolean isBlocked() {
        return status != null && status.equals(STATUS_BLOCKED);
    }

    /**
     * Sets only four fields. id and the other numeric fields stay 0, and the other strings stay
     * null.
     */
    public User(String name, String email, String phoneNumber, String role) {
        this.name = name;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.role = role;
    }
}
