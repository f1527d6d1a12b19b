/* Stand-in for the Skobbler SDK's SKRealReachListener: told when a reach area is computed. */
package com.skobbler.ngx.map.realreach;

import com.skobbler.ngx.map.SKBoundingBox;

public interface SKRealReachListener {

    void onRealReachCalculationCompleted(SKBoundingBox boundingBox);
}
