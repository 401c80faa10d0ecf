// Stand-in for Firebase Messaging's RemoteMessage: Google's services can't be reached here; a
// message is built from a Bundle as the real class is, and its data are the bundle's string entries.
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    @SuppressWarnings("deprecation") // Bundle.get: the value's type is not known in advance
    public Map<String, String> getData() {
        Map<String, String> data = new LinkedHashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
        return Collections.unmodifiableMap(data);
    }
}
