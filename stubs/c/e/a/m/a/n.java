// Stand-in for the push SDK's notification payload: its texts, images, action, JSON part and buttons.
package c.e.a.m.a;

import app.notification.i;

import java.util.List;

public final class n {
    public String a;
    public c.e.a.d.b_2 j;
    public String e;
    public String f;
    public String g;
    public String h_3;
    public String i_2;
    public i w;
    public String m;
    public String l;
    public List<a_2> s;

    public static final class a_2 {
        public String a;
        public String b;
        public String c;

        public i a() {
            i button = new i();
            button.put("id", a);
            button.put("text", b);
            button.put("icon", c);
            return button;
        }
    }
}
