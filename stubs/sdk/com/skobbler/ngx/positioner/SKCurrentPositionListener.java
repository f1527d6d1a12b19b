/* Stand-in for the Skobbler SDK's SKCurrentPositionListener: told of each new position. */
package com.skobbler.ngx.positioner;

public interface SKCurrentPositionListener {

    void onCurrentPositionUpdate(SKPosition currentPosition);
}
