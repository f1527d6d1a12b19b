/* Stand-in for Fabric: starting kits only records them to the log. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";
    private static final Fabric INSTANCE = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "kit started: " + kit.getClass().getSimpleName());
        }
        return INSTANCE;
    }
}
