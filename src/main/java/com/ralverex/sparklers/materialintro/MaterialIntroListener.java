package com.ralverex.sparklers.materialintro;

/**
 * Told when the user dismisses an intro overlay.
 */
public interface MaterialIntroListener {
    void onUserClicked(String materialIntroViewId);
}
