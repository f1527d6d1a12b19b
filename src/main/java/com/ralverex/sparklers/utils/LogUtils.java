package com.ralverex.sparklers.utils;

import android.util.Log;

/**
 * Logging helpers; a null message is logged as "null".
 */
public class LogUtils {

    public static void LOGD(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void LOGE(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
