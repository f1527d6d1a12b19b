/* Stand-in for the Skobbler SDK's SKCircle: a circle drawn on the map, kept as set. */
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

public class SKCircle {

    private float maskedObjectScale;
    private float[] color;
    private float[] outlineColor;
    private int outlineSize;
    private SKCoordinate circleCenter;
    /** In metres. */
    private int radius;
    private int numberOfPoints;
    private int identifier;

    public void setMaskedObjectScale(float maskedObjectScale) {
        this.maskedObjectScale = maskedObjectScale;
    }

    public void setColor(float[] color) {
        this.color = color;
    }

    public void setOutlineColor(float[] outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setOutlineSize(int outlineSize) {
        this.outlineSize = outlineSize;
    }

    public void setCircleCenter(SKCoordinate circleCenter) {
        this.circleCenter = circleCenter;
    }

    public SKCoordinate getCircleCenter() {
        return circleCenter;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getRadius() {
        return radius;
    }

    public void setNumberOfPoints(int numberOfPoints) {
        this.numberOfPoints = numberOfPoints;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }
}
