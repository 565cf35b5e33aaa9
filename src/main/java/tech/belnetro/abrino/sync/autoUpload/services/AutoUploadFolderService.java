/*
 * Uploads new or changed files from one local folder configured for auto-upload. onStartCommand
 * rebuilds the folder from intent extras and stops early unless the stored record for its local
 * path and MIME type exists and is switched on, and storage permission is granted. startUpload
 * then obtains a user token, fetchRemoteItems lists the matching server folder and stores the
 * listing in SyncDatabase, and uploadNewFiles checks local files against the database and hands
 * the qualifying ones to DcimTaskServices in one intent. Problems are reported as notifications
 * whose id tells the kind apart.
 */
package tech.belnetro.abrino.sync.autoUpload.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.autoUpload.AutoUploadUtils;
import tech.belnetro.abrino.sync.general.classes.AutoUploadFolder;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.general.network.NetworkChecker;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.general.utils.FileManager;
import tech.belnetro.abrino.sync.general.utils.UserTokenMAnager;
import tech.belnetro.abrino.sync.recenttask.RecentActivity;
import tech.belnetro.abrino.sync.recenttask.model.TaskAction;
import tech.belnetro.scs_sdk.callback.RequestListener;
import tech.belnetro.scs_sdk.callback.Result;
import tech.belnetro.scs_sdk.model.RemoteFileInfo;
import tech.belnetro.scs_sdk.network.SyncRequester;

public class AutoUploadFolderService extends Service {

	/**
	 * Set on each start and read later by the token and listing callbacks and by uploadNewFiles.
	 */
	private AutoUploadFolder folder;
	/**
	 * database and fileManager are created lazily on first use inside the callbacks.
	 */
	private SyncDatabase database;
	private FileManager fileManager;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky service may be restarted with a null intent, and in that case nothing is done.
		if (intent != null && intent.getExtras() != null) {
			folder = new AutoUploadFolder(intent.getExtras().getInt("id"),
					intent.getExtras().getString("title"),
					intent.getExtras().getString("description"),
					intent.getExtras().getString("localPath"),
					intent.getExtras().getString("serverPath"),
					intent.getExtras().getBoolean("isOn"),
					intent.getExtras().getInt("timeForCheck"),
					intent.getExtras().getString("mimeType"));

			// The extras only describe the folder. The stored record decides whether it is still
			// switched on, so a folder turned off after the start request is skipped.
			AutoUploadFolder folder = SyncDatabase.getInstance(this).getAutoUploadFolder(this.folder.getLocalPath(), this.folder.getMimeType());
			if (folder == null || !folder.isOn()) {
				return START_STICKY;
			}

			if (!AutoUploadUtils.checkStoragePermission(getApplicationContext())) {
				showNotification(getString(R.string.setPermisson), 5);
				return START_STICKY;
			}

			if (this.folder != null)
				startUpload();
			else
				showNotification(getString(R.string.error_auto_upload), 5);
		}

