/*
 * Stand-in for the Skobbler SDK's SKMapViewHolder: the view a layout declares for the map. It
 * reports its surface as created once it is attached to a window.
 */
package com.skobbler.ngx.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SKMapViewHolder extends View {

    private final SKMapSurfaceView mapSurfaceView = new SKMapSurfaceView();
    private SKMapSurfaceListener mapSurfaceListener;
    private boolean surfaceReported;

    public SKMapViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reports onSurfaceCreated at once if the view is already attached, else after attaching. */
    public void setMapSurfaceListener(SKMapSurfaceListener listener) {
        mapSurfaceListener = listener;
        if (isAttachedToWindow()) {
            reportSurfaceCreated();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                reportSurfaceCreated();
            }
        });
    }

    private void reportSurfaceCreated() {
        if (mapSurfaceListener != null && !surfaceReported) {
            surfaceReported = true;
            mapSurfaceListener.onSurfaceCreated(this);
        }
    }

    public SKMapSurfaceView getMapSurfaceView() {
        return mapSurfaceView;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
