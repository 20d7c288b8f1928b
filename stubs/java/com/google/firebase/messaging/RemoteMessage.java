// Stand-in for Firebase Messaging RemoteMessage and its notification part, built by whoever delivers the message.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's RemoteMessage is built from the delivered Bundle, but this one takes its parts
 * directly. The data map is copied, with null read as empty, so later changes to the caller's map
 * don't reach the message.
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /** A message; data may be null (read as empty), notification may be null (data-only message). */
    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data == null ? new HashMap<String, String>() : new HashMap<String, String>(data);
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** May be null. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String titleLocKey;
        private final String body;
        private final String bodyLocKey;
        private final String[] bodyLocArgs;

        /**
         * The two-argument form leaves both localization keys and the body arguments null.
         */
        public Notification(String title, String body) {
            this(title, null, body, null, null);
        }

        public Notification(String title, String titleLocKey, String body, String bodyLocKey, String[] bodyLocArgs) {
            this.title = title;
            this.titleLocKey = titleLocKey;
            this.body = body;
            this.bodyLocKey = bodyLocKey;
            this.bodyLocArgs = bodyLocArgs;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleLocalizationKey() {
            return titleLocKey;
        }

        public String getBody() {
            return body;
        }

        public String getBodyLocalizationKey() {
            return bodyLocKey;
        }

        public String[] getBodyLocalizationArgs() {
            return bodyLocArgs;
        }
    }
}