		return START_STICKY;
	}

	public void startUpload() {
		// The token callback drives the rest of the chain. On failure a notification with id 1 is
		// shown and nothing is uploaded.
		new UserTokenMAnager().getUsernamrAndToken(getApplicationContext(), false,
				true,
				new UserTokenMAnager.OnTokenCreationComplete() {
					@Override
					public void onSuccessful(String userName, String token) {
						fetchRemoteItems();
					}

					@Override
					public void onFailure(Exception e) {
						showNotification(getString(R.string.token_expir_login_again), 1);
					}
				});
	}

	private void fetchRemoteItems() {
		if (NetworkChecker.isAutoUploadAllowed()) {
			SyncRequester.getInstance(MyApplication.getInstance().getScsClient()).listFolder(folder.getServerPath(), Integer.MAX_VALUE, new RequestListener() {
				@Override
				public void onRequestSucceed(Result<?> result) {
					List<RemoteFileInfo> dcimItems = (List<RemoteFileInfo>) result.getValue();
					List<Item> items = new ArrayList<>();

					if (database == null)
						database = SyncDatabase.getInstance(getApplicationContext());
					if (dcimItems != null && dcimItems.size() > 0) {
						// the first entry is skipped
						for (int i = 1; i < dcimItems.size(); i++) {
							// Each remote entry becomes an Item with id -1. A missing content
							// length becomes 0. isCollection is true only for the text "true" in
							// any letter case, so null gives false.
							items.add(new Item(
									-1,
									dcimItems.get(i).getName(),
									dcimItems.get(i).getContentType(),
									dcimItems.get(i).getPath(),
									"",
									dcimItems.get(i).getContentLength() != null ? Long.parseLong(dcimItems.get(i).getContentLength()) : 0,
									Boolean.parseBoolean(dcimItems.get(i).getIsCollection()),
									null,
									dcimItems.get(i).getSha1(),
									parseServerTime(dcimItems.get(i).getCreationDate()),
									dcimItems.get(i).getLastModified()
							));
						}
					}

					// The listing is stored under the folder's server path before uploadNewFiles
					// runs, because that method queries the database for each local file.
					database.replaceItems(items, folder.getServerPath());
					uploadNewFiles();
				}

				@Override
				public void onRequestFailed(int errorCode) {
					// A failed listing still runs uploadNewFiles, which then works against
					// whatever the database already held.
					uploadNewFiles();
				}
			});
		} else {
			// When auto-upload is not allowed on the current network, only a notification with id
			// 3 is posted.
			showNotification(getString(R.string.image_auto_upload_error_check_net_connection), 3);
		}
	}

	private long parseServerTime(String date) {
		// The 'T' and 'Z' are quoted literals, so the text is read in the device's default time
		// zone. Text that does not match the pattern leaves the result at 0.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		long time = 0;
		try {
			time = simpleDateFormat.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * response doubles as the notification id, so messages with the same id replace each other: 5
	 * for permission and folder errors, 1 for token failure and 3 for a blocked network.
	 */
	public void showNotification(String message, int response) {
		Intent intent = new Intent(this, RecentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent =
				PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentIntent(pendingIntent)
				.setContentTitle(getString(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentText(message);


		notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = notificationBuilder.build();
		notificationManager.notify(response, notification);
	}

	private void uploadNewFiles() {
		// Both checks return quietly without a notification, unlike the checks in onStartCommand.
		if (!AutoUploadUtils.isExternalStorageMounted())
			return;
		if (!AutoUploadUtils.checkStoragePermission(getApplicationContext()))
			return;

		String folderName = folder.getLocalPath();
		List<File> files = AutoUploadUtils.listFilesRecursively(new File(folderName));
		Intent intent = new Intent(getApplicationContext(), DcimTaskServices.class);
		intent.putExtra("taskType", TaskAction.UPLOAD.name());
		int index = 0;
		for (File file : files) {
			if (folder.getMimeType().split("/")[0].trim().toLowerCase().equals("file")
					|| AutoUploadUtils.getMimeType(file.getPath()) != null && AutoUploadUtils.getMimeType(file.getPath()).split("/")[0].equals(folder.getMimeType().split("/")[0])) {
				if (fileManager == null)
					fileManager = new FileManager(getApplicationContext());
				if (database == null)
					database = SyncDatabase.getInstance(getApplicationContext());
				// A file is queued only if the hash check for its remote path returns true and no
				// upload task exists yet for its local path. The remote path is the server path
				// with the file name appended.
				if (database.hasFileHashChanged(folder.getServerPath() + file.getName(), fileManager.getHash(file)) && !database.hasTaskForLocalPath(file.getPath(), TaskAction.UPLOAD.name(), true)) {
					Item tmpItem = new Item(-1, file.getName(), AutoUploadUtils.getMimeType(file.getPath()), folder.getServerPath() + file.getName(), "", file.length(), false, null, "", Calendar.getInstance().getTimeInMillis(), Calendar.getInstance().getTime().toString());
					// Extras are indexed from 0, so three queued files give item0 to item2,
					// localPath0 to localPath2 and itemCount 3.
					intent.putExtra("item" + index, tmpItem);
					intent.putExtra("localPath" + index, file.getPath());
					intent.putExtra("taskCreator" + index, AutoUploadFolderService.class.getName());
					intent.putExtra("actionAfterCompelet" + index, "doNothing");
					index++;
				}
			}
		}
		// No service is started when no file qualifies.
		if (index > 0) {
			intent.putExtra("itemCount", index);
			startService(intent);
		}
	}
}
