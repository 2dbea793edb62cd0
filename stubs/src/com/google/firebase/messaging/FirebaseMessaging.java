// Stand-in for Firebase Cloud Messaging's FirebaseMessaging, written for this project.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the topic subscriptions of this device in memory; no messaging server is contacted.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    /**
     * Topics this device is subscribed to, in the order they were first subscribed.
     */
    public static final Set<String> subscribedTopics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Returns nothing here; the library's method returns a Task.
     */
    public void subscribeToTopic(String topic) {
        subscribedTopics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        subscribedTopics.remove(topic);
    }
}
