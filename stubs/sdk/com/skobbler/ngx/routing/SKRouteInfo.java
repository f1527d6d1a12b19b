/* Stand-in for the Skobbler SDK's SKRouteInfo: a calculated route's id, length and time. */
package com.skobbler.ngx.routing;

public class SKRouteInfo {

    private final int routeId;
    /** In metres. */
    private final int distance;
    /** In seconds. */
    private final int estimatedTime;

    public SKRouteInfo(int routeId, int distance, int estimatedTime) {
        this.routeId = routeId;
        this.distance = distance;
        this.estimatedTime = estimatedTime;
    }

    public int getRouteID() {
        return routeId;
    }

    public int getDistance() {
        return distance;
    }

    public int getEstimatedTime() {
        return estimatedTime;
    }
}
