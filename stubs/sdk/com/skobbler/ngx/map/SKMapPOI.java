/* Stand-in for the Skobbler SDK's SKMapPOI: a map point of interest, only a parameter type here. */
package com.skobbler.ngx.map;

public class SKMapPOI {
}
