/*
 * Turns a payload of type n into Intent extras and creates notification channels from the stored
 * context. a(messageInfo, info) fills an i with keys from Constants.a: the notification id as a
 * string, the payload's field a, info, and under "data" the map that a() builds. It then passes
 * that map with the class c.e.a.r.h.c_2 to c.e.a.r.g_2 to obtain the Intent.
 */
package c.e.a.s;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import c.e.a.m.a.n;

import com.seldanix.sdk.Constants;

import java.util.ArrayList;

public final class h extends g_2 {
    public n b;
    public Context a;
    public int c_4;

    public h(Context context, n payload, int notificationId) {
        this.a = context;
        this.b = payload;
        this.c_4 = notificationId;
    }

    public final Intent a(c.e.a.d.b_2 messageInfo, i info) {
        i messageExtra = new i();
        // The messageInfo value is added only when the payload's field j is set.
        if (b.j != null) {
            messageExtra.put(Constants.a(""), messageInfo.b());
        }
        messageExtra.put(Constants.a(""), String.valueOf(this.c_4));
        messageExtra.put(Constants.a(""), b.a);
        messageExtra.put(Constants.a(""), Constants.a(""));
        messageExtra.put(Constants.a(""), info);
        messageExtra.put("data", a());
        return c.e.a.r.g_2.a(a).a(c.e.a.r.h.c_2.class, messageExtra);
    }

    /**
     * title and content are always written, even when null; every other key appears only when its
     * payload field is non-null. buttons becomes a list holding each button's a() result in order.
     */
    public final i a() {
        i data = new i();
        data.put("title", b.e);
        data.put("content", b.f);
        if (b.g != null) {
            data.put("bigTitle", b.g);
        }
        if (b.h_3 != null) {
            data.put("bigContent", b.h_3);
        }
        if (b.i_2 != null) {
            data.put("summary", b.i_2);
        }
        if (b.w != null) {
            data.put("json", b.w.a().toString());
        }
        if (b.m != null) {
            data.put("iconUrl", b.m);
        }
        if (b.l != null) {
            data.put("imageUrl", b.l);
        }
        if (b.s != null) {
            ArrayList<Object> buttons = new d_2();
            for (n.a_2 button : b.s) {
                buttons.add(button.a());
            }
            data.put("buttons", buttons);
        }
        return data;
    }

    public final void a(String id, String name, boolean silent, int lightColor) {
        NotificationManager notificationManager = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // An existing channel with this id is left untouched, so name, silent and lightColor take
        // effect only on first creation.
        if (notificationManager.getNotificationChannel(id) == null) {
            NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            // A silent channel has its sound removed; a lightColor of 0 leaves lights off.
            if (silent) {
                notificationChannel.setSound(null, null);
            }
            if (lightColor != 0) {
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(lightColor);
            }
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
