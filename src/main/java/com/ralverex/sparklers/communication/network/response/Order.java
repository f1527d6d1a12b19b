/*
 * Models one booking as received from the server and carried between screens. Gson fills the
 * annotated fields. The status predicates and setters read and move the status string through its
 * named values. The display helpers take the name and phone either from flat fields or from the
 * nested customer User, chosen by check. The Parcel methods copy every field, including the local
 * timer fields, in one fixed order so an order can travel inside a Parcel. Static helpers keep one
 * order for feedback and one ongoing order as JSON in shared preferences, and each save overwrites
 * the previous order under its own key.
 */
package com.ralverex.sparklers.communication.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.utils.DateUtils;
import com.ralverex.sparklers.utils.GsonUtils;
import com.ralverex.sparklers.utils.SharedPrefUtil;
import com.ralverex.sparklers.utils.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * Natural ordering is by parsed booking time, so sorting a list of orders puts the earliest
 * booking first.
 */
public class Order implements Parcelable, Comparable<Order> {

    /**
     * Values the status field takes. The predicates below compare against them with equals, so a
     * status string must match one of these exactly, including case, to be recognised.
     */
    public static final String PENDING = "pending";
    public static final String ACCEPTED = "accepted";
    public static final String START = "start";
    /**
     * ARIVE holds "arrive" and is the value used by setArive and isArrived.
     */
    public static final String ARIVE = "arrive";
    public static final String FINISHED = "finish";
    public static final String CANCEL = "canceled";
    /**
     * CLEANSER is matched against appId in isCleanser, not against status.
     */
    public static final String CLEANSER = "cleanser";

    @Expose
    @SerializedName("bookingTime")
    public String bookingTime;
    @Expose
    @SerializedName("startTime")
    public String startTime;
    @Expose
    @SerializedName("arriveTime")
    public String arriveTime;
    @Expose
    @SerializedName("finishTime")
    public String finishTime;
    @Expose
    @SerializedName("cleanserId")
    public String cleanserId;
    @Expose
    @SerializedName("package")
    public Package packageX;
    @Expose
    @SerializedName("numberOfCars")
    public String numberOfCars;
    @Expose
    @SerializedName("latitude")
    public String latitude;
    @Expose
    @SerializedName("packageId")
    public String packageId;
    @Expose
    @SerializedName("userID")
    public String userID;
    @Expose
    @SerializedName("cleanser")
    public User cleanser;
    @Expose
    @SerializedName("createdAt")
    public String createdAt;
    @Expose
    @SerializedName("price")
    public String price;
    @Expose
    @SerializedName("paymentMethod")
    public String paymentMethod;
    @Expose
    @SerializedName("location")
    public String location;
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("user")
    public User user;
    @Expose
    @SerializedName("longitude")
    public String longitude;
    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("userName")
    public String userName;
    @Expose
    @SerializedName("userPhone")
    public String userPhone;
    /**
     * When check is 1, getUserName and getUserPhone read the flat userName and userPhone fields.
     * Any other value, including the default 0, makes them read the nested user instead.
     */
    @Expose
    @SerializedName("check")
    public int check;
    @Expose
    @SerializedName("cars")
    public List<Cars> cars = null;
    @Expose
    @SerializedName("addons")
    public List<Addons> addons = null;
    @Expose
    @SerializedName("appId")
    public String appId;
    @Expose
    @SerializedName("feedback")
    public int feedback;
    @Expose
    @SerializedName("action")
    public String action;
    /**
     * These five fields have no JSON annotations. They are set locally and survive Parcel copies
     * through writeToParcel and the Parcel constructor.
     */
    public long arriveTimeLOng;
    public boolean isInitTImerEnd;
    public long intTimer;
    public int extraTimerCount;
    public long extraTimer;

    /**
     * Leaves every field at its default; a no-argument constructor lets JSON deserialization
     * create an empty order before filling its fields.
     */
    public Order() {
    }

    /**
     * The status predicates call equals on status, so status must be non-null or they throw
     * NullPointerException.
     */
    public boolean isAccepted() {
        return status.equals(ACCEPTED);
    }

    public boolean isCanceled() {
        return status.equals(CANCEL);
    }

    public boolean isPending() {
        return status.equals(PENDING);
    }

    public boolean isStarted() {
        return status.equals(START);
    }

    public boolean isFinish() {
        return status.equals(FINISHED);
    }

    /**
     * These setters change only the local status string; nothing here updates the matching time
     * fields.
     */
    public void setFinished() {
        status = FINISHED;
    }

    public void setArive(){
        status = ARIVE;
    }

