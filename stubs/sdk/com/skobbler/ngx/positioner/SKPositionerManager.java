/* Stand-in for the Skobbler SDK's SKPositionerManager: keeps the last position reported to the map. */
package com.skobbler.ngx.positioner;

public class SKPositionerManager {

    private static final SKPositionerManager INSTANCE = new SKPositionerManager();

    private SKPosition currentGPSPosition;

    public static SKPositionerManager getInstance() {
        return INSTANCE;
    }

    public void reportNewGPSPosition(SKPosition position) {
        currentGPSPosition = position;
    }

    public SKPosition getCurrentGPSPosition() {
        return currentGPSPosition;
    }
}
