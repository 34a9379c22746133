// Stand-in for the messaging host's service: hands each intent its host sends to the callbacks.
// Action MESSAGING_EVENT with extra "message_type": "message" or none (a message, the extras its data),
// "deleted_messages", "send_event" or "send_error" (extras "message_id", "error");
// action NEW_TOKEN with extra "token".
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (NEW_TOKEN.equals(action)) {
            onNewToken(intent.getStringExtra("token"));
        } else if (MESSAGING_EVENT.equals(action)) {
            String type = intent.getStringExtra("message_type");
            String messageId = intent.getStringExtra("message_id");
            if (type == null || type.equals("message")) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            } else if (type.equals("deleted_messages")) {
                onDeletedMessages();
            } else if (type.equals("send_event")) {
                onMessageSent(messageId);
            } else if (type.equals("send_error")) {
                onSendError(messageId, new Exception(intent.getStringExtra("error")));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String messageId) {
    }

    public void onSendError(String messageId, Exception exception) {
    }

    public void onNewToken(String token) {
    }
}
