/* Stand-in for the Skobbler SDK's SKAnnotation: a pin on the map, kept as set. */
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

public class SKAnnotation {

    private final int uniqueId;
    private int annotationType;
    private SKCoordinate location;

    public SKAnnotation(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setAnnotationType(int annotationType) {
        this.annotationType = annotationType;
    }

    public void setLocation(SKCoordinate location) {
        this.location = location;
    }
}
