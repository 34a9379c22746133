// Stand-in for the push SDK's flush task: flushes the messages the SDK holds.
package c.e.a.r.h;

import android.content.Context;

import app.notification.i;
import c.e.a.r.f_2;

public final class b_2 extends f_2 {
    @Override
    public int a(Context context, i data) {
        c.e.a.o.c_2.a(context).a(true);
        return b;
    }
}
