/* Stand-in for the Skobbler SDK's SKMaps: the process-wide map engine and its settings. */
package com.skobbler.ngx;

public class SKMaps {

    public enum SKDistanceUnitType {
        DISTANCE_UNIT_KILOMETER_METERS
    }

    private static SKMaps instance;

    private final SKMapsInitSettings mapInitSettings = new SKMapsInitSettings();

    public static SKMaps getInstance() {
        if (instance == null) {
            instance = new SKMaps();
        }
        return instance;
    }

    public SKMapsInitSettings getMapInitSettings() {
        return mapInitSettings;
    }

    /** Drops the engine; the next getInstance makes a new one. */
    public void destroySKMaps() {
        instance = null;
    }
}
