// Stand-in for the push SDK's message reader: turns a message's data map into the SDK's JSON-like map.
package c.d.b.b.q;

import app.notification.i;

import org.json.JSONException;
import org.json.JSONTokener;

import java.util.Map;

public final class d_2 {
    public static i a(Map<String, String> data) {
        i map = new i();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String value = entry.getValue();
            Object parsed = value;
            // values that hold a JSON object or array are read as one
            if (value != null && (value.startsWith("{") || value.startsWith("["))) {
                try {
                    parsed = i.wrap(new JSONTokener(value).nextValue());
                } catch (JSONException e) {
                    parsed = value;
                }
            }
            map.put(entry.getKey(), parsed);
        }
        return map;
    }
}
