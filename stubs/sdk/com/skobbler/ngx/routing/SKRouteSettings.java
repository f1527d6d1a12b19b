/* Stand-in for the Skobbler SDK's SKRouteSettings: here only its route modes. */
package com.skobbler.ngx.routing;

public class SKRouteSettings {

    public enum SKRouteMode {
        CAR_SHORTEST, CAR_FASTEST, EFFICIENT, BICYCLE_FASTEST, BICYCLE_SHORTEST, BICYCLE_QUIETEST
    }
}
