/*
 * Stand-in for the Skobbler SDK's SKCurrentPositionProvider: reports the platform LocationManager's
 * fixes as SKPositions.
 */
package com.skobbler.ngx.positioner;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class SKCurrentPositionProvider {

    private final LocationManager locationManager;
    private SKCurrentPositionListener currentPositionListener;
    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentPositionListener.onCurrentPositionUpdate(new SKPosition(location));
        }
    };

    public SKCurrentPositionProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setCurrentPositionListener(SKCurrentPositionListener listener) {
        currentPositionListener = listener;
    }

    /** Listens, on the main looper, to each provider whose flag is set. */
    public void requestLocationUpdates(boolean gps, boolean network, boolean passive) {
        if (gps) {
            requestUpdates(LocationManager.GPS_PROVIDER);
        }
        if (network) {
            requestUpdates(LocationManager.NETWORK_PROVIDER);
        }
        if (passive) {
            requestUpdates(LocationManager.PASSIVE_PROVIDER);
        }
    }

    private void requestUpdates(String provider) {
        locationManager.requestLocationUpdates(provider, 0, 0, platformListener, Looper.getMainLooper());
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(platformListener);
    }
}
