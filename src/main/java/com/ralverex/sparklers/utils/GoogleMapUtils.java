/*
 * Wraps Google Maps Android API calls for the map screens: adding and moving markers, placing the
 * camera at a fixed zoom, drawing the arrival circle, building two-point bounds, decoding route
 * polylines and switching the map type. It also hands driving directions to an external app
 * through a maps URL, preferring the Google Maps app when its package is installed, and reports
 * which location providers the device has. Every method is static and stateless. The map, marker
 * and activity objects belong to the caller.
 */
package com.ralverex.sparklers.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.support.annotation.DrawableRes;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;

public class GoogleMapUtils {

    /**
     * Zoom level used by every moveCamera call; 15 is roughly street level.
     */
    private static final float ZOOM = 15f;
    /**
     * Arrival radius in metres around the order location.
     */
    private static final double ARRIVAL_RADIUS = 50;
    /**
     * Package looked up on the device to route the directions intent straight to the Maps app.
     */
    private static final String MAPS_PACKAGE = "com.google.android.apps.maps";

    /**
     * icon must be a drawable resource id. The returned Marker is the handle that
     * updateMarkerPosition takes.
     */
    public static Marker addMarker(GoogleMap googleMap, LatLng latLng, @DrawableRes int icon) {
        return googleMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(icon)));
    }

    public static void moveCamera(GoogleMap googleMap, LatLng latLng) {
        // Jumps without animation and resets the zoom to ZOOM on each call, dropping any zoom the
        // user set.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
    }

    public static void updateMarkerPosition(Marker marker, LatLng latLng) {
        // Moves the existing marker in place instead of adding a new one.
        marker.setPosition(latLng);
    }

    /**
     * type is one of GoogleMap.MAP_TYPE_*; a map not ready yet (null) is left alone.
     */
    public static void setMapType(GoogleMap googleMap, int type) {
        if (googleMap != null) {
            googleMap.setMapType(type);
        }
    }

    /**
     * Decodes an encoded polyline (Directions overview_polyline.points).
     */
    public static ArrayList<LatLng> decodePoly(String encoded) {
        // PolyUtil returns a List; it is copied into an ArrayList because that is the declared
        // return type.
        return new ArrayList<>(PolyUtil.decode(encoded));
    }

    public static LatLngBounds createLatLngBoundsObject(LatLng first, LatLng second) {
        // Gives the smallest box holding both points; the same point twice gives a box of zero
        // size.
        return new LatLngBounds.Builder().include(first).include(second).build();
    }

    /**
     * Draws the arrival circle around center; its radius is what the arrival check compares with.
     */
    public static Circle drawCircleOnGoogleMap(GoogleMap googleMap, LatLng center) {
        // Stroke and fill share one blue; the fill alpha of 64 of 255 makes it about 25% opaque,
        // so the map shows through.
        return googleMap.addCircle(new CircleOptions().center(center).radius(ARRIVAL_RADIUS)
                .strokeColor(Color.rgb(41, 128, 255)).fillColor(Color.argb(64, 41, 128, 255))
                .strokeWidth(3f));
    }

    /**
     * Opens driving directions from -> to, in the Google Maps app when it is installed.
     */
    public static void lunchGoogleMapApplication(Activity activity, LatLng from, LatLng to) {
        // Each end becomes "lat,lng" text, e.g. 40.5 and -73.9 give "40.5,-73.9".
        lunchGoogleMapApplication(activity, from.latitude + "," + from.longitude, to.latitude + "," + to.longitude);
    }

    /**
     * Same with address or "deg°min'sec''" text for both ends.
     */
    public static void lunchGoogleMapApplication(Activity activity, String from, String to) {
        // The comma is left unescaped so coordinate pairs stay readable, while spaces and other
        // characters are escaped, e.g. "12 Main St" becomes "12%20Main%20St".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="
                + Uri.encode(from, ",") + "&daddr=" + Uri.encode(to, ",")));
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so
            // setPackage runs only when Maps is installed.
            activity.getPackageManager().getPackageInfo(MAPS_PACKAGE, 0);
            intent.setPackage(MAPS_PACKAGE);
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed: any app that views the URL.
        }
        activity.startActivity(intent);
    }

    public static boolean hasGpsModule(Context context) {
        // getAllProviders lists providers the device has whether or not the user has enabled them,
        // so this checks hardware, not settings.
        return getLocationManager(context).getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    public static boolean hasNetworkModule(Context context) {
        return getLocationManager(context).getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
    }

    private static LocationManager getLocationManager(Context context) {
        // Fetched again on each call; nothing is cached.
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
