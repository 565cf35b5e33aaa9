/*
 * Notification for types 0 and 1 that carries a link. Handling saves the link and message in
 * AppPreferences along with the current app version, and type 1 also records a forced update.
 * Tapping the notification opens the link with ACTION_VIEW.
 */
package tech.belnetro.abrino.sync.notification.a;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;

public class UrlNotification extends AppNotification {

    public UrlNotification(Map<String, String> data) {
        super(data);
        // Set after super(data), because the base parse does not read "url".
        url = data.get("url");
    }

    @Override
    public void onHandle(Context context) {

        if (type == 1) {
            // Only type 1 records a forced update; type 0 only stores the link and message below.
            AppPreferences.getInstance(context).saveForceUpdate(true, "" + AppInfoProvider.getAppVersion(context));
        }

        AppPreferences.getInstance(context).saveDownloadLink(url, "" + AppInfoProvider.getAppVersion(context));
        AppPreferences.getInstance(context).setUpdateMessage(message);

    }


    @Override
    protected PendingIntent createContentIntent() {
        // Uses the context that show stored before calling this method.
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context,
                0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

    }
}
