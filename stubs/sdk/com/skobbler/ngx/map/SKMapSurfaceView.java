/*
 * Stand-in for the Skobbler SDK's SKMapSurfaceView: the map inside an SKMapViewHolder; keeps its
 * settings, annotations, circles and centre, and draws nothing.
 */
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;

import java.util.ArrayList;
import java.util.List;

public class SKMapSurfaceView {

    public enum SKOrientationIndicatorType {
        DEFAULT
    }

    private final SKMapSettings mapSettings = new SKMapSettings();
    private final List<SKAnnotation> annotations = new ArrayList<SKAnnotation>();
    private final List<SKCircle> circles = new ArrayList<SKCircle>();
    private SKCoordinate center;
    private float zoom;

    /** Centres on the position last reported to SKPositionerManager; the stand-in does not animate. */
    public void centerOnCurrentPosition(float zoom, boolean animate, int duration) {
        SKPosition position = SKPositionerManager.getInstance().getCurrentGPSPosition();
        if (position != null) {
            center = position.getCoordinate();
        }
        this.zoom = zoom;
    }

    public SKMapSettings getMapSettings() {
        return mapSettings;
    }

    public void addAnnotation(SKAnnotation annotation, SKAnimationSettings animation) {
        annotations.add(annotation);
    }

    public void addCircle(SKCircle circle) {
        circles.add(circle);
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
