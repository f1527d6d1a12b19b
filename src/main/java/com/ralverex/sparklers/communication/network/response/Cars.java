/*
 * Car details that Gson maps from JSON and that can travel as a Parcelable, plus static helpers
 * that keep a list of cars as one JSON string stored through SharedPrefUtil. getCars parses the
 * stored string into a list, and saveCars replaces that string with the whole list given. addCar
 * works in three steps: it reads the list, appends one car and saves the result.
 */
package com.ralverex.sparklers.communication.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralverex.sparklers.utils.GsonUtils;
import com.ralverex.sparklers.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

public class Cars implements Parcelable {

    @Expose
    @SerializedName("color")
    public String color;
    @Expose
    @SerializedName("year")
    public String year;
    @Expose
    @SerializedName("model")
    public String model;
    @Expose
    @SerializedName("madeBy")
    public String madeBy;
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("userId")
    private String userId;
    @Expose
    @SerializedName("picture")
    public String picture;
    @Expose
    @SerializedName("numberPlate")
    public String numberPlate;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.color);
        dest.writeString(this.year);
        dest.writeString(this.model);
        dest.writeString(this.madeBy);
        dest.writeString(this.id);
        dest.writeString(this.userId);
        dest.writeString(this.picture);
        dest.writeString(this.numberPlate);
    }

    public Cars() {
    }

    /**
     * Reads the eight strings in the same order writeToParcel wrote them; changing one side
     * without the other shifts every later field.
     */
    protected Cars(Parcel in) {
        this.color = in.readString();
        this.year = in.readString();
        this.model = in.readString();
        this.madeBy = in.readString();
        this.id = in.readString();
        this.userId = in.readString();
        this.picture = in.readString();
        this.numberPlate = in.readString();
    }

    public static List<Cars> getCars() {
        // The storage key is the fully qualified class name, so moving or renaming the class
        // leaves earlier saved cars unreachable. The TypeToken keeps the element type, so Gson
        // builds Cars objects rather than generic maps.
        return GsonUtils.fromJson(SharedPrefUtil.getString(Cars.class.getName()), new TypeToken<ArrayList<Cars>>() {
        }.getType());
    }

    public static void addCar(Cars car) {
        List<Cars> cars = getCars();
        // A null list is treated as empty. Nothing checks for duplicates, so adding the same car
        // twice stores it twice.
        if (cars == null) cars = new ArrayList<>();
        cars.add(car);
        saveCars(cars);
    }

    public static void saveCars(List<Cars> cars) {
        // Overwrites the whole stored list, so callers must pass every car they want to keep.
        SharedPrefUtil.setString(Cars.class.getName(), GsonUtils.toJson(cars));
    }

    public static final Parcelable.Creator<Cars> CREATOR = new Parcelable.Creator<Cars>() {
        @Override
        public Cars createFromParcel(Parcel source) {
            return new Cars(source);
        }

        @Override
        public Cars[] newArray(int size) {
            return new Cars[size];
        }
    };

    /**
     * userId is left null here; only Gson parsing or the Parcel constructor sets it.
     */
    public Cars(String color, String year, String model, String madeBy, String id, String picture, String numberPlate) {
        this.color = color;
        this.year = year;
        this.model = model;
        this.madeBy = madeBy;
        this.id = id;
        this.picture = picture;
        this.numberPlate = numberPlate;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
