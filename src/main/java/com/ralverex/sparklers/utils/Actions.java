package com.ralverex.sparklers.utils;

/**
 * Actions of the app's own intents.
 */
public class Actions {

    /** The ordered broadcast for an incoming order; MyReceiver is registered for it. */
    public static final String ACTION_INTERNAL_NOTIFICATION_REQUEST = "com.ralverex.sparklers.action.INTERNAL_NOTIFICATION_REQUEST";

    /** The action of the order notification's intent to MainActivity. */
    public static final String ACTION_INTERNAL_NOTIFICATION_RECEIVE = "com.ralverex.sparklers.action.INTERNAL_NOTIFICATION_RECEIVE";
}
