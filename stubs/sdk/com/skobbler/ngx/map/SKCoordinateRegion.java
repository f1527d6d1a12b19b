/* Stand-in for the Skobbler SDK's SKCoordinateRegion: a visible map region, only a parameter type here. */
package com.skobbler.ngx.map;

public class SKCoordinateRegion {
}
