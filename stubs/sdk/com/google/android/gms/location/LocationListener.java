/* Stand-in for the Google Play services location API's LocationListener: told of new positions. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
