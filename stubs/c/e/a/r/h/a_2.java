// Stand-in for the push SDK's register task: with no server, it keeps the stored token as the registered one.
package c.e.a.r.h;

import android.content.Context;
import android.content.SharedPreferences;

import app.notification.i;
import c.e.a.q.a.b_2;
import c.e.a.r.f_2;

public final class a_2 extends f_2 {
    @Override
    public int a(Context context, i data) {
        SharedPreferences prefs = b_2.a(context).a;
        String token = prefs.getString("fcm_token", null);
        prefs.edit().putString("registered_token", token).apply();
        c.e.a.q.c.f_2.b("Registered", new c.e.a.q.c.c_2("Token", token));
        return b;
    }
}
