// Stand-in for the messaging host's message: its Bundle (b) and the data map it carries.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    public final Bundle b;

    public RemoteMessage(Bundle bundle) {
        this.b = bundle == null ? new Bundle() : bundle;
    }

    // every string extra but the host's own: "from", "message_type", "message_id" and "google.*"
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : b.keySet()) {
            if (!key.equals("from") && !key.equals("message_type") && !key.equals("message_id")
                    && !key.startsWith("google.") && b.getString(key) != null) {
                data.put(key, b.getString(key));
            }
        }
        return data;
    }
}
