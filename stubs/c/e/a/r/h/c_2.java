// Stand-in for the push SDK's notification action task: counts and logs the action a notification's intent carries.
package c.e.a.r.h;

import android.content.Context;

import app.notification.i;
import c.e.a.q.c.j;
import c.e.a.r.f_2;

public final class c_2 extends f_2 {
    @Override
    public int a(Context context, i data) {
        j.a(context, "$stats_notification_actions");
        c.e.a.q.c.f_2.b("Notification action", new c.e.a.q.c.c_2("Data", String.valueOf(data)));
        return b;
    }
}
