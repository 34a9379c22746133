/*
 * Feeds Intents to FcmService under Robolectric and checks only what lands in one
 * SharedPreferences: per-event counters under "$stats_..." keys, the "held_messages" JSON array
 * and the token keys. Each host() call makes a new service instance, so anything a later assertion
 * sees must have been saved there.
 */
package com.seldanix.sdk.fcm;

import static com.google.firebase.messaging.FirebaseMessagingService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import app.notification.i;
import c.e.a.q.a.b_2;
import java.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {
    final SharedPreferences prefs = b_2.a(RuntimeEnvironment.getApplication()).a;

    static void host(String action, String... extras) {
        Intent in = new Intent(action);
        // Extras come as key, value pairs; an odd count would index past the end of the array.
        for (int k = 0; k < extras.length; k += 2) in.putExtra(extras[k], extras[k + 1]);
        Robolectric.buildService(FcmService.class, in).create().startCommand(0, 1);
    }

    int count(String event) {
        return prefs.getInt(event, 0);
    }

    JSONArray held() throws Exception {
        return new JSONArray(prefs.getString("held_messages", "[]"));
    }

    @Test
    public void sdkMessagePartsGoToProcessorAndResponsesToTaskRunner() throws Exception {
        // The empty key carries the message id and p1, p3 carry the parts; the test expects each
        // part counted as a response and the whole as one received message.
        host(MESSAGING_EVENT, "message_type", "message", "courier", "seldanix", "", "id9",
                "p1", "{\"type\":\"t1\"}", "p3", "{\"y\":2}");
        assertEquals(2, count("$stats_recv_response"));
        assertEquals(1, count("$stats_recv_messages"));
        JSONArray held = held();
        assertEquals(2, held.length());
        JSONObject whole = held.getJSONObject(0).getJSONObject("data");
        // The first held entry's data has exactly two keys, one of them the courier.
        assertEquals(2, whole.length());
        assertEquals("seldanix", whole.get("courier"));
        assertEquals("t1", held.getJSONObject(1).getString("type"));
    }

    @Test
    public void otherCouriersAreIgnoredAndUntypedMessagesCountedBad() {
        host(MESSAGING_EVENT, "courier", "other", "", "id9", "p1", "{\"type\":\"t1\"}");
        // An unknown courier leaves the preferences wholly empty: no counter and no held entry.
        assertTrue(prefs.getAll().isEmpty());
        host(MESSAGING_EVENT, "courier", "pushe");
        // An accepted courier with no id and no parts counts as a bad message, not a received one.
        assertEquals(1, count("$stats_bad_recv_messages"));
        assertEquals(0, count("$stats_recv_messages"));
    }

    @Test
    public void scheduleCommandFlushesNowOrLater() throws Exception {
        c.e.a.o.c_2.a(RuntimeEnvironment.getApplication()).a(new i());
        // After the true request one entry is held; the 5000 ms request has not flushed anything
        // by 119999 ms, and the list empties at exactly 120000 ms.
        host(MESSAGING_EVENT, "courier", "seldanix", "", "{\"\":true}");
        assertEquals(1, held().length());
        host(MESSAGING_EVENT, "courier", "seldanix", "", "{\"\":5000}");
        host(MESSAGING_EVENT, "courier", "seldanix", "", "{\"\":120000}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(119999));
        assertEquals(3, held().length());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(0, held().length());
    }

    @Test
    public void newTokenIsSavedAndRegistered() {
        host(NEW_TOKEN, "token", "tok1");
        assertEquals("tok1", prefs.getString("fcm_token", null));
        // The same token is stored both as received and as registered.
        assertEquals("tok1", prefs.getString("registered_token", null));
    }

    @Test
    public void deletedSentAndSendErrorEventsAreReported() {
        host(MESSAGING_EVENT, "message_type", "deleted_messages");
        host(MESSAGING_EVENT, "message_type", "send_event", "message_id", "m1");
        host(MESSAGING_EVENT, "message_type", "send_error", "message_id", "m2", "error", "e");
        assertEquals(1, count("$stats_deleted_messages"));
        assertEquals(1, count("$stats_sent_messages"));
        assertEquals(1, count("$stats_send_errors"));
    }
}
