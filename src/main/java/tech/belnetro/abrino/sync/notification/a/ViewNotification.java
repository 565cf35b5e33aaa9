/*
 * Type 9 notification with no side effect when handled; a tap opens its "url" value with
 * ACTION_VIEW.
 */
package tech.belnetro.abrino.sync.notification.a;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

public class ViewNotification extends AppNotification {

    public ViewNotification(Map<String, String> data) {
        super(data);
        url = data.get("url");
    }

    /**
     * Does not call super, so handling does nothing at all.
     */
    @Override
    public void onHandle(Context context) {

    }


    @Override
    protected PendingIntent createContentIntent() {
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context,
                0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

    }
}
