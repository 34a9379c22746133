// Stand-in for the push SDK's JSON-like map: names to values, typed getters with defaults, a JSON form.
package app.notification;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class i extends LinkedHashMap<String, Object> {
    public i() {
    }

    public i(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(key, wrap(json.opt(key)));
        }
    }

    // JSON objects become maps, arrays lists, JSON null null
    public static Object wrap(Object value) {
        if (value instanceof JSONObject) {
            return new i((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            c.e.a.s.d_2 list = new c.e.a.s.d_2();
            for (int n = 0; n < array.length(); n++) {
                list.add(wrap(array.opt(n)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    public JSONObject a() {
        return new JSONObject(this);
    }

    public String a(String key, String def) {
        Object value = get(key);
        return value == null ? def : value.toString();
    }

    public boolean a(String key, boolean def) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value == null ? def : Boolean.parseBoolean(value.toString());
    }

    public int a(String key, int def) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? def : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // throws when the value is missing or no number
    public long a(String key) throws JSONException {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null) {
            throw new JSONException("No value for " + key);
        }
        try {
            return Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new JSONException("Not a long: " + key);
        }
    }

    public i a(String key, i def) {
        Object value = get(key);
        if (value instanceof i) {
            return (i) value;
        }
        if (value instanceof String) {
            try {
                return new i(new JSONObject((String) value));
            } catch (JSONException e) {
                return def;
            }
        }
        return def;
    }

    @Override
    public String toString() {
        return a().toString();
    }
}
