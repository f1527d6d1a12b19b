/* Stand-in for the Skobbler SDK's SKNavigationState: the state of a navigation, only a parameter type here. */
package com.skobbler.ngx.navigation;

public class SKNavigationState {

    /** Kind of street; no value is used by the app. */
    public enum SKStreetType {
    }
}
