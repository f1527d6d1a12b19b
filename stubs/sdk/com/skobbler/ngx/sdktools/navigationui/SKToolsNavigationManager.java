/*
 * Stand-in for the Skobbler SDK tools' SKToolsNavigationManager: calculates a straight-line route
 * from the start to the destination and navigates it by the platform's position fixes, reporting
 * each step to its listener. It shows no screens.
 */
package com.skobbler.ngx.sdktools.navigationui;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.positioner.SKCurrentPositionListener;
import com.skobbler.ngx.positioner.SKCurrentPositionProvider;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteListener;

public class SKToolsNavigationManager {

    /** Start and destination closer than this, in metres, are the same place. */
    private static final float SAME_PLACE_METRES = 5;
    /** A fix closer than this to the destination, in metres, reaches it. */
    private static final float REACHED_METRES = 50;
    /** Speed assumed for the route's time, in metres per second (50 km/h). */
    private static final float ASSUMED_SPEED = 50 / 3.6f;

    /** The manager made last; SKToolsLogicManager's buttons act on it. */
    static SKToolsNavigationManager current;
    private static int nextRouteId;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SKToolsNavigationListener navigationListener;
    private SKRouteInfo routeInfo;
    private SKCoordinate destination;
    private SKCurrentPositionProvider navigationPositions;
    private boolean navigating;
    private boolean destinationReached;
    private boolean searchingForGPSPanelShown;
    /** Made when a route is calculated, dropped when the route screen goes. */
    View navigationButton;

    /** rootId names the layout the SDK's screens would go into; the stand-in shows none. */
    public SKToolsNavigationManager(Activity activity, int rootId) {
        this.activity = activity;
        current = this;
    }

    public void setNavigationListener(SKToolsNavigationListener listener) {
        navigationListener = listener;
    }

    /**
     * Posts onRouteCalculationStarted, then the route: onRouteCalculationCompleted, or
     * onRouteCalculationFail(SAME_START_AND_DESTINATION) when the two points coincide.
     */
    public void launchRouteCalculation(final SKToolsNavigationConfiguration configuration, SKMapViewHolder mapHolder) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                navigationListener.onRouteCalculationStarted();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                calculateRoute(configuration.getStartCoordinate(), configuration.getDestinationCoordinate());
            }
        });
    }

    private void calculateRoute(SKCoordinate start, SKCoordinate destination) {
        float distance = distance(start, destination);
        if (distance < SAME_PLACE_METRES) {
            navigationListener.onRouteCalculationFail(SKRouteListener.SKRoutingErrorCode.SAME_START_AND_DESTINATION);
            return;
        }
        this.destination = destination;
        routeInfo = new SKRouteInfo(++nextRouteId, Math.round(distance), Math.round(distance / ASSUMED_SPEED));
        navigationButton = new View(activity);
        navigationListener.onRouteCalculationCompleted();
    }

    private static float distance(SKCoordinate from, SKCoordinate to) {
        float[] result = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), result);
        return result[0];
    }

    /** Follows every platform fix (passive provider) until one reaches the destination. */
    void startNavigation() {
        navigating = true;
        destinationReached = false;
        navigationPositions = new SKCurrentPositionProvider(activity);
        navigationPositions.setCurrentPositionListener(new SKCurrentPositionListener() {
            @Override
            public void onCurrentPositionUpdate(SKPosition position) {
                if (!destinationReached && distance(position.getCoordinate(), destination) < REACHED_METRES) {
                    destinationReached = true;
                    navigationListener.onDestinationReached();
                }
            }
        });
        navigationPositions.requestLocationUpdates(false, false, true);
        navigationListener.onNavigationStarted();
    }

    /** Ends a running navigation with onNavigationEnded; the flag is not used by the stand-in. */
    public void stopNavigation(boolean showRouteScreen) {
        navigationButton = null;
        if (navigating) {
            navigating = false;
            navigationPositions.stopLocationUpdates();
            navigationListener.onNavigationEnded();
        }
    }

    public void removeRouteCalculationScreen() {
        navigationButton = null;
    }

    public void showSearchingForGPSPanel() {
        searchingForGPSPanelShown = true;
    }

    public void hideSearchingForGPSPanel() {
        searchingForGPSPanelShown = false;
    }

    /** The calculated route, or null (stand-in only). */
    public SKRouteInfo getRouteInfo() {
        return routeInfo;
    }

    /** Whether a navigation runs (stand-in only). */
    public boolean isNavigating() {
        return navigating;
    }

    /** Whether the searching-for-GPS panel is up (stand-in only). */
    public boolean isSearchingForGPSPanelShown() {
        return searchingForGPSPanelShown;
    }
}