    public void setStarted() {
        status = START;
    }

    public boolean isArrived() {
        return status.equals(ARIVE);
    }

    /**
     * Sets 26 fields. addons and action stay null, and arriveTimeLOng, intTimer, extraTimerCount
     * and extraTimer stay 0.
     */
    public Order(String bookingTime, String startTime, String arriveTime, String finishTime, String cleanserId, Package packageX, String numberOfCars, String latitude, String packageId, String userID, User cleanser, String createdAt, String price, String paymentMethod, String location, String id, User user, String longitude, String status, String userName, String userPhone, int check, List<Cars> cars, String appId, int feedback, boolean isInitTImerEnd) {
        this.bookingTime = bookingTime;
        this.startTime = startTime;
        this.arriveTime = arriveTime;
        this.finishTime = finishTime;
        this.cleanserId = cleanserId;
        this.packageX = packageX;
        this.numberOfCars = numberOfCars;
        this.latitude = latitude;
        this.packageId = packageId;
        this.userID = userID;
        this.cleanser = cleanser;
        this.createdAt = createdAt;
        this.price = price;
        this.paymentMethod = paymentMethod;
        this.location = location;
        this.id = id;
        this.user = user;
        this.longitude = longitude;
        this.status = status;
        this.userName = userName;
        this.userPhone = userPhone;
        this.check = check;
        this.cars = cars;
        this.appId = appId;
        this.feedback = feedback;
        this.isInitTImerEnd = isInitTImerEnd;
    }

    public List<Addons> getAddons() {
        return addons;
    }

    public void setAddons(List<Addons> addons) {
        this.addons = addons;
    }

    /**
     * Null-safe: a null appId gives false.
     */
    public boolean isCleanser(){
        return appId != null && appId.equals(Order.CLEANSER);
    }

