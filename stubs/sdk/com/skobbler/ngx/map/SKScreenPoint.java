/* Stand-in for the Skobbler SDK's SKScreenPoint: a point on the screen, only a parameter type here. */
package com.skobbler.ngx.map;

public class SKScreenPoint {
}
