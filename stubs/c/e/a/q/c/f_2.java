// Stand-in for the push SDK's logger: info (a), debug (b) and warning (d) lines under the app's tag.
package c.e.a.q.c;

import android.content.Context;
import android.util.Log;

public final class f_2 {
    public static boolean a = true;
    public static String tag = "PushSdk";

    public static void b(Context context) {
        tag = "PushSdk:" + context.getPackageName();
    }

    public static void a(String message) {
        if (a) {
            Log.i(tag, message);
        }
    }

    public static void a(String message, c_2 details) {
        a(message + " " + details);
    }

    public static void b(String message) {
        if (a) {
            Log.d(tag, message);
        }
    }

    public static void b(String message, c_2 details) {
        b(message + " " + details);
    }

    public static void d(String message) {
        if (a) {
            Log.w(tag, message);
        }
    }
}
