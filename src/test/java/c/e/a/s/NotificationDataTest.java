/*
 * Checks three outputs of h built from an n payload and the number 5: the JSON map from a(), the
 * Intent from a(action, null), and the notification channels from the four-argument a(...), which
 * land in the application's NotificationManager.
 */
package c.e.a.s;

import static org.junit.Assert.*;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import c.e.a.m.a.n;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationDataTest {
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Fresh base payload on each call, so fields one test adds never reach the second assertion.
     */
    static n payload() {
        n p = new n();
        p.a = "n1";
        p.e = "Title";
        p.f = "Content";
        return p;
    }

    @Test
    public void dataMapHoldsTitleContentAndOptionalParts() {
        n p = payload();
        p.g = "BT";
        p.h_3 = "BC";
        p.i_2 = "S";
        p.w = new i();
        p.w.put("k", "v");
        p.m = "icon";
        p.l = "image";
        n.a_2 b = new n.a_2();
        b.a = "b1";
        b.b = "OK";
        b.c = "i1";
        p.s = Arrays.asList(b);
        String d = new h(app, p, 5).a().toString();
        // Exact equality also fixes the key order, and the w map is written as escaped JSON text
        // under "json", not as a nested object.
        assertEquals("{\"title\":\"Title\",\"content\":\"Content\",\"bigTitle\":\"BT\",\"bigContent\":\"BC\","
                + "\"summary\":\"S\",\"json\":\"{\\\"k\\\":\\\"v\\\"}\",\"iconUrl\":\"icon\",\"imageUrl\":\"image\","
                + "\"buttons\":[{\"id\":\"b1\",\"text\":\"OK\",\"icon\":\"i1\"}]}", d);
        // With only the base fields set, no optional key is written at all.
        assertEquals("{\"title\":\"Title\",\"content\":\"Content\"}", new h(app, payload(), 5).a().toString());
    }

    @Test
    public void actionIntentRunsActionTaskWithData() throws Exception {
        c.e.a.d.b_2 action = new c.e.a.d.b_2();
        action.a = "open";
        n p = payload();
        p.j = action;
        Intent in = new h(app, p, 5).a(action, null);
        assertEquals(app.getPackageName() + ".SDK_TASK", in.getAction());
        assertEquals(c.e.a.r.h.c_2.class.getName(), in.getStringExtra("task"));
        // The "data" extra wraps the same map under a "data" key.
        assertEquals("Title", new JSONObject(in.getStringExtra("data")).getJSONObject("data").get("title"));
    }

    @Test
    public void channelIsMadeOnceWithSilentAndLightOptions() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        h hb = new h(app, payload(), 5);
        hb.a("c1", "One", true, Color.RED);
        // Reusing "c1" with new options must not replace the first channel, as the c1 checks below
        // show.
        hb.a("c1", "Again", false, 0);
        hb.a("c2", "Two", false, 0);
        NotificationChannel c1 = nm.getNotificationChannel("c1"), c2 = nm.getNotificationChannel("c2");
        assertEquals("One", c1.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, c1.getImportance());
        // true as the third argument gives a channel with no sound, while false keeps one, and
        // color 0 leaves the lights off.
        assertNull(c1.getSound());
        assertTrue(c1.shouldShowLights());
        assertEquals(Color.RED, c1.getLightColor());
        assertNotNull(c2.getSound());
        assertFalse(c2.shouldShowLights());
    }
}
