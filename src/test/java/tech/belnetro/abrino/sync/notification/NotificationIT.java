/*
 * Feeds intents straight into MessagingService, as the messaging library would, and checks their
 * effects. A push whose notif_id is 7 must be posted as notification 7 and must also appear in a
 * NotificationActivity that is already open. That screen starts out showing its error text and
 * switches to the list once the push is stored. A new token must end up in the account's device
 * property after the notification screen is opened. Setup sets the token-sent flag to true, and
 * the second test waits for that flag to read true before checking the server.
 */
package tech.belnetro.abrino.sync.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tech.belnetro.abrino.sync.Phone;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.scs_sdk.Stub;
import tech.belnetro.scs_sdk.account.d.SessionPrefs;

/** Jobs 47 and 48: pushes reach the app's messaging service, its token reaches the server, and the notification list. */
@RunWith(RobolectricTestRunner.class)
public class NotificationIT {

    private String phone;

    @Before
    public void startedApp() throws Exception {
        Phone.boot();
        phone = Phone.signedIn();
        AppPreferences.getInstance(Phone.app).setRegisterToken(true);
        AppPreferences.getInstance(Phone.app).setSendFcmTokenToServer(true);
    }

    /** What the messaging library does with a push or a new token: it starts the app's service with it. */
    private static void deliver(Intent intent) {
        // create runs before startCommand to follow the service lifecycle; flags 0 and start id 1
        // are the arguments of a first, plain start.
        Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aPushIsShownStoredAndListed() throws Exception {
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // With nothing stored yet, the list screen is expected to show its error text.
        assertEquals(View.VISIBLE, list.txtError.getVisibility());

        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("notif_id", "7").putExtra("type", "2")
                .putExtra("title", "More space").putExtra("message", "Your plan now holds 5 GB.").putExtra("date", "2026-12-16"));
        // Notification id 7 comes from the notif_id extra "7" in the push.
        Notification shown = shadowOf((NotificationManager) Phone.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("More space", shadowOf(shown).getContentTitle());
        // The list fills asynchronously, so the test waits for it to turn visible before counting
        // its single row.
        Phone.waitFor(() -> list.rclNotificationList.getVisibility() == View.VISIBLE);
        assertEquals(1, list.rclNotificationList.getAdapter().getItemCount());
        assertEquals(View.GONE, list.txtError.getVisibility());
    }

    @Test
    public void aNewPushTokenIsRegisteredAtTheNextTokenCheck() throws Exception {
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "push-token-1"));
        Robolectric.buildActivity(NotificationActivity.class).setup();
        // The server keeps the token under "device.", then the SDK's device id, then ".fcm".
        String key = "device." + SessionPrefs.create(Phone.app).getDeviceId() + ".fcm";
        // Waits until the app reports the token as sent, so the server read below is not made too
        // early.
        Phone.waitFor(() -> AppPreferences.getInstance(Phone.app).isSendFcmTokenToServer());
        assertEquals("push-token-1", Stub.account(phone).getProperty(key));
    }
}
