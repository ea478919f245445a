// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push message's data map.
package com.google.firebase.messaging;

import android.support.v4.util.ArrayMap;

import java.util.Map;

public class RemoteMessage {

    private final ArrayMap<String, String> data = new ArrayMap<>();

    public RemoteMessage(Map<String, String> data) {
        this.data.putAll(data);
    }

    /**
     * The message's data, as an android.support.v4.util.ArrayMap.
     */
    public Map<String, String> getData() {
        return data;
    }
}
