/* Stand-in for the Skobbler SDK's SKRouteManager: the current route and the ids of cached routes. */
package com.skobbler.ngx.routing;

import java.util.HashSet;
import java.util.Set;

public class SKRouteManager {

    private static final SKRouteManager INSTANCE = new SKRouteManager();

    private final Set<Integer> cachedRouteIds = new HashSet<Integer>();
    private int currentRouteId;

    public static SKRouteManager getInstance() {
        return INSTANCE;
    }

    public void setCurrentRouteByUniqueId(int routeId) {
        currentRouteId = routeId;
    }

    /** Fits the current route into the view; the stand-in draws no map. */
    public void zoomToRoute(float zoomX, float zoomY, int topOffset, int bottomOffset,
                            int leftOffset, int rightOffset, int duration) {
    }

    public void saveRouteToCache(int routeId) {
        cachedRouteIds.add(routeId);
    }

    /** Makes a cached route the current one. */
    public void loadRouteFromCache(int routeId) {
        if (cachedRouteIds.contains(routeId)) {
            currentRouteId = routeId;
        }
    }

    public void clearAllRoutesFromCache() {
        cachedRouteIds.clear();
    }
}
