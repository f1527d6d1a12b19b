package com.ralverex.sparklers.fragment;

import android.location.Location;
import android.os.Looper;

/**
 * Base of the screens that follow the device position: while the screen is resumed, every fix
 * of the enabled providers reaches lastLocation(Location) and is stored with
 * AccountUtils.setUserLocation.
 */
public abstract class LocationUpdateFragment extends LocationCheckFragment {

    @Override
    public void onResume() {
        super.onResume();
        if (hasLocationPermission())
            checkLocationSettings();
    }

    /** The current fix, or null while none is known. */
    protected Location getLocation() {
        return mLastLocation;
    }

    @Override
    void requestUpdates(String provider) {
        locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
    }
}
