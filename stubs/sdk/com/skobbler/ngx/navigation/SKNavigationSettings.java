/* Stand-in for the Skobbler SDK's SKNavigationSettings: here only its navigation types. */
package com.skobbler.ngx.navigation;

public class SKNavigationSettings {

    public enum SKNavigationType {
        REAL, SIMULATION
    }
}
