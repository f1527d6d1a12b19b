/*
 * Add-on model read from the server by Gson and passed between screens as a Parcelable. time and
 * price are kept as the strings received, with no parsing here. The parcel constructor reads the
 * fields in writeToParcel's order.
 */
package com.ralverex.sparklers.communication.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Extra service booked with an order (the server's "addons" list). time is in minutes.
 */
public class Addons implements Parcelable {

    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    /**
     * The wire key is "name_arabic", as the getter spells it.
     */
    @SerializedName("name_arabic")
    public String nameArabic;
    /**
     * Kept as a string; any numeric use has to parse it.
     */
    @SerializedName("time")
    public String time;
    /**
     * Kept as a string, as received from the server.
     */
    @SerializedName("price")
    public String price;

    public Addons() {
    }

    public String getName() {
        return name;
    }

    public String getName_arabic() {
        return nameArabic;
    }

    /**
     * The write order must mirror Addons(Parcel): id, name, nameArabic, time, price.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.nameArabic);
        dest.writeString(this.time);
        dest.writeString(this.price);
    }

    /**
     * Fields are read by position, so adding a field means changing both methods in the same
     * place.
     */
    protected Addons(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.nameArabic = in.readString();
        this.time = in.readString();
        this.price = in.readString();
    }

    public static final Parcelable.Creator<Addons> CREATOR = new Parcelable.Creator<Addons>() {
        @Override
        public Addons createFromParcel(Parcel source) {
            return new Addons(source);
        }

        @Override
        public Addons[] newArray(int size) {
            return new Addons[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        // nameArabic is left out of this text.
        return "Addons{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", time='" + time + '\'' +
                ", price='" + price + '\'' +
                '}';
    }
}
