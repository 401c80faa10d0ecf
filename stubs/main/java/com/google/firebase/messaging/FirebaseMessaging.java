// Stand-in for Firebase Messaging: Google's services can't be reached here, so a topic subscription
// completes at once and the topic is kept in a set a test can read (and clear).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    // The topic names the real service accepts.
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final Set<String> SUBSCRIBED = Collections.synchronizedSet(new LinkedHashSet<>());
    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** Fails (the task holds the exception) for a name the real service would refuse. */
    public Task<Void> subscribeToTopic(String topic) {
        String name = topic != null && topic.startsWith("/topics/") ? topic.substring(8) : topic;
        if (name == null || !TOPIC_NAME.matcher(name).matches()) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        SUBSCRIBED.add(name);
        return Tasks.forResult(null);
    }

    /** The live set of subscribed topics, in subscription order (a test may clear it). */
    public static Set<String> getSubscribedTopics() {
        return SUBSCRIBED;
    }
}
