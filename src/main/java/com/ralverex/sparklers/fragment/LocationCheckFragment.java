package com.ralverex.sparklers.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.communication.network.requests.LocationUpdateRequest;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the screens that need the device position on demand. Location permission is asked for
 * through Dexter when the view is created. Fixes come from the GPS and network providers of the
 * platform LocationManager; every new fix updates the fields, is stored with
 * AccountUtils.setUserLocation and reaches lastLocation(Location).
 */
public abstract class LocationCheckFragment extends PermissionsGrantedFragment {

    /** The latest fix, or null while none is known. */
    protected Location mLastLocation;
    /** Mirror of mLastLocation. */
    protected double latitude, longitude;

    LocationManager locationManager;
    /** The providers a fix may come from, chosen by buildLocationSettingsRequest. */
    private List<String> providers = new ArrayList<>();

    final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setLocation(location);
            lastLocation(location);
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationManager = (LocationManager) Application.context().getSystemService(Context.LOCATION_SERVICE);
        buildLocationSettingsRequest();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createPermissionListener(view);
        if (hasLocationPermission()) {
            // Known at once, so the screen can use it before the first update arrives.
            Location location = bestLastKnownLocation();
            if (location != null)
                setLocation(location);
        } else {
            askPermissions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(locationListener);
    }

    /** Called by PermissionsGrantedFragment once the permissions are granted. */
    @Override
    public void permissionGranted(List<PermissionGrantedResponse> grantedPermissionResponses) {
        checkLocationSettings();
    }

    /** Called for every new fix. */
    protected abstract void lastLocation(Location location);

    /**
     * Refreshes the fields from the best last known fix of the providers and passes it to
     * lastLocation.
     *
     * @return that fix, or null when none is known
     */
    protected Location getLastLocation() {
        Location location = bestLastKnownLocation();
        if (location != null) {
            setLocation(location);
            lastLocation(location);
        }
        return location;
    }

    /** Chooses the providers to take fixes from: GPS and network, where the device has them. */
    protected void buildLocationSettingsRequest() {
        providers = new ArrayList<>(Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER));
        providers.retainAll(locationManager.getAllProviders());
    }

    /**
     * Asks for the permission if it is missing; with no enabled provider, offers the location
     * settings; otherwise (re)starts the updates. May be called from any thread.
     */
    protected void checkLocationSettings() {
        Runnable check = new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                if (!hasLocationPermission()) {
                    askPermissions();
                    return;
                }
                if (mLastLocation == null) {
                    Location location = bestLastKnownLocation();
                    if (location != null)
                        setLocation(location);
                }
                locationManager.removeUpdates(locationListener);
                boolean enabled = false;
                for (String provider : providers) {
                    if (locationManager.isProviderEnabled(provider)) {
                        requestUpdates(provider);
                        enabled = true;
                    }
                }
                if (!enabled)
                    DialogUtils.showGpsSettingDialog(getBaseActivity());
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            check.run();
        else
            new Handler(Looper.getMainLooper()).post(check);
    }

    /** One fix on demand; the update bases override this with continuous updates. */
    void requestUpdates(String provider) {
        locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
    }

    static boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(Application.context(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(Application.context(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void askPermissions() {
        if (allPermissionsListener != null && !Dexter.isRequestOngoing())
            Dexter.checkPermissions(allPermissionsListener, permissions);
    }

    /** The newest last known fix of the enabled providers, or null. */
    private Location bestLastKnownLocation() {
        Location best = null;
        if (!hasLocationPermission())
            return null;
        for (String provider : providers) {
            Location location = locationManager.isProviderEnabled(provider) ? locationManager.getLastKnownLocation(provider) : null;
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }

    private void setLocation(Location location) {
        mLastLocation = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        LocationUpdateRequest request = new LocationUpdateRequest();
        request.latitude = latitude;
        request.longitude = longitude;
        AccountUtils.setUserLocation(request);
    }
}
