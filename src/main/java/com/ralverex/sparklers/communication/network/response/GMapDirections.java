/*
 * Models a route-directions JSON reply as nested objects. The top level holds a status and a list
 * of routes; each route has legs, and each leg has steps. Shared leaf types supply distance,
 * duration, coordinates and an encoded polyline string. Fields without a SerializedName are read
 * by Gson under their own names, which is why several use snake_case. Every level is Parcelable:
 * it writes its fields to a Parcel, and a matching protected constructor reads them back in the
 * same order.
 */
package com.ralverex.sparklers.communication.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GMapDirections implements Parcelable {
    /**
     * Routes appear in the order the JSON lists them; because they are parceled with
     * writeTypedList, a null list comes back as null and an empty one as empty.
     */
    @Expose
    public List<GMapDirection> routes;
    @Expose
    public String status;

    public static class GMapDirection implements Parcelable {

        /**
         * SerializedName binds the JSON key overview_polyline to this camelCase field; the other
         * fields rely on their own names matching the keys.
         */
        @Expose
        @SerializedName("overview_polyline")
        public OverViewPolyLine overviewPolyline;
        @Expose
        public String summary;
        @Expose
        public List<Leg> legs;
        @Expose
        public Bounds bounds;
        @Expose
        public String copyrights;
        /**
         * Held as boxed Integers because the list travels through the untyped writeList and
         * readList pair rather than a typed one.
         */
        @Expose
        public List<Integer> waypoint_order;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable records the child's class name before its data, and records a null
            // child as a null marker, so a missing polyline or bounds comes back as null.
            dest.writeParcelable(this.overviewPolyline, 0);
            dest.writeString(this.summary);
            dest.writeTypedList(this.legs);
            dest.writeParcelable(this.bounds, 0);
            dest.writeString(this.copyrights);
            dest.writeList(this.waypoint_order);
        }

        public GMapDirection() {
        }

        protected GMapDirection(Parcel in) {
            this.overviewPolyline = in.readParcelable(OverViewPolyLine.class.getClassLoader());
            this.summary = in.readString();
            // Uses Leg.CREATOR to rebuild each leg, and yields null when a null list was written.
            this.legs = in.createTypedArrayList(Leg.CREATOR);
            this.bounds = in.readParcelable(Bounds.class.getClassLoader());
            this.copyrights = in.readString();
            // readList fills an existing list instead of returning one, so the empty list must be
            // created first.
            this.waypoint_order = new ArrayList<Integer>();
            in.readList(this.waypoint_order, List.class.getClassLoader());
        }

        /**
         * Android looks up this public static final field named CREATOR when it unparcels a
         * GMapDirection, whether on its own or inside a typed list.
         */
        public static final Parcelable.Creator<GMapDirection> CREATOR = new Parcelable.Creator<GMapDirection>() {
            @Override
            public GMapDirection createFromParcel(Parcel source) {
                return new GMapDirection(source);
            }

            @Override
            public GMapDirection[] newArray(int size) {
                return new GMapDirection[size];
            }
        };

        /**
         * Zero means the parceled data holds no file descriptors; every type here returns the same
         * value.
         */
        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Holds one encoded polyline string, kept undecoded; routes use it for their overview line and
     * steps use it for their own segment.
     */
    public static class OverViewPolyLine implements Parcelable {
        @Expose
        public String points;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.points);
        }

        public OverViewPolyLine() {
        }

        protected OverViewPolyLine(Parcel in) {
            this.points = in.readString();
        }

        public static final Parcelable.Creator<OverViewPolyLine> CREATOR = new Parcelable.Creator<OverViewPolyLine>() {
            @Override
            public OverViewPolyLine createFromParcel(Parcel source) {
                return new OverViewPolyLine(source);
            }

            @Override
            public OverViewPolyLine[] newArray(int size) {
                return new OverViewPolyLine[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * One stretch of a route between a start address and an end address, with its total distance
     * and duration and its steps in order.
     */
    public static class Leg implements Parcelable {
        @Expose
        public Distance distance;
        @Expose
        public Duration duration;
        @Expose
        public String end_address;
        @Expose
        public String start_address;
        @Expose
        public LatLong end_location;
        @Expose
        public LatLong start_location;
        @Expose
        public List<Step> steps;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order written here, distance first and steps last, is the order the Parcel
            // constructor must read.
            dest.writeParcelable(this.distance, 0);
            dest.writeParcelable(this.duration, 0);
            dest.writeString(this.end_address);
            dest.writeString(this.start_address);
            dest.writeParcelable(this.end_location, 0);
            dest.writeParcelable(this.start_location, 0);
            dest.writeTypedList(this.steps);
        }

        public Leg() {
        }

        protected Leg(Parcel in) {
            this.distance = in.readParcelable(Distance.class.getClassLoader());
            this.duration = in.readParcelable(Duration.class.getClassLoader());
            this.end_address = in.readString();
            this.start_address = in.readString();
            this.end_location = in.readParcelable(LatLong.class.getClassLoader());
            this.start_location = in.readParcelable(LatLong.class.getClassLoader());
            // Steps are rebuilt through Step.CREATOR, matching the writeTypedList call that wrote
            // them.
            this.steps = in.createTypedArrayList(Step.CREATOR);
        }

        public static final Parcelable.Creator<Leg> CREATOR = new Parcelable.Creator<Leg>() {
            @Override
            public Leg createFromParcel(Parcel source) {
                return new Leg(source);
            }

            @Override
            public Leg[] newArray(int size) {
                return new Leg[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * A single step of a leg: its own distance, duration, endpoints, instruction text, segment
     * polyline and travel mode, all kept as sent in the JSON.
     */
    public static class Step implements Parcelable {
        @Expose
        public Distance distance;
        @Expose
        public Duration duration;
        @Expose
        public LatLong end_location;
        @Expose
        public String html_instructions;
        @Expose
        public OverViewPolyLine polyline;
        @Expose
        public LatLong start_location;
        @Expose
        public String travel_mode;

        public Step() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Passes the caller's flags on to each nested write, whereas the other types here pass
            // 0.
            dest.writeParcelable(this.distance, flags);
            dest.writeParcelable(this.duration, flags);
            dest.writeParcelable(this.end_location, flags);
            dest.writeString(this.html_instructions);
            dest.writeParcelable(this.polyline, flags);
            dest.writeParcelable(this.start_location, flags);
            dest.writeString(this.travel_mode);
        }

        /**
         * Reads in write order: distance, duration, end point, instructions, polyline, start
         * point, travel mode; the end point comes before the start.
         */
        protected Step(Parcel in) {
            this.distance = in.readParcelable(Distance.class.getClassLoader());
            this.duration = in.readParcelable(Duration.class.getClassLoader());
            this.end_location = in.readParcelable(LatLong.class.getClassLoader());
            this.html_instructions = in.readString();
            this.polyline = in.readParcelable(OverViewPolyLine.class.getClassLoader());
            this.start_location = in.readParcelable(LatLong.class.getClassLoader());
            this.travel_mode = in.readString();
        }

        public static final Parcelable.Creator<Step> CREATOR = new Parcelable.Creator<Step>() {
            @Override
            public Step createFromParcel(Parcel source) {
                return new Step(source);
            }

            @Override
            public Step[] newArray(int size) {
                return new Step[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * A measured amount given as display text plus a numeric value, whose unit is whatever the
     * JSON uses; because value is an int, a JSON number with a fraction will not parse into it.
     */
    public static class Distance implements Parcelable {
        @Expose
        public String text;
        @Expose
        public int value;

        public Distance() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Text is written first, then value, and the constructor below reads them back in that
            // order.
            dest.writeString(this.text);
            dest.writeInt(this.value);
        }

        protected Distance(Parcel in) {
            this.text = in.readString();
            this.value = in.readInt();
        }

        public static final Parcelable.Creator<Distance> CREATOR = new Parcelable.Creator<Distance>() {
            @Override
            public Distance createFromParcel(Parcel source) {
                return new Distance(source);
            }

            @Override
            public Distance[] newArray(int size) {
                return new Distance[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Same shape as Distance, text plus an int value, but kept as its own type, so a Distance
     * cannot be assigned where a Duration is expected.
     */
    public static class Duration implements Parcelable {
        @Expose
        public String text;
        @Expose
        public int value;

        public Duration() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.text);
            dest.writeInt(this.value);
        }

        protected Duration(Parcel in) {
            this.text = in.readString();
            this.value = in.readInt();
        }

        public static final Parcelable.Creator<Duration> CREATOR = new Parcelable.Creator<Duration>() {
            @Override
            public Duration createFromParcel(Parcel source) {
                return new Duration(source);
            }

            @Override
            public Duration[] newArray(int size) {
                return new Duration[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * A point as two doubles; if lat or lng is missing from its JSON object that field stays 0.0,
     * while a missing object leaves the holder's field null.
     */
    public static class LatLong implements Parcelable {
        @Expose
        public double lat;
        @Expose
        public double lng;

        public LatLong() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Two raw doubles with no null marker, lat then lng, read back in the same order.
            dest.writeDouble(this.lat);
            dest.writeDouble(this.lng);
        }

        protected LatLong(Parcel in) {
            this.lat = in.readDouble();
            this.lng = in.readDouble();
        }

        public static final Parcelable.Creator<LatLong> CREATOR = new Parcelable.Creator<LatLong>() {
            @Override
            public LatLong createFromParcel(Parcel source) {
                return new LatLong(source);
            }

            @Override
            public LatLong[] newArray(int size) {
                return new LatLong[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Bounding box given by its northeast and southwest corners, each a LatLong that is null if
     * absent from the JSON.
     */
    public static class Bounds implements Parcelable {
        @Expose
        public LatLong northeast;
        @Expose
        public LatLong southwest;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Northeast is written before southwest, and the constructor reads them in that order.
            dest.writeParcelable(this.northeast, 0);
            dest.writeParcelable(this.southwest, 0);
        }

        public Bounds() {
        }

        protected Bounds(Parcel in) {
            this.northeast = in.readParcelable(LatLong.class.getClassLoader());
            this.southwest = in.readParcelable(LatLong.class.getClassLoader());
        }

        public static final Parcelable.Creator<Bounds> CREATOR = new Parcelable.Creator<Bounds>() {
            @Override
            public Bounds createFromParcel(Parcel source) {
                return new Bounds(source);
            }

            @Override
            public Bounds[] newArray(int size) {
                return new Bounds[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The top level writes routes before status, matching the Parcel constructor below.
        dest.writeTypedList(this.routes);
        dest.writeString(this.status);
    }

    public GMapDirections() {
    }

    protected GMapDirections(Parcel in) {
        // Rebuilds the routes through GMapDirection.CREATOR, which in turn reads legs, steps and
        // their leaf types.
        this.routes = in.createTypedArrayList(GMapDirection.CREATOR);
        this.status = in.readString();
    }

    /**
     * Entry point for unparceling a whole reply; each nested type has its own CREATOR that is used
     * while reading it.
     */
    public static final Parcelable.Creator<GMapDirections> CREATOR = new Parcelable.Creator<GMapDirections>() {
        @Override
        public GMapDirections createFromParcel(Parcel source) {
            return new GMapDirections(source);
        }

        @Override
        public GMapDirections[] newArray(int size) {
            return new GMapDirections[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
