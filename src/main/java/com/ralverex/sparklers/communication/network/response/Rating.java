/*
 * Holds one rating record as parsed from JSON and copies it across Parcels. Every field, including
 * the rating value itself, is a String. writeToParcel and the Parcel constructor use the same
 * nine-field order.
 */
package com.ralverex.sparklers.communication.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Rating implements Parcelable {

    /**
     * The order of writes is the Parcel layout; the Parcel constructor must read the same fields
     * in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.orderId);
        dest.writeString(this.fromUser);
        dest.writeString(this.toUser);
        dest.writeString(this.rating);
        dest.writeString(this.comment);
        dest.writeString(this.image1);
        dest.writeString(this.image2);
        dest.writeString(this.createdAt);
    }

    public Rating() {
    }

    protected Rating(Parcel in) {
        this.id = in.readString();
        this.orderId = in.readString();
        this.fromUser = in.readString();
        this.toUser = in.readString();
        this.rating = in.readString();
        this.comment = in.readString();
        this.image1 = in.readString();
        this.image2 = in.readString();
        this.createdAt = in.readString();
    }

    /**
     * Android finds this field by name when rebuilding a Rating from a Parcel.
     */
    public static final Parcelable.Creator<Rating> CREATOR = new Parcelable.Creator<Rating>() {
        @Override
        public Rating createFromParcel(Parcel source) {
            return new Rating(source);
        }

        @Override
        public Rating[] newArray(int size) {
            return new Rating[size];
        }
    };

    @SerializedName("id")
    public String id;
    @SerializedName("orderId")
    public String orderId;
    @SerializedName("fromUser")
    public String fromUser;
    @SerializedName("toUser")
    public String toUser;
    /**
     * The score is kept as the raw JSON string; no numeric parsing happens in this class.
     */
    @SerializedName("rating")
    public String rating;
    @SerializedName("comment")
    public String comment;
    @SerializedName("image1")
    public String image1;
    @SerializedName("image2")
    public String image2;
    @SerializedName("createdAt")
    public String createdAt;

    @Override
    public int describeContents() {
        return 0;
    }
}
