/*
 * Base notification, built from a push message's key-value data and stored as a database row
 * through ORMLite annotations. Subclasses change behaviour at two hooks: onHandle runs the
 * type-specific side effect, and createContentIntent chooses what opens on a tap. show saves the
 * context, builds the tap intent and posts a system notification keyed by notifId, so a later
 * notification with the same id replaces the earlier one on screen.
 */
package tech.belnetro.abrino.sync.notification.a;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.fileExplorer.activity.MainActivity;

@DatabaseTable
public class AppNotification {

    /**
     * Not a database column; it stays null until show or the full constructor sets it, and
     * createContentIntent reads it.
     */
    Context context;
    @DatabaseField
    int notifId;
    @DatabaseField
    String title;
    @DatabaseField
    String titleEn;
    @DatabaseField
    String message;
    @DatabaseField
    String messageEn;
    @DatabaseField
    String date;
    /**
     * The numeric kind that NotificationFactory switches on; parse reads it again from the same
     * "type" key.
     */
    @DatabaseField
    int type;
    /**
     * Filled from the data only by UrlNotification and ViewNotification; parse does not set it.
     */
    @DatabaseField
    String url;

    // For ORMLite, which builds rows read from the table with a no-arg constructor
    AppNotification() {
    }

    public AppNotification(Map<String, String> data) {
        parse(data);

    }

    public AppNotification(Context context, int notifId, String title, String titleEn,
                           String message, String messageEn, String date, int type, String url) {
        this.context = context;
        this.notifId = notifId;
        this.title = title;
        this.titleEn = titleEn;
        this.message = message;
        this.messageEn = messageEn;
        this.date = date;
        this.type = type;
        this.url = url;
    }

    /**
     * "notif_id" and "type" must be decimal integers, or Integer.parseInt throws
     * NumberFormatException and construction fails. The other keys may be absent, which leaves
     * their fields null.
     */
    protected void parse(Map<String, String> data) {

        notifId = Integer.parseInt(data.get("notif_id"));
        title = data.get("title");
        titleEn = data.get("title_en");
        messageEn = data.get("message_en");
        message = data.get("message");
        date = data.get("date");
        type = Integer.parseInt(data.get("type"));
    }

    /**
     * Empty here; the subclasses call super first and then add their own effect.
     */
    public void onHandle(Context context) {

    }

    /**
     * FLAG_ONE_SHOT lets the tap intent fire only once, and CLEAR_TOP closes the activities above
     * an existing MainActivity instead of stacking a new copy on them.
     */
    protected PendingIntent createContentIntent() {

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return PendingIntent.getActivity(context,
                0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

    }

    public void show(Context context, NotificationManager notificationManager) {
        // Saved before createContentIntent runs, because the subclasses read it directly or
        // through getContext.
        this.context = context;

        PendingIntent pendingIntent = createContentIntent();


        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);//setting sound

        // BigTextStyle shows the full message when the notification is expanded, setContentText
        // gives the collapsed line, and setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(uri)
                .setContentIntent(pendingIntent);

        notificationManager.notify(notifId, notification.build());
    }

    public Context getContext() {
        return context;
    }

    public int getId() {
        return notifId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageEn() {
        return messageEn;
    }

    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

}
