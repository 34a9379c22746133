/*
 * Receives Firebase Cloud Messaging callbacks and forwards each to the dispatcher h, whose field a
 * serves as the Context and field b as the processor. Each callback first passes the context to
 * f_2.b and c.e.a.q.c.a_2.b. It then runs its work inside a try that prints the exception and
 * drops it instead of propagating it. onMessageReceived holds most of the logic: it filters by
 * courier, acts on an optional schedule section, and dispatches each known part key on its own. It
 * may then dispatch the rest of the message as a whole.
 */
package com.seldanix.sdk.fcm;

import android.content.Context;

import c.d.b.b.q.d_2;
import c.e.a.n.a_2;
import c.e.a.q.a.b_2;
import c.e.a.q.c.c_2;
import c.e.a.q.c.f_2;
import c.e.a.q.c.j;
import c.e.a.r.g_2;
import app.notification.i;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.seldanix.sdk.Constants;

import java.util.Map;

public class FcmService extends FirebaseMessagingService {
    public a_2 h = new a_2(this);

    @Override
    public void onDeletedMessages() {
        a_2 dispatcher = this.h;
        if (dispatcher != null) {
            try {
                f_2.b(dispatcher.a);
                c.e.a.q.c.a_2.b(dispatcher.a);
                c.e.a.o.a_2 processor = dispatcher.b;
                if (processor == null) {
                    throw null;
                }
                // Reports the deletion under the "$stats_deleted_messages" key through j.a with
                // the processor's context.
                f_2.d("message deleted from gcm.send");
                j.a(processor.a, "$stats_deleted_messages");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            throw null;
        }
    }

    @Override
    public void onNewToken(String token) {
        a_2 dispatcher = this.h;
        if (dispatcher != null) {
            try {
                c.e.a.q.c.a_2.b(dispatcher.a);
                f_2.b(dispatcher.a);
                f_2.b("FireBase token received");
                // The token is stored under "fcm_token" with apply, an asynchronous write, before
                // the task class c.e.a.r.h.a_2 is passed to g_2.
                b_2.a(dispatcher.a).a.edit().putString("fcm_token", token).apply();
                Context context = dispatcher.a;
                f_2.b("Scheduling register task");
                g_2.a(context).a(c.e.a.r.h.a_2.class, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            throw null;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        a_2 dispatcher = this.h;
        if (dispatcher != null) {
            try {
                c.e.a.q.c.a_2.b(dispatcher.a);
                f_2.b(dispatcher.a);
                Map<String, String> map = remoteMessage.getData();
                // Only messages whose "courier" value is one of the two accepted names go on; a
                // null data map or any other courier returns silently.
                if (map == null || (!"seldanix".equals(map.get("courier")) && !"pushe".equals(map.get("courier")))) {
                    return;
                }
                c.e.a.o.a_2 processor = dispatcher.b;
                remoteMessage.b.getString("from");
                i data = d_2.a(remoteMessage.getData());
                f_2.a("Message Received from GCM.", new c_2("Message", data.a().toString()));
                i schedule = data.a(Constants.a(""), (i) null);
                if (schedule != null) {
                    f_2.a("Send schedule command received dict:".concat(String.valueOf(schedule)));
                    // When this flag is true the flush path runs and no delay is read.
                    if (schedule.a(Constants.a(""), false)) {
                        Context context = processor.a;
                        f_2.a("FlushDB task is running...");
                        c.e.a.o.c_2.a(context).a(true);
                        int status = c.e.a.r.f_2.b;
                    } else {
                        long delay;
                        // The strict read is tried first; if it throws, the defaulting overload
                        // gives 0 for a missing key.
                        try {
                            delay = schedule.a(Constants.a(""));
                        } catch (Exception e) {
                            delay = schedule.a(Constants.a(""), 0);
                        }
                        // Delays under one minute are ignored: 30000 ms schedules nothing, while
                        // 120000 ms passes c.e.a.r.h.b_2 to g_2 with options.c set to 120000.
                        if (delay >= 60000L) {
                            g_2 scheduler = g_2.a(processor.a);
                            c.e.a.r.a.c_2 options = new c.e.a.r.a.c_2();
                            options.c = delay;
                            scheduler.a(c.e.a.r.h.b_2.class, null, options);
                        }
                    }
                }
                String messageId = data.a(Constants.a(""), (String) null);
                int index = 0;
                boolean handleWhole = true;
                // every known part key is taken out of the message and handled on its own
                do {
                    i part = data.a(c.e.a.o.a_2.b[index], (i) null);
                    // The part number is the key minus its first character, so every key in the
                    // array must be one character followed by digits, for example a letter then 42
                    // giving 42. Any other form throws NumberFormatException and ends the whole
                    // message in the outer catch.
                    int partNumber = Integer.parseInt(c.e.a.o.a_2.b[index].substring(1));
                    if (part != null) {
                        // A non-empty part under this one key turns off whole-message handling;
                        // other parts leave it on.
                        if (c.e.a.o.a_2.b[index].equals(Constants.a("")) && !part.isEmpty()) {
                            handleWhole = false;
                        }
                        // Removing the part keeps it out of any later whole-message dispatch.
                        data.remove(c.e.a.o.a_2.b[index]);
                        part.put(Constants.a(""), messageId);
                        part.put(Constants.a(""), String.valueOf(partNumber));
                        boolean isResponse;
                        // A part carrying the response key is parsed into c.e.a.m.f_2 and, if that
                        // yields a value, wrapped in a task handed to g_2; it still counts as a
                        // response when parsing returns null.
                        if (part.a(Constants.a(""), (String) null) == null) {
                            isResponse = false;
                        } else {
                            c.e.a.m.f_2 response = c.e.a.m.f_2.a_2.a(part);
                            if (response != null) {
                                g_2.a(processor.a).a(new c.e.a.o.a_2.a(processor, response));
                                f_2.b("Message Response Received",
                                        new c_2("Data", part.toString(), "Message Type", response.c_4.toString()));
                            }
                            isResponse = true;
                        }
                        // Responses are only reported under "$stats_recv_response"; every other
                        // part goes to the processor with the key it came from.
                        if (isResponse) {
                            j.a(processor.a, "$stats_recv_response");
                        } else {
                            processor.a(messageId, part, c.e.a.o.a_2.b[index]);
                        }
                    }
                    index++;
                } while (index < c.e.a.o.a_2.b.length);
                // What is left of data after the parts were removed is dispatched only if
                // handleWhole survived the loop; without a type key it is reported under
                // "$stats_bad_recv_messages" instead.
                if (handleWhole) {
                    String typeKey = data.a(Constants.a(""), (String) null);
                    if (typeKey == null) {
                        j.a(processor.a, "$stats_bad_recv_messages");
                    } else {
                        processor.a(messageId, data, typeKey);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            throw null;
        }
    }

    @Override
    public void onMessageSent(String messageId) {
        a_2 dispatcher = this.h;
        if (dispatcher != null) {
            try {
                f_2.b(dispatcher.a);
                c.e.a.q.c.a_2.b(dispatcher.a);
                // Forwards only the id of the sent message to the processor.
                dispatcher.b.a(messageId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            throw null;
        }
    }

    @Override
    public void onSendError(String messageId, Exception exception) {
        a_2 dispatcher = this.h;
        if (dispatcher != null) {
            try {
                f_2.b(dispatcher.a);
                c.e.a.q.c.a_2.b(dispatcher.a);
                // Forwards the id with the exception's message text, which can be null.
                dispatcher.b.a(messageId, exception.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            throw null;
        }
    }
}
