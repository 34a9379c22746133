// Stand-in for the push SDK's preferences: the SharedPreferences it keeps its state in, as field a.
package c.e.a.q.a;

import android.content.Context;
import android.content.SharedPreferences;

public final class b_2 {
    public final SharedPreferences a;

    private b_2(Context context) {
        this.a = context.getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
    }

    public static b_2 a(Context context) {
        return new b_2(context);
    }
}
