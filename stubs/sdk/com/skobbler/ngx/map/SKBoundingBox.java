/* Stand-in for the Skobbler SDK's SKBoundingBox: a map area, only a parameter type here. */
package com.skobbler.ngx.map;

public class SKBoundingBox {
}
