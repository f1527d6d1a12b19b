/* Stand-in for the Skobbler SDK's SKMapCustomPOI: a custom point of interest, only a parameter type here. */
package com.skobbler.ngx.map;

public class SKMapCustomPOI {
}
