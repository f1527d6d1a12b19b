/*
 * Keeps static references to the application instance and its context so that static helpers can
 * show toasts and read strings, arrays, drawables, colors and dimensions without a Context
 * argument. The constructor stores the instance first. onCreate then starts the Crashlytics and
 * Answers kits, stores the context, tags crash reports with the signed-in user and initializes
 * Dexter. Every helper goes through context(), so the helpers work only after onCreate has run.
 * Two map path strings are also held here and are set and read through plain accessors.
 */
package com.ralverex.sparklers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.ralverex.sparklers.communication.network.response.User;
import com.karumi.dexter.Dexter;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.StringUtils;

import io.fabric.sdk.android.Fabric;

public class Application extends android.app.Application {
    private static final String TAG = "Application";
    
    /**
     * Both paths stay null until their setters are called.
     */
    private String mapResourcesDirPath;
    private String mapCreatorFilePath;

    /**
     * Set in the constructor, so get() works earlier than context(), which stays null until
     * onCreate runs.
     */
    private static Application sApplication;
    private static Context sContext;

    public Application() {
        sApplication = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new Answers());
        sContext = getApplicationContext();
        logUser();
        Dexter.initialize(sContext);
    }

    /**
     * Public so it can be run again; when AccountUtils returns no user, the crash report identity
     * is left untouched.
     */
    public static void logUser() {
        User currentUser = AccountUtils.getUser();
        if (currentUser != null) {
            Crashlytics.setUserIdentifier(Long.toString(currentUser.id));
            Crashlytics.setUserEmail(currentUser.email);
            Crashlytics.setUserName(StringUtils.getFullName(currentUser.firstName, currentUser.lastName));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes from secondary dex files load
        // during startup.
        MultiDex.install(this);
    }

    public static Application get() {
        return sApplication;
    }

    public static Context context() {
        return sContext;
    }

    public static void toast(@StringRes int resourceId) {
        toast(string(resourceId));
    }

    /**
     * Null messages are dropped silently; any other message is shown for Toast.LENGTH_SHORT.
     */
    public static void toast(String message) {
        if (message != null) {
            toast(message, Toast.LENGTH_SHORT);
        }
    }

    public static void toast(String message, int duration) {
        Toast.makeText(context(), message, duration).show();
    }

    public static Resources resources() {
        return context().getResources();
    }

    public static String packageName() {
        return context().getPackageName();
    }

    public static @StringRes String string(@StringRes int resourceId) {
        return resources().getString(resourceId);
    }

    public static @StringRes String string(@StringRes int resourceId, Object... objects){
        return resources().getString(resourceId, objects);
    }

    public static @ArrayRes String[] stringArray(@ArrayRes int resourceId) {
        return resources().getStringArray(resourceId);
    }

    public static @DrawableRes Drawable drawable(@DrawableRes int resourceId) {
        // Resolves against the application context's theme, so theme attributes come from the app
        // theme rather than from an activity's theme.
        return ResourcesCompat.getDrawable(resources(), resourceId, context().getTheme());
    }

    public static @ColorRes int color(@ColorRes int resourceId) {
        return ContextCompat.getColor(context(), resourceId);
    }

    /**
     * Returns whole pixels: getDimensionPixelSize rounds the scaled size, and a non-zero size
     * never rounds to 0.
     */
    public static @DimenRes int dimen(@DimenRes int resourceId) {
        return resources().getDimensionPixelSize(resourceId);
    }

    public void setMapResourcesDirPath(String dirPath) {
        mapResourcesDirPath = dirPath;
    }

    public String getMapResourcesDirPath() {
        return mapResourcesDirPath;
    }

    public String getMapCreatorFilePath() {
        return mapCreatorFilePath;
    }

    public void setMapCreatorFilePath(String filePath) {
        this.mapCreatorFilePath = filePath;
    }
}
