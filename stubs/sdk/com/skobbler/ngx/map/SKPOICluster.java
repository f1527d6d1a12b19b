/* Stand-in for the Skobbler SDK's SKPOICluster: a cluster of points of interest, only a parameter type here. */
package com.skobbler.ngx.map;

public class SKPOICluster {
}
