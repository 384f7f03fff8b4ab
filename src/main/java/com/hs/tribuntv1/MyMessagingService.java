package com.hs.tribuntv1;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Title and body are read from the data map as they are. A missing "url" becomes an empty
        // string.
        new NotificationHelper(getApplicationContext()).showNotification(message.getData().get("title"), message.getData().get("body"), message.getData()
                .get("url") != null ? message.getData().get("url") : "");
    }
}