    /**
     * Splits packageX.services on '#' and skips the first piece, so text before the first '#'
     * never shows. Known English service names are swapped for localized strings, and the pieces
     * are joined with commas. Example: "#Wash#Wipe" splits to ["", "Wash", "Wipe"] and yields the
     * localized wash and wipe strings joined by a comma. A string with no '#' gives one piece and
     * so an empty result. packageX must be non-null.
     */
    public String getPackages() {
        if (packageX.services == null) {
            return "";
        }
        String s[] = packageX.services.split("#");
        StringBuilder builder = new StringBuilder();
        // Starting at 1 drops element 0. split also drops trailing empty pieces, so a trailing '#'
        // adds no empty entry and no extra comma.
        for (int i = 1; i < s.length; i++) {
            // Each check runs on the possibly replaced value; names that match none of them are
            // appended unchanged.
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
            // A comma goes between pieces only, never after the last one.
            if (i != s.length - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * When check is not 1, user must be non-null; the name is then built from its first and last
     * names by StringUtils.getFullName.
     */
    public String getUserName() {
        if (check == 1) {
            return userName;
        } else {
            return StringUtils.getFullName(user.firstName, user.lastName);
        }
    }

    /**
     * Uses the same source choice as getUserName; the nested path returns user.phoneNumber as is.
     */
    public String getUserPhone() {
        if (check == 1) {
            return userPhone;
        } else {
            return user.phoneNumber;
        }
    }

    /**
     * Serializes the whole order to JSON and stores it under the class name plus "Feedback",
     * replacing any order stored there earlier.
     */
    public static void saveOrderForFeedBack(Order order) {
        String orderJson = GsonUtils.toJson(order);
        SharedPrefUtil.setString(Order.class.getName() + "Feedback", orderJson);
    }

    /**
     * Returns null when the stored string is null. Otherwise it rebuilds a new Order from the
     * JSON, so changes to that object are not stored until saveOrderForFeedBack is called again.
     */
    public static Order getOrderForFeedBack() {
        String orderJson = SharedPrefUtil.getString(Order.class.getName() + "Feedback");
        if (orderJson == null) {
            return null;
        }
        return GsonUtils.fromJson(orderJson, Order.class);
    }

    /**
     * Uses a single slot under the class name plus "OnGoingOrders", so a second call overwrites
     * the first order.
     */
    public static void saveOnGoingOrder(Order order) {
        String orderJson = GsonUtils.toJson(order);
        SharedPrefUtil.setString(Order.class.getName() + "OnGoingOrders", orderJson);
    }

    public static Order getOnGoingOrder() {
        String orderJson = SharedPrefUtil.getString(Order.class.getName() + "OnGoingOrders");
        if (orderJson == null) {
            return null;
        }
        return GsonUtils.fromJson(orderJson, Order.class);
    }

    public void setBookingTime(String bookingTime) {
        this.bookingTime = bookingTime;
    }

    /**
     * Parses bookingTime with DateUtils.FORMAT_LONG_INPUT on every call; only the raw string is
     * stored.
     */
    public Date getBookingTime() {
        return DateUtils.stringtoDate(bookingTime, DateUtils.FORMAT_LONG_INPUT);
    }

    /**
     * Compares parsed booking dates. compareTo is called on this order's parsed Date, so a null
     * result from parsing would throw here.
     */
    @Override
    public int compareTo(Order order) {
        return getBookingTime().compareTo(order.getBookingTime());
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the Parcel layout. The Parcel constructor must read the same fields in
     * exactly this order and with matching types, or later fields receive the wrong values. A new
     * field must be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bookingTime);
        dest.writeString(this.startTime);
        dest.writeString(this.arriveTime);
        dest.writeString(this.finishTime);
        dest.writeString(this.cleanserId);
        // Nested Parcelables are written with their class name, so the reader passes a class
        // loader that can resolve Package and User.
        dest.writeParcelable(this.packageX, flags);
        dest.writeString(this.numberOfCars);
        dest.writeString(this.latitude);
        dest.writeString(this.packageId);
        dest.writeString(this.userID);
        dest.writeParcelable(this.cleanser, flags);
        dest.writeString(this.createdAt);
        dest.writeString(this.price);
        dest.writeString(this.paymentMethod);
        dest.writeString(this.location);
        dest.writeString(this.id);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.longitude);
        dest.writeString(this.status);
        dest.writeString(this.userName);
        dest.writeString(this.userPhone);
        dest.writeInt(this.check);
        // A null list is written as a marker, and createTypedArrayList turns it back into null on
        // the read side.
        dest.writeTypedList(this.cars);
        dest.writeTypedList(this.addons);
        dest.writeString(this.appId);
        dest.writeInt(this.feedback);
        dest.writeString(this.action);
        dest.writeLong(this.arriveTimeLOng);
        // The boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isInitTImerEnd ? (byte) 1 : (byte) 0);
        dest.writeLong(this.intTimer);
        dest.writeInt(this.extraTimerCount);
        dest.writeLong(this.extraTimer);
    }

    /**
     * Mirrors writeToParcel field for field and is reached through CREATOR.
     */
    protected Order(Parcel in) {
        this.bookingTime = in.readString();
        this.startTime = in.readString();
        this.arriveTime = in.readString();
        this.finishTime = in.readString();
        this.cleanserId = in.readString();
        this.packageX = in.readParcelable(Package.class.getClassLoader());
        this.numberOfCars = in.readString();
        this.latitude = in.readString();
        this.packageId = in.readString();
        this.userID = in.readString();
        this.cleanser = in.readParcelable(User.class.getClassLoader());
        this.createdAt = in.readString();
        this.price = in.readString();
        this.paymentMethod = in.readString();
        this.location = in.readString();
        this.id = in.readString();
        this.user = in.readParcelable(User.class.getClassLoader());
        this.longitude = in.readString();
        this.status = in.readString();
        this.userName = in.readString();
        this.userPhone = in.readString();
        this.check = in.readInt();
        // Uses the element types' CREATORs to rebuild each list entry, matching writeTypedList
        // above.
        this.cars = in.createTypedArrayList(Cars.CREATOR);
        this.addons = in.createTypedArrayList(Addons.CREATOR);
        this.appId = in.readString();
        this.feedback = in.readInt();
        this.action = in.readString();
        this.arriveTimeLOng = in.readLong();
        this.isInitTImerEnd = in.readByte() != 0;
        this.intTimer = in.readLong();
        this.extraTimerCount = in.readInt();
        this.extraTimer = in.readLong();
    }

    /**
     * Android looks up this static field by name to rebuild orders from a Parcel, so it must stay
     * public static final and named CREATOR.
     */
    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    /**
     * Includes only display-related fields. Ids, coordinates, time fields other than bookingTime,
     * the nested users and the timer fields are left out.
     */
    @Override
    public String toString() {
        return "Order{" +
                "bookingTime='" + bookingTime + '\'' +
                ", packageX=" + packageX +
                ", numberOfCars='" + numberOfCars + '\'' +
                ", price='" + price + '\'' +
                ", paymentMethod='" + paymentMethod + '\'' +
                ", location='" + location + '\'' +
                ", status='" + status + '\'' +
                ", userName='" + userName + '\'' +
                ", userPhone='" + userPhone + '\'' +
                ", check=" + check +
                ", cars=" + cars +
                ", addons=" + addons +
                '}';
    }
}
