// Stand-in for the push SDK's task base: a task runs with the context and its data and returns a status (b: done).
package c.e.a.r;

import android.content.Context;

import app.notification.i;

public abstract class f_2 {
    public static final int b = 0;

    public abstract int a(Context context, i data);
}
