/*
 * Turns a latitude and longitude into a readable address on a new background thread, so the
 * blocking Geocoder lookup does not run on the caller's thread. Input comes from the "latitude"
 * and "longitude" doubles of the caller's Bundle, and a missing value reads as 0.0. The same
 * Bundle is filled with the address, any error text, a status code and the coordinates, then
 * posted on the event bus as an OnLocationAddressEvent. Every call starts its own thread, and the
 * result arrives only through that event.
 */
package com.ralverex.sparklers.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.communication.event.OnLocationAddressEvent;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationAddress {
    private static final String TAG = LocationAddress.class.getSimpleName();

    /**
     * Returns at once; the posted event is the only way to get the result.
     */
    public static void getAddressFromLocation(final Context context, final Bundle bundle) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                String errorMessage = null;
                // Status code written to "success_result": 1 when the lookup finished, whether or
                // not an address was found, and 0 when the Geocoder threw.
                int successResult = 0;
                double latitude = bundle.getDouble("latitude", 0.0);
                double longitude = bundle.getDouble("longitude", 0.0);
                try {
                    // Asks for at most one match, so only the first Address is ever used.
                    List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                    // Handle case where no address was found.
                    if (addressList == null || addressList.size() <= 0) {
                        errorMessage = Application.string(R.string.no_address_found);
                        successResult = 1;
                    } else {
                        Address address = addressList.get(0);
                        StringBuilder sb = new StringBuilder();
                        // getMaxAddressLineIndex is inclusive, hence <=. An Address with lines at
                        // indexes 0 and 1 gives index 1 and appends both lines.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            if (address.getAddressLine(i) != null) {
                                sb.append(address.getAddressLine(i)).append(" ");
                            }
                        }

                        if (address.getSubLocality() != null) {
                            sb.append(address.getSubLocality()).append(" ");
                        }

                        if (address.getLocality() != null) {
                            sb.append(address.getLocality()).append(" ");
                        }
                        if (address.getCountryName() != null) {
                            sb.append(address.getCountryName()).append(" ");
                        }

                        // Each part is followed by a space, so the string keeps a trailing space.
                        // For example, lines "12 Main St" plus locality "Town" give "12 Main St
                        // Town ".
                        result = sb.toString();

                        LogUtils.LOGD(TAG, GsonUtils.toJson(address));
                        successResult = 1;
                    }
                } catch (IOException e) {
                    errorMessage = Application.string(R.string.service_not_available);
                    successResult = 0;
                } catch (IllegalArgumentException illegalArgument) {
                    errorMessage = Application.string(R.string.invalid_lat_long_used);
                    successResult = 0;
                } finally {
                    bundle.putString("location_address", result);
                    bundle.putString("error_message", errorMessage);
                    bundle.putInt("success_result", successResult);
                    bundle.putDouble("latitude", latitude);
                    bundle.putDouble("longitude", longitude);
                    BusProvider.getInstance().post(new OnLocationAddressEvent(bundle));
                }
            }
        };
        thread.start();
    }


}
