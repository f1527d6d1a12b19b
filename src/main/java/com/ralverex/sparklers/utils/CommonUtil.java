package com.ralverex.sparklers.utils;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;

public class CommonUtil {

    /**
     * Parses a number sent as text; null, blank or unparsable text gives 0.
     */
    public static double getDoubleValue(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Like getDoubleValue, with decimals truncated: "4.8" gives 4.
     */
    public static int getIntValue(String value) {
        return (int) getDoubleValue(value);
    }

    /**
     * Tints the toolbar's title, subtitle, navigation icon and overflow icon with color.
     */
    public static void colorizeToolbar(Toolbar toolbar, int color, Activity activity) {
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            navigationIcon.mutate().setColorFilter(filter);
        }
        Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            overflowIcon.mutate().setColorFilter(filter);
        }
    }
}
