/*
 * A started, unbound service that requests location updates when it is created and removes them
 * when it is destroyed. A single listener is registered with the GPS and network providers on the
 * main looper. Each fix is discarded if no user is stored; otherwise it is saved locally and then
 * posted to the server. The static isMyServiceRunning helper lets callers check for a running
 * instance before starting another.
 */
package com.ralverex.sparklers;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.ralverex.sparklers.communication.Api;
import com.ralverex.sparklers.communication.network.requests.LocationUpdateRequest;
import com.ralverex.sparklers.communication.network.response.BaseResponse;
import com.ralverex.sparklers.utils.AccountUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends the cleanser's position to the server while it runs: each fix of the GPS and network
 * providers, while a user is signed in, goes to Api.updateCleanserLocation with the user's id and
 * is stored with AccountUtils.setUserLocation. Without location permission it stops itself.
 */
public class LocationTrackingService extends Service {

    /**
     * Null when onCreate stopped early for lack of permission.
     */
    private LocationManager locationManager;

    /**
     * Shared by both providers, so their fixes interleave and each one is sent.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Fixes arriving after sign-out are discarded.
            if (AccountUtils.getUser() == null)
                return;
            LocationUpdateRequest request = new LocationUpdateRequest();
            request.latitude = location.getLatitude();
            request.longitude = location.getLongitude();
            request.userId = AccountUtils.getUserId();
            // Stored before the request is made, so the last fix is kept even if the upload fails.
            AccountUtils.setUserLocation(request);
            Api.SERVICE.updateCleanserLocation(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                    // The next fix is sent anyway.
                }
            });
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * @return whether a service of the given class is running in this app
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list. Services are matched by fully qualified class
        // name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service stops only when both fine and coarse location are denied; either grant is
        // enough.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            // stopSelf does not end onCreate by itself, so the return keeps updates from being
            // requested.
            return;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getAllProviders()) {
            // Other providers, such as passive, are skipped. A minimum time and distance of 0
            // deliver every fix the provider produces, and the main looper makes callbacks run on
            // the main thread.
            if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider))
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards the case where onCreate returned before the manager was fetched.
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }
}
