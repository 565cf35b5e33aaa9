package tech.belnetro.abrino.sync.notification;

import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.notification.a.AppNotification;
import tech.belnetro.abrino.sync.notification.a.NotificationFactory;

/**
 * Receives the app's pushes: each message becomes the notification its type names, takes effect,
 * is shown, stored for the notification list and announced to it with "notifAdd". A new push
 * token is kept and marked unsent, so the next token check (UserTokenMAnager) registers it.
 */
public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        AppNotification notification = NotificationFactory.create(message.getData());
        notification.onHandle(this);
        notification.show(this, (NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        SyncDatabase.getInstance(this).insertNotification(notification);
        sendBroadcast(new Intent("notifAdd"));
    }

    @Override
    public void onNewToken(String token) {
        AppPreferences.getInstance(this).setFcmToken(token);
        AppPreferences.getInstance(this).setSendFcmTokenToServer(false);
    }
}
