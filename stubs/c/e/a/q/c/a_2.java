// Stand-in for the push SDK's context holder: keeps the app's context and returns it.
package c.e.a.q.c;

import android.content.Context;

public final class a_2 {
    public static Context a;

    public static Context b(Context context) {
        Context app = context.getApplicationContext();
        a = app != null ? app : context;
        return a;
    }
}
