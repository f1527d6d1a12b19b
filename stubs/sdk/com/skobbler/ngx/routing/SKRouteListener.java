/* Stand-in for the Skobbler SDK's SKRouteListener: route calculation results, and its error codes. */
package com.skobbler.ngx.routing;

public interface SKRouteListener {

    enum SKRoutingErrorCode {
        INTERNAL_ERROR, SAME_START_AND_DESTINATION, INVALID_DESTINATION, INVALID_START
    }

    void onRouteCalculationCompleted(SKRouteInfo routeInfo);

    void onRouteCalculationFailed(SKRoutingErrorCode errorCode);

    void onAllRoutesCompleted();

    void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer answer);

    void onOnlineRouteComputationHanging(int status);
}
