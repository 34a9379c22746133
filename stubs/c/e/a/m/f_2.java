// Stand-in for the push SDK's message response: its data (a) and its message type (c_4).
package c.e.a.m;

import app.notification.i;

public final class f_2 {
    public final i a;
    public final String c_4;

    public f_2(i data, String type) {
        this.a = data;
        this.c_4 = type;
    }

    public static final class a_2 {
        // a part that names its type is a response
        public static f_2 a(i part) {
            String type = part.a("type", (String) null);
            return type == null ? null : new f_2(part, type);
        }
    }
}
