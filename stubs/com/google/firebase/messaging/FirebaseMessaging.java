// Stand-in for Firebase messaging (FCM cannot run here): the subscribed topics are kept.
package com.google.firebase.messaging;

import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;

/**
 * Only stores topic names locally; real Firebase registers them with FCM servers and returns a
 * Task.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        Set<String> topics = new HashSet<>(FirebaseApp.store().getStringSet("topics", new HashSet<>()));
        topics.add(topic);
        FirebaseApp.store().edit().putStringSet("topics", topics).commit();
    }

    public void unsubscribeFromTopic(String topic) {
        Set<String> topics = new HashSet<>(FirebaseApp.store().getStringSet("topics", new HashSet<>()));
        topics.remove(topic);
        FirebaseApp.store().edit().putStringSet("topics", topics).commit();
    }
}
