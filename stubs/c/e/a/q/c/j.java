// Stand-in for the push SDK's event counter: counts a named event in the SDK's preferences.
package c.e.a.q.c;

import android.content.Context;
import android.content.SharedPreferences;

import c.e.a.q.a.b_2;

public final class j {
    public static void a(Context context, String event) {
        SharedPreferences prefs = b_2.a(context).a;
        prefs.edit().putInt(event, prefs.getInt(event, 0) + 1).apply();
    }
}
