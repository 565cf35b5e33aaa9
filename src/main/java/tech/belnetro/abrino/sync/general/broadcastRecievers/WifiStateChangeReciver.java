/*
 * On any broadcast, it reads the failed tasks selected by the true argument. Only when at least
 * one exists does it reset them and then start DcimTaskServices; with none, nothing is started.
 */
package tech.belnetro.abrino.sync.general.broadcastRecievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import tech.belnetro.abrino.sync.autoUpload.services.DcimTaskServices;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.recenttask.model.TaskRecord;

public class WifiStateChangeReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SyncDatabase database=SyncDatabase.getInstance(context);
        List<TaskRecord> tasks=database.getFailedTasks(true);
        if(tasks!=null&&tasks.size()>0){
            // The reset runs before the service starts, so the service sees the tasks already
            // reset.
            database.resetFailedTasks(true);
            context.startService(new Intent(context,DcimTaskServices.class));
        }

    }
}
