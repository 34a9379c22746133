// Stand-in for the push SDK's notification action: its type (a) and data (c), as a map by b().
package c.e.a.d;

import app.notification.i;

public final class b_2 {
    public String a;
    public i c;

    public i b() {
        i action = new i();
        action.put("type", a);
        if (c != null) {
            action.put("data", c);
        }
        return action;
    }
}
