/*
 * Describes a service package as parsed from JSON and passed between components as a Parcelable.
 * The services string holds '#'-separated service names. getPackages turns them into a localized
 * comma-separated list using the same rules as Order.getPackages. writeToParcel and the Parcel
 * constructor share one fixed field order, and CREATOR rebuilds instances from it.
 */
package com.ralverex.sparklers.communication.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.R;

public class Package implements Parcelable {

    /**
     * The field order here defines the Parcel layout and must match the Parcel constructor.
     * numberOfWashes and id are written as ints, all other fields as strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeInt(this.numberOfWashes);
        dest.writeString(this.price);
        dest.writeString(this.name);
        dest.writeString(this.currency);
        dest.writeInt(this.id);
        dest.writeString(this.services);
        dest.writeString(this.servicesArabic);
        dest.writeString(this.time);
    }

    public Package() {
    }

    /**
     * Reads fields in the same order writeToParcel wrote them, so a change to one must be made to
     * the other.
     */
    protected Package(Parcel in) {
        this.image = in.readString();
        this.numberOfWashes = in.readInt();
        this.price = in.readString();
        this.name = in.readString();
        this.currency = in.readString();
        this.id = in.readInt();
        this.services = in.readString();
        this.servicesArabic = in.readString();
        this.time = in.readString();
    }

    /**
     * Must stay public static final and named CREATOR, because Android finds it by name, including
     * when Order reads its package with readParcelable.
     */
    public static final Parcelable.Creator<Package> CREATOR = new Parcelable.Creator<Package>() {
        @Override
        public Package createFromParcel(Parcel source) {
            return new Package(source);
        }

        @Override
        public Package[] newArray(int size) {
            return new Package[size];
        }
    };

    /**
     * Reads services only; servicesArabic is not used here. Text before the first '#' is skipped,
     * so "#Tire Shine#Wash" yields the localized tire shine and wash strings joined by a comma. A
     * null services gives an empty string.
     */
    public String getPackages() {
        if (services == null) {
            return "";
        }
        String s[] = services.split("#");
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i < s.length; i++) {
            if (s[i].equals("Wash")) {
                s[i] = Application.string(R.string.wash);
            }
            if (s[i].equals("Dry of the Exterior")) {
                s[i] = Application.string(R.string.dry_of_the_exterior);
            }
            if (s[i].equals("Tire Shine")) {
                s[i] = Application.string(R.string.tire_shine);
            }
            if (s[i].equals("Interior Vacuum")) {
                s[i] = Application.string(R.string.interior_vacuum);
            }
            if (s[i].equals("Wipe")) {
                s[i] = Application.string(R.string.wipe);
            }
            builder.append(s[i]);
            if (i != s.length - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    @SerializedName("image")
    public String image;
    @SerializedName("numberOfWashes")
    public int numberOfWashes;
    @SerializedName("price")
    public String price;
    @SerializedName("name")
    public String name;
    @SerializedName("currency")
    public String currency;
    @SerializedName("id")
    public int id;
    @SerializedName("services")
    public String services;
    @SerializedName("services_arabic")
    public String servicesArabic;
    @SerializedName("time")
    public String time;

    /**
     * With this constructor, servicesArabic and time stay null.
     */
    public Package(String image, int numberOfWashes, String price, String name, String currency, int id, String services) {
        this.image = image;
        this.numberOfWashes = numberOfWashes;
        this.price = price;
        this.name = name;
        this.currency = currency;
        this.id = id;
        this.services = services;
    }

    /**
     * Leaves out image, currency and servicesArabic.
     */
    @Override
    public String toString() {
        return "Package{" +
                "numberOfWashes=" + numberOfWashes +
                ", price='" + price + '\'' +
                ", name='" + name + '\'' +
                ", id=" + id +
                ", services='" + services + '\'' +
                ", time='" + time + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
