package com.hs.tribuntv1;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Title and body are read from the c() map as they are. A missing "url" becomes an empty
        // string.
        new NotificationHelper(getApplicationContext()).showNotification((String) message.c().get("title"), (String) message.c().get("body"), message.c()
                .get("url") != null ? (String) message.c().get("url") : "");
    }
}
