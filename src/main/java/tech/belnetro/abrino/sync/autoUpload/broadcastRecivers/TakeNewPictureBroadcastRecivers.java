/*
 * Reacts to a broadcast carrying the URI of a new picture. If photo auto-upload is enabled, it
 * resolves the URI to a file path and starts DcimTaskServices with a single upload task for that
 * file. On Android 6.0 and later it first checks storage read and write permissions at run time.
 * If either is missing, it posts a notification that opens MainActivity instead of uploading.
 */
package tech.belnetro.abrino.sync.autoUpload.broadcastRecivers;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.Calendar;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.autoUpload.services.DcimTaskServices;
import tech.belnetro.abrino.sync.fileExplorer.activity.MainActivity;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.utils.AbsouloteFilePathFinder;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.recenttask.model.TaskAction;

public class TakeNewPictureBroadcastRecivers extends BroadcastReceiver {

	static final String TAG = TakeNewPictureBroadcastRecivers.class.getName();
	NotificationManager notificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (AppPreferences.getInstance(context).isAutoUploadPhoto()) {

			// Before API 23 storage permissions are granted at install, so only newer releases
			// need this run-time check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int readPermission;
				readPermission = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
				int writePermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

				if (readPermission == PackageManager.PERMISSION_DENIED || writePermission == PackageManager.PERMISSION_DENIED) {
					showPermissionNotification(context, context.getString(R.string.setPermisson));
					return;
				}
			}

			String filePath = AbsouloteFilePathFinder.getPath(context, intent.getData());
			File file = new File(filePath);
			// The remote path is DCIM_IMAGE followed by the bare file name. The size is read from
			// the file on disk now, and the MIME type is the generic image type.
			Item item = new Item(-1,file.getName(),"image/*",AppInfoProvider.DCIM_IMAGE+file.getName(),"",file.length(),false,null,"",Calendar.getInstance().getTimeInMillis(),Calendar.getInstance().getTime().toString());
			Intent uploadIntent = new Intent(context, DcimTaskServices.class);
			// The extras use an indexed scheme: item0 and localPath0 describe the one task and
			// itemCount gives the number of indexed pairs. This matches what
			// AutoUploadFolderService builds for several files.
			uploadIntent.putExtra("taskType", TaskAction.UPLOAD.name());
			uploadIntent.putExtra("item0", item);
			uploadIntent.putExtra("localPath0", file.getPath());
			uploadIntent.putExtra("itemCount", 1);
			context.startService(uploadIntent);
		}




	}

	private void showPermissionNotification(Context context, String statusMessage) {
		Intent i = new Intent(context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT lets this pending intent fire only once.
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT);
		Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(statusMessage)
				.setAutoCancel(true)
				.setSound(defaultSound)
				.setContentIntent(pi);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 makes a new permission notice replace an earlier one that is still shown.
		notificationManager.notify(0, notificationBuilder.build());
	}

}
