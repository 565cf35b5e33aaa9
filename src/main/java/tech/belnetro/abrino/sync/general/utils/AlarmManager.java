package tech.belnetro.abrino.sync.general.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import tech.belnetro.abrino.sync.autoUpload.services.AutoUploadFolderService;
import tech.belnetro.abrino.sync.general.classes.AutoUploadFolder;
import tech.belnetro.abrino.sync.general.services.ClearCacheService;

/**
 * Repeating alarms of the auto-upload folders and of the keep-files option, over the framework
 * android.app.AlarmManager. Setting an alarm again replaces the earlier one with the same request
 * code.
 */
public class AlarmManager {

    /**
     * Folder alarms use the folder's alarm code (1000 and up) with another service, so this code
     * never meets them.
     */
    private static final int CLEAR_CACHE_ALARM_CODE = 1;

    public static void setAutoUploadFolderAlarm(Context context, AutoUploadFolder folder, long intervalMillis, long startAtMillis) {
        getAlarmManager(context).setRepeating(android.app.AlarmManager.RTC_WAKEUP, startAtMillis, intervalMillis, getFolderIntent(context, folder));
    }

    public static void removeAutoUploadFolderAlarm(Context context, AutoUploadFolder folder) {
        PendingIntent pendingIntent = getFolderIntent(context, folder);
        getAlarmManager(context).cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * The first run is one interval from now. The interval is also how long a downloaded file is
     * kept, so ClearCacheService gets it as "keepMillis".
     */
    public static void setClearCacheAlarm(Context context, long intervalMillis) {
        getAlarmManager(context).setRepeating(android.app.AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis, intervalMillis, getClearCacheIntent(context, intervalMillis));
    }

    public static void removeClearCache(Context context) {
        PendingIntent pendingIntent = getClearCacheIntent(context, 0);
        getAlarmManager(context).cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Carries the folder's fields as the extras AutoUploadFolderService reads.
     */
    private static PendingIntent getFolderIntent(Context context, AutoUploadFolder folder) {
        Intent intent = new Intent(context, AutoUploadFolderService.class);
        intent.putExtra("id", folder.getId());
        intent.putExtra("title", folder.getTitle());
        intent.putExtra("description", folder.getDescription());
        intent.putExtra("localPath", folder.getLocalPath());
        intent.putExtra("serverPath", folder.getServerPath());
        intent.putExtra("isOn", folder.isOn());
        intent.putExtra("timeForCheck", folder.getTimeForCheck());
        intent.putExtra("mimeType", folder.getMimeType());
        return PendingIntent.getService(context, folder.getAutoUploaderAlarmCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static PendingIntent getClearCacheIntent(Context context, long keepMillis) {
        Intent intent = new Intent(context, ClearCacheService.class);
        intent.putExtra("keepMillis", keepMillis);
        return PendingIntent.getService(context, CLEAR_CACHE_ALARM_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static android.app.AlarmManager getAlarmManager(Context context) {
        return (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
