/* Stand-in for the Skobbler SDK's SKMapSettings: the map view's display and gesture settings, kept as set. */
package com.skobbler.ngx.map;

public class SKMapSettings {

    public enum SKHeadingMode {
        NONE
    }

    /**
     * Only MODE_3D is defined in this stub; the SDK also has MODE_2D.
     */
    public enum SKMapDisplayMode {
        MODE_3D
    }

    private SKMapSurfaceView.SKOrientationIndicatorType orientationIndicatorType;
    private SKHeadingMode headingMode;
    private SKMapDisplayMode mapDisplayMode;
    private boolean mapRotationEnabled;
    private boolean mapZoomingEnabled;
    private boolean mapPanningEnabled;
    private boolean zoomWithAnchorEnabled;
    private boolean inertiaRotatingEnabled;
    private boolean inertiaZoomingEnabled;
    private boolean inertiaPanningEnabled;
    private boolean currentPositionShown;
    private boolean importantPoisShown;
    private boolean streetNamePopupsShown;
    private boolean compassShown;

    /**
     * Each setter in this stub only stores its value, with no getter to read it back; the SDK's
     * settings change the live map view.
     */
    public void setOrientationIndicatorType(SKMapSurfaceView.SKOrientationIndicatorType type) {
        orientationIndicatorType = type;
    }

    public void setHeadingMode(SKHeadingMode headingMode) {
        this.headingMode = headingMode;
    }

    public void setMapDisplayMode(SKMapDisplayMode mapDisplayMode) {
        this.mapDisplayMode = mapDisplayMode;
    }

    public void setMapRotationEnabled(boolean enabled) {
        mapRotationEnabled = enabled;
    }

    public void setMapZoomingEnabled(boolean enabled) {
        mapZoomingEnabled = enabled;
    }

    public void setMapPanningEnabled(boolean enabled) {
        mapPanningEnabled = enabled;
    }

    public void setZoomWithAnchorEnabled(boolean enabled) {
        zoomWithAnchorEnabled = enabled;
    }

    public void setInertiaRotatingEnabled(boolean enabled) {
        inertiaRotatingEnabled = enabled;
    }

    public void setInertiaZoomingEnabled(boolean enabled) {
        inertiaZoomingEnabled = enabled;
    }

    public void setInertiaPanningEnabled(boolean enabled) {
        inertiaPanningEnabled = enabled;
    }

    public void setCurrentPositionShown(boolean shown) {
        currentPositionShown = shown;
    }

    public void setImportantPoisShown(boolean shown) {
        importantPoisShown = shown;
    }

    public void setStreetNamePopupsShown(boolean shown) {
        streetNamePopupsShown = shown;
    }

    public void setCompassShown(boolean shown) {
        compassShown = shown;
    }
}
