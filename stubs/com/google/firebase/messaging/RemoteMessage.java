// Stand-in for a Firebase Cloud Messaging message (com.google.firebase.messaging.RemoteMessage):
// its notification part (title, body, click action) and its data.
package com.google.firebase.messaging;

import java.util.Map;

/**
 * Holds the given notification fields and data map.
 */
public class RemoteMessage {

    private final Notification notification;
    private final Map<String, String> data;

    public RemoteMessage(String title, String body, String clickAction, Map<String, String> data) {
        // getNotification never gives null here, unlike Firebase, where a data-only message has
        // none.
        this.notification = new Notification(title, body, clickAction);
        this.data = data;
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {

        private final String title;
        private final String body;
        private final String clickAction;

        Notification(String title, String body, String clickAction) {
            this.title = title;
            this.body = body;
            this.clickAction = clickAction;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getClickAction() {
            return clickAction;
        }
    }
}
