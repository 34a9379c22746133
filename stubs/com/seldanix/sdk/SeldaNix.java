// Stand-in for the push SDK's entry point: initialize starts the SDK's stand-in with the app's context.
package com.seldanix.sdk;

import android.content.Context;

import c.e.a.q.c.f_2;

public final class SeldaNix {
    public static void initialize(Context context, boolean showLogs) {
        Context app = c.e.a.q.c.a_2.b(context);
        f_2.a = showLogs;
        f_2.b(app);
        f_2.a("SDK started", new c.e.a.q.c.c_2("Package", app.getPackageName()));
    }
}
