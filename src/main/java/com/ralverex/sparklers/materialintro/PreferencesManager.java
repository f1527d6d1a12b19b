package com.ralverex.sparklers.materialintro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per usage id, whether an intro overlay has already been shown.
 */
public class PreferencesManager {

    private static final String PREFERENCES_NAME = "material_intro_preferences";

    private final SharedPreferences preferences;

    public PreferencesManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean isDisplayed(String id) {
        return preferences.getBoolean(id, false);
    }

    public void setDisplayed(String id) {
        preferences.edit().putBoolean(id, true).apply();
    }

    /**
     * Lets the intro with this id show again.
     */
    public void reset(String id) {
        preferences.edit().remove(id).apply();
    }
}
