/*
 * Stand-in for the Skobbler SDK tools' SKToolsLogicManager: the route screen's buttons, which act
 * on the current SKToolsNavigationManager.
 */
package com.skobbler.ngx.sdktools.navigationui;

import android.view.View;

public class SKToolsLogicManager {

    private static final SKToolsLogicManager INSTANCE = new SKToolsLogicManager();

    public static SKToolsLogicManager getInstance() {
        return INSTANCE;
    }

    /** The button that starts navigation on the calculated route, or null when there is no route. */
    public View getNavigationButton() {
        SKToolsNavigationManager manager = SKToolsNavigationManager.current;
        return manager == null ? null : manager.navigationButton;
    }

    /** A click on the navigation button starts navigation. */
    public void handleItemsClick(View view) {
        SKToolsNavigationManager manager = SKToolsNavigationManager.current;
        if (manager != null && view != null && view == manager.navigationButton) {
            manager.startNavigation();
        }
    }
}
