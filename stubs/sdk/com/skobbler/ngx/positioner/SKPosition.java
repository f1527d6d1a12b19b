/* Stand-in for the Skobbler SDK's SKPosition: a position fix, made from a platform Location. */
package com.skobbler.ngx.positioner;

import android.location.Location;

import com.skobbler.ngx.SKCoordinate;

public class SKPosition {

    private final SKCoordinate coordinate;
    /** In metres. */
    private final double horizontalAccuracy;

    public SKPosition(Location location) {
        coordinate = new SKCoordinate(location.getLatitude(), location.getLongitude());
        horizontalAccuracy = location.getAccuracy();
    }

    public SKCoordinate getCoordinate() {
        return coordinate;
    }

    public double getHorizontalAccuracy() {
        return horizontalAccuracy;
    }
}
