/*
 * Type 5 notification that blocks the device and signs the user out. Handling sets the
 * device-block flag in AppPreferences, which RefreshNotification clears again, and then logs out
 * through AccountManager. Tapping the shown notification opens SplashActivity instead of the base
 * class's MainActivity.
 */
package tech.belnetro.abrino.sync.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.notification.a.AppNotification;
import tech.belnetro.abrino.sync.splash.SplashActivity;
import tech.belnetro.scs_sdk.account.AccountManager;

public class SplashNotification extends AppNotification {

    public SplashNotification(Map<String, String> data) {
        super(data);

    }


    @Override
    protected PendingIntent createContentIntent() {

        // getContext returns the context stored by show, which sets it before calling this method.
        Intent notificationIntent = new Intent(getContext(), SplashActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return PendingIntent.getActivity(getContext(),
                0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

    }

    @Override
    public void onHandle(Context context) {
        super.onHandle(context);

        AppPreferences.getInstance(context).setDeviceBlock(true);

        AccountManager.logout(context);
    }
}
