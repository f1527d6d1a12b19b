/*
 * Collects marker groups and a map type, then builds a Static Maps request URL with a fixed
 * 600x300 size and BuildConfig.GOOGLE_SERVER_KEY. The chained methods change this same instance
 * and return it, so toURL reflects every call made before it. Marker groups appear in the URL in
 * the order they were added. Marker.Style holds a colour and an optional label, and toBuilder
 * derives a labelled variant without touching the shared RED and BLUE constants.
 */
package com.ralverex.sparklers.map;

import com.ralverex.sparklers.BuildConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds a Google Static Maps image URL. No centre or zoom is set: the map fits its markers.
 */
public class StaticMap {

    public enum Type {ROADMAP, SATELLITE, HYBRID, TERRAIN}

    private static final String BASE_URL = "https://maps.googleapis.com/maps/api/staticmap";
    private static final String SIZE = "600x300";

    /**
     * Each entry comes from one marker() call and becomes its own markers= parameter.
     */
    private final List<Marker> markers = new ArrayList<>();
    private Type type = Type.ROADMAP;

    public StaticMap() {
    }

    /**
     * Adds one markers group: all points share the style.
     */
    public StaticMap marker(Marker.Style style, GeoPoint... points) {
        markers.add(new Marker(style, points));
        return this;
    }

    /**
     * Changes the type in place.
     */
    public StaticMap type(Type type) {
        this.type = type;
        return this;
    }

    /**
     * The URL for the current state, e.g.
     * ...?size=600x300&maptype=roadmap&markers=color:red%7Clabel:S%7C24.7,46.6&key=...
     */
    public String toURL() {
        StringBuilder url = new StringBuilder(BASE_URL)
                .append("?size=").append(SIZE)
                .append("&maptype=").append(type.name().toLowerCase(Locale.US));
        for (Marker marker : markers) {
            url.append("&markers=color:").append(marker.style.color);
            // A label of 0 means none, so RED and BLUE produce only the colour part.
            if (marker.style.label != 0) {
                // %7C is the URL-encoded | that separates the style and location parts inside one
                // markers value.
                url.append("%7Clabel:").append(marker.style.label);
            }
            for (GeoPoint point : marker.points) {
                // Locale.US keeps a dot as the decimal separator, and six decimals are always
                // printed, so 24.7, 46.6 becomes 24.700000,46.600000.
                url.append("%7C").append(String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude));
            }
        }
        return url.append("&key=").append(BuildConfig.GOOGLE_SERVER_KEY).toString();
    }

    public static class GeoPoint {
        public final double latitude;
        public final double longitude;

        public GeoPoint(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public static class Marker {
        public final Style style;
        public final GeoPoint[] points;

        public Marker(Style style, GeoPoint... points) {
            this.style = style;
            this.points = points;
        }

        /**
         * Marker colour and an optional one-character label (0 = none).
         */
        public static class Style {
            public static final Style RED = new Style("red", (char) 0);
            public static final Style BLUE = new Style("blue", (char) 0);

            public final String color;
            public final char label;

            public Style(String color, char label) {
                this.color = color;
                this.label = label;
            }

            /**
             * The builder starts from this style's values, and build() returns a new Style, so RED
             * or BLUE stays unchanged.
             */
            public Builder toBuilder() {
                return new Builder(color, label);
            }

            public static class Builder {
                private String color;
                private char label;

                Builder(String color, char label) {
                    this.color = color;
                    this.label = label;
                }

                public Builder label(char label) {
                    this.label = label;
                    return this;
                }

                public Style build() {
                    return new Style(color, label);
                }
            }
        }
    }
}
