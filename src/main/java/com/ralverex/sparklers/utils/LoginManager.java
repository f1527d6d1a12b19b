package com.ralverex.sparklers.utils;

import android.app.Activity;

/**
 * Sign-in flags kept in preferences.
 */
public class LoginManager {

    private static final String KEY_FIRST_FLOW_FINISH = LoginManager.class.getName() + "FirstFlowFinish";
    private static final String KEY_LOGIN_FINISH = LoginManager.class.getName() + "LoginFinish";

    /**
     * False until the first sign-in has finished.
     */
    public static boolean isFirstFlowFinish() {
        return SharedPrefUtil.getBoolean(KEY_FIRST_FLOW_FINISH);
    }

    public static void setFirstFlowFinish(boolean finish) {
        SharedPrefUtil.setBoolean(KEY_FIRST_FLOW_FINISH, finish);
    }

    public static void setLoginFinish(boolean finish) {
        SharedPrefUtil.setBoolean(KEY_LOGIN_FINISH, finish);
    }

    /**
     * Opens the login screen; the caller finishes itself.
     */
    public static void launchLoginFragment(Activity activity) {
        activity.startActivity(IntentBuilder.buildLoginFragmentIntent(activity));
    }
}
