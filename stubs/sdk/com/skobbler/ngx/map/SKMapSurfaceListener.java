/* Stand-in for the Skobbler SDK's SKMapSurfaceListener: map surface and gesture events. */
package com.skobbler.ngx.map;

import android.graphics.Bitmap;

public interface SKMapSurfaceListener {

    void onSurfaceCreated(SKMapViewHolder mapHolder);

    void onMapRegionChanged(SKCoordinateRegion region);

    void onDoubleTap(SKScreenPoint point);

    void onSingleTap(SKScreenPoint point);

    void onRotateMap();

    void onLongPress(SKScreenPoint point);

    void onInternetConnectionNeeded();

    void onMapActionDown(SKScreenPoint point);

    void onMapActionUp(SKScreenPoint point);

    void onPOIClusterSelected(SKPOICluster cluster);

    void onMapPOISelected(SKMapPOI poi);

    void onAnnotationSelected(SKAnnotation annotation);

    void onCustomPOISelected(SKMapCustomPOI poi);

    void onCompassSelected();

    void onCurrentPositionSelected();

    void onObjectSelected(int id);

    void onInternationalisationCalled(int result);

    void onBoundingBoxImageRendered(int id);

    void onGLInitializationError(String message);

    void onScreenshotReady(Bitmap bitmap);

    void onMapRegionChangeStarted(SKCoordinateRegion region);

    void onMapRegionChangeEnded(SKCoordinateRegion region);

    void onActionPan();

    void onActionZoom();
}
