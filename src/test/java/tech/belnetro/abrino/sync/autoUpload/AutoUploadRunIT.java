/*
 * Tests the background side of auto-upload with Robolectric: folder alarms, camera broadcasts, and
 * the boot and network-change receivers. Each path ends in DcimTaskServices sending files to the
 * stub server. The helpers stand in for the system: runStartedService builds and starts the
 * service the app asked for, broadcast calls each receiver the manifest declares for an intent,
 * and takePhoto supplies a media-store provider and the camera broadcast. Checks read the stub
 * storage and its log, the posted notifications, the alarms and the failed tasks in SyncDatabase.
 * A folder run takes two service starts: the folder service, then the service that receives the
 * queued items.
 */
package tech.belnetro.abrino.sync.autoUpload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import tech.belnetro.abrino.sync.Phone;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.autoUpload.services.AutoUploadFolderService;
import tech.belnetro.abrino.sync.autoUpload.services.DcimTaskServices;
import tech.belnetro.abrino.sync.general.classes.AutoUploadFolder;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.recenttask.RecentActivity;
import tech.belnetro.abrino.sync.setting.SettingActivity;
import tech.belnetro.abrino.sync.splash.SplashActivity;
import tech.belnetro.scs_sdk.Stub;

/**
 * Jobs 31-35: the scheduled folder run, new camera photos, alarms after boot and retries on a
 * network change, each ending in DcimTaskServices' uploads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class AutoUploadRunIT {

    private String phone;

    @Before
    public void startedApp() throws Exception {
        // A new phone: the app's process starts with its database and upload queue empty
        ReflectionHelpers.setStaticField(SyncDatabase.class, "instance", null);
        // Every static field of DcimTaskServices is nulled, whatever its name, so no queue or
        // state from an earlier test remains.
        for (Field field : DcimTaskServices.class.getDeclaredFields())
            if (Modifier.isStatic(field.getModifiers()))
                ReflectionHelpers.setStaticField(field, null);
        Phone.boot();
        phone = Phone.signedIn();
        AppPreferences.getInstance(Phone.app).setRegisterToken(true);
        // Mounted storage plus the jpg and mp4 mappings give the DCIM files their image and video
        // types by extension. The photo folder run later leaves the mp4 out.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
    }

    private Path onServer(String path) {
        return Stub.storage(phone).resolve(path);
    }

    private static File file(String name, String content) throws Exception {
        // Files go under the public DCIM folder with parents created, so a name like
        // Camera/new.jpg lands in DCIM/Camera.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The system starts the service the app asked for last, and returns the intent it was given. */
    @SuppressWarnings("unchecked")
    private static Intent runStartedService() throws Exception {
        // A one-slot array lets the lambda store the intent it polls for. The service class is
        // then loaded by the intent's component name and run with create and startCommand (flags
        // 0, start id 1). The intent is returned so tests can read its extras.
        Intent[] started = new Intent[1];
        Phone.waitFor(() -> (started[0] = shadowOf(Phone.app).getNextStartedService()) != null);
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(started[0].getComponent().getClassName());
        Robolectric.buildService(type, started[0]).create().startCommand(0, 1);
        return started[0];
    }

    /** The system hands a broadcast to the receivers the manifest names for it (data types included). */
    private static void broadcast(Intent intent) throws Exception {
        // Matching uses the manifest's intent filters, data types included. Each receiver is made
        // with its no-argument constructor, and onReceive runs at once on this thread. If nothing
        // matches, nothing runs.
        for (ResolveInfo receiver : Phone.app.getPackageManager().queryBroadcastReceivers(intent, 0))
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(Phone.app, intent);
    }

    private static Notification notice(int id) {
        return shadowOf(Phone.app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /** What DcimTaskServices' notification (id 1000) says, newest task first. */
    private static String uploadNotice() {
        return shadowOf(notice(1000)).getBigText().toString();
    }

    private static String opens(Notification notification) {
        // The class of the activity that tapping the notification would open.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    /** The camera saves a photo, the media store lists it and the camera announces it. */
    private static void takePhoto(String name) throws Exception {
        File photo = file("Camera/" + name, "photo " + name);
        // This provider answers every query with one row whose DATA column is the photo's path.
        // Whatever the app asks of the media store for the broadcast's row therefore resolves to
        // the new file.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
                rows.addRow(new Object[]{photo.getPath()});
                return rows;
            }
            @Override public String getType(Uri uri) { return "image/jpeg"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String where, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        // Row id 1 of the external images table with type image/jpeg, so receivers that filter on
        // the data type also match.
        broadcast(new Intent("android.hardware.action.NEW_PICTURE").setDataAndType(row, "image/jpeg"));
    }

    private static void cameraSwitchOn() {
        AutoUploadIT.screen().findViewById(R.id.switchUploadImageAfterTake).performClick();
    }

    private static void online(boolean connected) {
        // null stands for no network, and connected means a Wi-Fi network in the CONNECTED state.
        shadowOf(Phone.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(!connected ? null
                : ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
    }

    @Test
    public void scheduledRunUploadsTheFolderNewPhotos() throws Exception {
        AutoUploadIT.switchOn(AutoUploadIT.screen(), R.string.dcim_photo, 0);
        file("Camera/new.jpg", "new photo");
        file("Camera/clip.mp4", "a video");
        file("Camera/old.jpg", "photo already uploaded");
        Files.createDirectories(onServer("syncs/Photos/DCIM"));
        // old.jpg is already on the server with the same content as the local file.
        Files.write(onServer("syncs/Photos/DCIM/old.jpg"), "photo already uploaded".getBytes(StandardCharsets.UTF_8));
        try (RandomAccessFile film = new RandomAccessFile(onServer("syncs/Photos/DCIM/film.mp4").toFile(), "rw")) {
            // 1L << 31 = 2,147,483,648 bytes, one more than Integer.MAX_VALUE, while the sparse
            // file takes almost no disk space.
            film.setLength(1L << 31);    // a 2 GiB video already there (sparse)
        }

        online(false);
        // Offline, the alarm's run posts notification 3 with the network error, and tapping it
        // opens RecentActivity.
        AutoUploadIT.alarms().fireAlarm(AutoUploadIT.alarms().peekNextScheduledAlarm());
        runStartedService();
        assertEquals(Phone.app.getString(R.string.image_auto_upload_error_check_net_connection), shadowOf(notice(3)).getContentText());
        assertEquals(RecentActivity.class.getName(), opens(notice(3)));

        online(true);    // six hours later
        AutoUploadIT.alarms().fireAlarm(AutoUploadIT.alarms().peekNextScheduledAlarm());
        // Online, the first start is the folder service from the alarm and the second is the
        // service given the queued items. Only new.jpg is queued; old.jpg, already on the server,
        // and clip.mp4 are left out.
        runStartedService();
        Intent queued = runStartedService();
        assertEquals(1, queued.getIntExtra("itemCount", 0));
        Phone.waitFor(() -> Files.exists(onServer("syncs/Photos/DCIM/new.jpg")));
        assertFalse(Files.exists(onServer("syncs/Photos/DCIM/clip.mp4")));
        Phone.waitFor(() -> uploadNotice().startsWith("new.jpg-" + Phone.app.getString(R.string.upload_file_successFully)));
    }

    @Test
    public void folderSwitchedOffBeforeItsAlarmFiresIsNotUploaded() throws Exception {
        AutoUploadActivity screen = AutoUploadIT.screen();
        AutoUploadIT.switchOn(screen, R.string.dcim_photo, 0);
        // The photo alarm's saved intent is kept so it can be run after that folder is switched
        // off.
        Intent photosAlarm = shadowOf(AutoUploadIT.alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        AutoUploadIT.folderSwitch(screen, R.string.dcim_photo).performClick();
        AutoUploadIT.switchOn(screen, R.string.dcim_video, 0);
        file("Camera/late.jpg", "a photo");
        file("Camera/clip.mp4", "a video");

        // The photo folder's alarm was already due; the video folder's fires after it
        Robolectric.buildService(AutoUploadFolderService.class, photosAlarm).create().startCommand(0, 1);
        AutoUploadIT.alarms().fireAlarm(AutoUploadIT.alarms().peekNextScheduledAlarm());
        runStartedService();
        Intent queued = runStartedService();
        assertEquals(1, queued.getIntExtra("itemCount", 0));
        assertEquals("clip.mp4", ((Item) queued.getSerializableExtra("item0")).getTitle());
    }

    @Test
    public void newCameraPhotoIsUploaded() throws Exception {
        cameraSwitchOn();
        takePhoto("IMG_1.jpg");
        runStartedService();
        // The photo goes to syncs/Photos/DCIM on the server, and the notice opens SplashActivity.
        // A file of the same name must also exist in AppInfoProvider.LOCAL_DCIM_IMAGE.
        Phone.waitFor(() -> Files.exists(onServer("syncs/Photos/DCIM/IMG_1.jpg")));
        Phone.waitFor(() -> uploadNotice().startsWith("IMG_1.jpg-" + Phone.app.getString(R.string.upload_file_successFully)));
        assertEquals(SplashActivity.class.getName(), opens(notice(1000)));
        assertTrue(new File(AppInfoProvider.LOCAL_DCIM_IMAGE, "IMG_1.jpg").exists());
    }

    @Test
    public void photoTakenWhileTheFirstWaitsForItsTokenIsUploadedAfterIt() throws Exception {
        cameraSwitchOn();
        AppPreferences.getInstance(Phone.app).setRegisterToken(false);    // the device is not registered yet
        takePhoto("IMG_5.jpg");
        runStartedService();
        takePhoto("IMG_6.jpg");
        runStartedService();
        Phone.waitFor(() -> Files.exists(onServer("syncs/Photos/DCIM/IMG_6.jpg")));
        // The log must hold exactly one PUT for IMG_5.jpg, so it is neither dropped nor repeated
        // while IMG_6 follows. The trailing space keeps a longer name from matching.
        assertEquals(1, Files.readAllLines(Stub.DIR.resolve("server.log"), StandardCharsets.UTF_8).stream()
                .filter(line -> line.startsWith("PUT ") && line.contains("/webdav/syncs/Photos/DCIM/IMG_5.jpg ")).count());
    }

    @Test
    public void photoWhileTheSwitchIsOffStaysOnThePhone() throws Exception {
        takePhoto("IMG_2.jpg");
        // With the camera switch off, the broadcast starts no service.
        assertNull(shadowOf(Phone.app).getNextStartedService());
    }

    @Test
    public void folderAlarmIsSetAgainAfterBoot() throws Exception {
        // A folder added seven hours ago, its interval now chosen again (12 hours)
        AutoUploadIT.screen();
        // The start is seven hours ago. With a 12-hour interval the next run is start + 12 h,
        // about five hours from now, not twelve hours after the boot.
        long start = System.currentTimeMillis() - 7 * 3600 * 1000L;
        AutoUploadFolder docs = new AutoUploadFolder(-1, "Docs", "-", "/sdcard/Docs", "/webdav/syncs/Docs/", true, 0, "file/*");
        docs.setAlarmStartTime(start);
        SyncDatabase.getInstance(Phone.app).saveAutoUploadFolder(docs);
        AutoUploadActivity screen = AutoUploadIT.screen();
        // Tapping the status opens the interval dialog, where entry 1 is 12 hours.
        AutoUploadIT.row(screen, "Docs").findViewById(R.id.txtStatus).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);

        // The phone restarts without alarms
        Phone.app.getSystemService(AlarmManager.class).cancel(AutoUploadIT.alarms().peekNextScheduledAlarm().operation);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ScheduledAlarm again = AutoUploadIT.alarms().peekNextScheduledAlarm();
        // The boot receiver rebuilds exactly one alarm from the stored folder: first run at start
        // + 43,200,000 ms, repeating every 12 hours, for /sdcard/Docs.
        assertEquals(start + 2 * AutoUploadIT.SIX_HOURS, again.getTriggerAtMs());
        assertEquals(2 * AutoUploadIT.SIX_HOURS, again.getIntervalMs());
        assertEquals("/sdcard/Docs", shadowOf(again.operation).getSavedIntent().getStringExtra("localPath"));
        assertEquals(1, AutoUploadIT.alarms().getScheduledAlarms().size());
    }

    @Test
    public void failedUploadIsRetriedWhenTheNetworkChanges() throws Exception {
        cameraSwitchOn();
        online(false);
        takePhoto("IMG_3.jpg");
        runStartedService();
        // Offline, the upload fails and is stored as one failed task.
        assertEquals(1, SyncDatabase.getInstance(Phone.app).getFailedTasks(true).size());

        online(true);
        // The Wi-Fi state broadcast makes the receiver start a service that uploads the failed
        // photo.
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        runStartedService();
        Phone.waitFor(() -> Files.exists(onServer("syncs/Photos/DCIM/IMG_3.jpg")));
    }

    @Test
    public void wifiOnlyPhotoWaitsOnMobileDataUntilWifi() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The upload-when setting is set to Wi-Fi by choosing that entry's text in its dialog.
        Phone.tap(settings, R.string.setting_upload_when);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).clickFirstItemContainingText(settings.getString(R.string.wifi));
        cameraSwitchOn();
        // On a connected mobile network, the photo is not sent and waits as a failed task.
        shadowOf(Phone.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, State.CONNECTED));
        takePhoto("IMG_4.jpg");
        runStartedService();
        assertEquals(1, SyncDatabase.getInstance(Phone.app).getFailedTasks(true).size());
        assertFalse(Files.exists(onServer("syncs/Photos/DCIM/IMG_4.jpg")));

        online(true);
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        runStartedService();
        Phone.waitFor(() -> Files.exists(onServer("syncs/Photos/DCIM/IMG_4.jpg")));
    }

    @Test
    public void networkChangeWithoutFailedUploadsStartsNothing() throws Exception {
        // With no failed tasks, the same broadcast starts no service.
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        assertNull(shadowOf(Phone.app).getNextStartedService());
    }
}
