/*
 * Extends the Google Maps support fragment so subclasses can use the map through the protected
 * googleMap field. onViewCreated requests the map asynchronously, and onMapReady stores it,
 * enabling the my-location layer when permission is held. Location updates passed to
 * onLocationChanged are ignored.
 */
package com.ralverex.sparklers.fragment;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.ralverex.sparklers.utils.LogUtils;

public class SupportMapFragment extends com.google.android.gms.maps.SupportMapFragment implements OnMapReadyCallback, LocationListener {

    /**
     * Stays null until onMapReady runs, so subclasses must not use it earlier.
     */
    protected GoogleMap googleMap;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Enabling my location needs location permission, or Google Maps throws a
        // SecurityException; without it the layer stays off.
        if (LocationCheckFragment.hasLocationPermission())
            googleMap.setMyLocationEnabled(true);
        this.googleMap = googleMap;
        LogUtils.LOGD(">>Map>>", "onReadyMap");
    }

    @Override
    public void onLocationChanged(Location location) {

    }
}
