/* Stand-in for the Skobbler SDK tools' SKToolsNavigationConfiguration: the settings of a route and its navigation, kept as set. */
package com.skobbler.ngx.sdktools.navigationui;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.navigation.SKNavigationSettings;
import com.skobbler.ngx.routing.SKRouteSettings;

/**
 * Only stores the settings: no field but the start and destination coordinates is ever read, so
 * the route type, avoidances, speed warnings, styles and day-night switching change nothing in
 * this stub, whereas the SDK's navigation manager builds its route and navigation settings from
 * them.
 */
public class SKToolsNavigationConfiguration {

    private SKNavigationSettings.SKNavigationType navigationType;
    private SKRouteSettings.SKRouteMode routeType;
    private SKMaps.SKDistanceUnitType distanceUnitType;
    private double speedWarningThresholdInCity;
    private double speedWarningThresholdOutsideCity;
    private boolean automaticDayNight;
    private boolean tollRoadsAvoided;
    private boolean ferriesAvoided;
    private boolean highWaysAvoided;
    private boolean continueFreeDriveAfterNavigationEnd;
    private SKCoordinate startCoordinate;
    private SKCoordinate destinationCoordinate;
    private SKMapViewStyle dayStyle;
    private SKMapViewStyle nightStyle;

    public void setNavigationType(SKNavigationSettings.SKNavigationType navigationType) {
        this.navigationType = navigationType;
    }

    public void setRouteType(SKRouteSettings.SKRouteMode routeType) {
        this.routeType = routeType;
    }

    public void setDistanceUnitType(SKMaps.SKDistanceUnitType distanceUnitType) {
        this.distanceUnitType = distanceUnitType;
    }

    public void setSpeedWarningThresholdInCity(double threshold) {
        speedWarningThresholdInCity = threshold;
    }

    public void setSpeedWarningThresholdOutsideCity(double threshold) {
        speedWarningThresholdOutsideCity = threshold;
    }

    public void setAutomaticDayNight(boolean automaticDayNight) {
        this.automaticDayNight = automaticDayNight;
    }

    public void setTollRoadsAvoided(boolean avoided) {
        tollRoadsAvoided = avoided;
    }

    public void setFerriesAvoided(boolean avoided) {
        ferriesAvoided = avoided;
    }

    public void setHighWaysAvoided(boolean avoided) {
        highWaysAvoided = avoided;
    }

    public void setContinueFreeDriveAfterNavigationEnd(boolean continueFreeDrive) {
        continueFreeDriveAfterNavigationEnd = continueFreeDrive;
    }

    public void setStartCoordinate(SKCoordinate startCoordinate) {
        this.startCoordinate = startCoordinate;
    }

    public SKCoordinate getStartCoordinate() {
        return startCoordinate;
    }

    public void setDestinationCoordinate(SKCoordinate destinationCoordinate) {
        this.destinationCoordinate = destinationCoordinate;
    }

    public SKCoordinate getDestinationCoordinate() {
        return destinationCoordinate;
    }

    public void setDayStyle(SKMapViewStyle dayStyle) {
        this.dayStyle = dayStyle;
    }

    public void setNightStyle(SKMapViewStyle nightStyle) {
        this.nightStyle = nightStyle;
    }
}
