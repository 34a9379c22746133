// Stand-in for the push SDK's message store: keeps messages in the SDK's preferences and flushes them.
package c.e.a.o;

import android.content.Context;
import android.content.SharedPreferences;

import app.notification.i;
import c.e.a.q.a.b_2;
import c.e.a.q.c.f_2;

import org.json.JSONArray;
import org.json.JSONException;

public final class c_2 {
    private static final String KEY = "held_messages";
    private final Context a;

    private c_2(Context context) {
        this.a = context;
    }

    public static c_2 a(Context context) {
        return new c_2(context);
    }

    private JSONArray held(SharedPreferences prefs) {
        try {
            return new JSONArray(prefs.getString(KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public synchronized void a(i message) {
        SharedPreferences prefs = b_2.a(a).a;
        prefs.edit().putString(KEY, held(prefs).put(message.a()).toString()).apply();
    }

    // now: flushes at once; else schedules the flush task
    public synchronized void a(boolean now) {
        if (!now) {
            c.e.a.r.g_2.a(a).a(c.e.a.r.h.b_2.class, null, null);
            return;
        }
        SharedPreferences prefs = b_2.a(a).a;
        int count = held(prefs).length();
        prefs.edit().remove(KEY).apply();
        f_2.a("Flushed " + count + " held messages");
    }
}
