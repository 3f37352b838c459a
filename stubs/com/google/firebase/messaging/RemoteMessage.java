// Stand-in for Firebase Cloud Messaging's message (not served), made from a start intent's extras:
//   "from"              -> getFrom()
//   "notification_body" -> getNotification().getBody() (no such extra: getNotification() is null)
//   any other extra     -> getData(), as key -> String.valueOf(value)
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_NOTIFICATION_BODY = "notification_body";

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    RemoteMessage(Bundle extras) {
        Bundle b = extras != null ? extras : new Bundle();
        from = b.getString(EXTRA_FROM);
        notification = b.containsKey(EXTRA_NOTIFICATION_BODY)
                ? new Notification(b.getString(EXTRA_NOTIFICATION_BODY)) : null;
        // Keys such as collapse_key also end up in getData here; the real message leaves reserved
        // keys out.
        for (String key : b.keySet()) {
            if (!key.equals(EXTRA_FROM) && !key.equals(EXTRA_NOTIFICATION_BODY)) {
                data.put(key, String.valueOf(b.get(key)));
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
