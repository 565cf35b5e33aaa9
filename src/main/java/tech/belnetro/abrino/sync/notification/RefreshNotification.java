/*
 * Type 10 notification: after the base handling, it sets the device-block flag in AppPreferences
 * to false, the reverse of what SplashNotification sets.
 */
package tech.belnetro.abrino.sync.notification;

import android.content.Context;

import java.util.Map;

import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.notification.a.AppNotification;

public class RefreshNotification extends AppNotification {

    public RefreshNotification(Map<String, String> data) {
        super(data);

    }

    @Override
    public void onHandle(Context context) {
        super.onHandle(context);
        AppPreferences.getInstance(context).setDeviceBlock(false);

    }

}
