// Stand-in for the push SDK's message processor: holds its part keys and takes parts, sent messages and send errors.
package c.e.a.o;

import android.content.Context;

import app.notification.i;
import c.e.a.q.c.f_2;
import c.e.a.q.c.j;

public final class a_2 {
    // part keys: a letter and the part's number
    public static final String[] b = {"p1", "p2", "p3", "p4", "p5"};
    public final Context a;

    public a_2(Context context) {
        this.a = context;
    }

    // keeps a received part (or whole message) for the SDK until it is flushed
    public void a(String messageId, i part, String key) {
        i entry = new i();
        entry.put("id", messageId);
        entry.put("key", key);
        entry.put("data", part);
        c_2.a(a).a(entry);
        f_2.b("Message part kept", new c.e.a.q.c.c_2("Id", messageId, "Key", key));
        j.a(a, "$stats_recv_messages");
    }

    public void a(String messageId) {
        f_2.b("Message sent", new c.e.a.q.c.c_2("Id", messageId));
        j.a(a, "$stats_sent_messages");
    }

    public void a(String messageId, String error) {
        f_2.d("Message not sent: " + new c.e.a.q.c.c_2("Id", messageId, "Error", error));
        j.a(a, "$stats_send_errors");
    }

    // handles a response on the task runner: keeps its data
    public static class a implements Runnable {
        public final a_2 a;
        public final c.e.a.m.f_2 b;

        public a(a_2 processor, c.e.a.m.f_2 response) {
            this.a = processor;
            this.b = response;
        }

        @Override
        public void run() {
            c_2.a(a.a).a(b.a);
            f_2.b("Response handled", new c.e.a.q.c.c_2("Message Type", b.c_4));
        }
    }
}
