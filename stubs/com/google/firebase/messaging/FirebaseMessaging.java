// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which no registry
// here serves. It keeps the topics it is asked to leave; no message is ever delivered.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> unsubscribedTopics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Returns nothing and only records the topic, whereas the library returns a Task.
     */
    public synchronized void unsubscribeFromTopic(String topic) {
        unsubscribedTopics.add(topic);
    }
}
