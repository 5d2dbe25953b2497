// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage: a push message built from a
// Bundle. "title" and "body" make its notification part (none when both are missing), "from" is its
// sender, and every other key is a data entry (value as a string).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;
    private Notification notification;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<String, String>();
            for (String key : bundle.keySet()) {
                if (key.equals("title") || key.equals("body") || key.equals("from")) {
                    continue;
                }
                Object value = bundle.get(key);
                map.put(key, value == null ? null : String.valueOf(value));
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    public Notification getNotification() {
        if (notification == null && (bundle.containsKey("title") || bundle.containsKey("body"))) {
            notification = new Notification(bundle.getString("title"), bundle.getString("body"));
        }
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
