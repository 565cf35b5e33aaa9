/*
 * Both steps run on every broadcast this receiver gets, without checking the intent's action. The
 * first step sets or removes the clear-cache alarm from the stored keep-file preference. The
 * second re-arms one alarm for each enabled auto-upload folder. Each folder's stored start time is
 * moved forward by whole intervals until it lies after the current time, so the folder keeps its
 * original cadence.
 */
package tech.belnetro.abrino.sync.general.broadcastRecievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.List;

import tech.belnetro.abrino.sync.autoUpload.AutoUploadIntervals;
import tech.belnetro.abrino.sync.general.classes.AutoUploadFolder;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.general.utils.AlarmManager;

/*
 * Reschedules the clear-cache alarm and the auto-upload folder alarms after device boot.
*/
public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        configureClearCacheAlarm(context);
        scheduleAutoUploadAlarms(context);
    }

    /**
     * Folders come from the database singleton; an empty list schedules nothing.
     */
    private void scheduleAutoUploadAlarms(Context context) {
        SyncDatabase syncDatabase = SyncDatabase.getInstance(context);
        List<AutoUploadFolder> autoUploadFolders = syncDatabase.getEnabledAutoUploadFolders();
        for (AutoUploadFolder autoUploadFolder : autoUploadFolders) {
            Long startTime = autoUploadFolder.getAlarmStartTime();
            Long intervalMillis = AutoUploadIntervals.getIntervalMillis(autoUploadFolder.getTimeForCheck());
            // move the start time forward to the first occurrence after now
            while (Calendar.getInstance().getTimeInMillis() > startTime) {
                startTime += intervalMillis;
            }
            AlarmManager.setAutoUploadFolderAlarm(context, autoUploadFolder, intervalMillis, startTime);
        }
    }

    private void configureClearCacheAlarm(Context context) {
        int keepFileTime = AppPreferences.getInstance(context).getKeepFileTime();
        // 0 and 1 turn cache clearing off; 2 clears weekly, anything else every 30 days
        if(keepFileTime == 0 || keepFileTime == 1){
            AlarmManager.removeClearCache(context);
        } else if(keepFileTime == 2){
            // 604,800,000 ms is 7 × 86,400,000 ms per day; the 2,592,000,000 below is 30 such
            // days.
            AlarmManager.setClearCacheAlarm(context, 604800000L);
        } else {
            AlarmManager.setClearCacheAlarm(context, 2592000000L);
        }
    }
}
