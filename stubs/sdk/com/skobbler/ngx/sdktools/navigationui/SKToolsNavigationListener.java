/* Stand-in for the Skobbler SDK tools' SKToolsNavigationListener: route calculation and navigation events. */
package com.skobbler.ngx.sdktools.navigationui;

import com.skobbler.ngx.navigation.SKNavigationListener;
import com.skobbler.ngx.routing.SKRouteListener;

public interface SKToolsNavigationListener extends SKNavigationListener {

    void onNavigationStarted();

    void onNavigationEnded();

    void onRouteCalculationStarted();

    void onRouteCalculationCompleted();

    void onRouteCalculationFail(SKRouteListener.SKRoutingErrorCode errorCode);

    void onRouteCalculationCanceled();
}
