// Stand-in for the push SDK's message dispatcher: holds the context (a) and the processor (b).
package c.e.a.n;

import android.content.Context;

public final class a_2 {
    public final Context a;
    public final c.e.a.o.a_2 b;

    public a_2(Context context) {
        this.a = context;
        this.b = new c.e.a.o.a_2(context);
    }
}
