/*
 * Stand-in for Firebase's RemoteMessage: the String extras of a push as its data, and a
 * notification when the extras carry "notification.title" or "notification.body".
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String KEY_TITLE = "notification.title";
    private static final String KEY_BODY = "notification.body";

    private final Map<String, String> data = new HashMap<String, String>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
        // The notification keys also stay in getData here, whereas the library keeps notification
        // fields out of the data map.
        notification = data.containsKey(KEY_TITLE) || data.containsKey(KEY_BODY)
                ? new Notification(data.get(KEY_TITLE), data.get(KEY_BODY)) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
