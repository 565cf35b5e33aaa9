/*
 * Drives the settings screen and the main screen under Robolectric to check what clearing the
 * cache, the keep-files choice and logout remove from the phone's storage and session. Before each
 * test, the setup wipes the two folders under the SD card path and signs in. Each test then writes
 * dated files with file(), acts on the screens through the Phone helpers and checks the results on
 * disk. Robolectric records service starts instead of running them. So wherever the app hands the
 * cleanup to ClearCacheService, clearCacheRuns finds that recorded start and runs the service by
 * hand. The keep-files test also reads and fires alarms through the shadow AlarmManager.
 */
package tech.belnetro.abrino.sync.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tech.belnetro.abrino.sync.Phone;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.fileExplorer.activity.MainActivity;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.services.ClearCacheService;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.scs_sdk.account.activities.CreateAccountActivity;
import tech.belnetro.scs_sdk.account.d.SessionPrefs;

/** What the settings clear on the phone: clear cache now (job 37), keep files (job 36), log out (job 9). */
@RunWith(RobolectricTestRunner.class)
public class CacheIT {

    /**
     * Milliseconds in a day: 24 * 60 * 60 * 1000 = 86,400,000. The L on the last factor makes the
     * product a long, so 7 * DAY and daysAgo * DAY are also computed as longs.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Runs before every test, so files left by an earlier test can't satisfy or break the
     * existence checks. FileUtils.deleteDirectory on a folder that is absent returns without
     * error.
     */
    @Before
    public void signIn() throws Exception {
        FileUtils.deleteDirectory(new File(AppInfoProvider.SDCARD_PATH + "abrino"));
        FileUtils.deleteDirectory(new File(AppInfoProvider.SDCARD_PATH + "syncs"));
        Phone.boot();
        Phone.signedIn();
        // Both flags are set to true before any screen opens, so each test starts with them
        // already on.
        AppPreferences.getInstance(Phone.app).setRegisterToken(true);
        AppPreferences.getInstance(Phone.app).setSendFcmTokenToServer(true);
    }

    /** A file on the phone, last changed the given days ago. */
    private static Path file(String path, int daysAgo) throws Exception {
        // The path is relative to SDCARD_PATH, so file("syncs/b.txt", 0) lands in the syncs folder
        // that the setup emptied.
        Path file = new File(AppInfoProvider.SDCARD_PATH + path).toPath();
        // Creates any missing parent folders first, because Files.write fails when the parent is
        // absent.
        Files.createDirectories(file.getParent());
        // The content is the path's own bytes, so each file is non-empty and differs from the
        // others.
        Files.write(file, path.getBytes());
        // Backdates the modification time: daysAgo 8 gives now minus 8 × 86,400,000 ms. The
        // keep-files test places 8 and 6 on either side of a seven-day limit.
        file.toFile().setLastModified(System.currentTimeMillis() - daysAgo * DAY);
        return file;
    }

    /** Runs the ClearCacheService the app started last, as the system would, to its end. */
    private static void clearCacheRuns() throws Exception {
        // A one-slot array lets the lambda below store the intent it found, since a lambda may
        // only capture effectively final locals.
        Intent[] started = new Intent[1];
        // Each poll takes the next recorded service start off the queue. The wait ends only when
        // that start is a ClearCacheService, so any other starts recorded before it are consumed
        // and dropped.
        Phone.waitFor(() -> (started[0] = shadowOf(Phone.app).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(ClearCacheService.class.getName()));
        // Builds the service with the found intent, then calls onCreate and onStartCommand with
        // flags 0 and start id 1, as on a first start.
        ClearCacheService service = Robolectric.buildService(ClearCacheService.class, started[0]).create().startCommand(0, 1).get();
        // Waits until the service has called stopSelf, which is the point where its clearing work
        // counts as finished.
        Phone.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /**
     * Shadow of the app's AlarmManager, through which the tests read, fire and inspect the alarms
     * the app scheduled.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf(Phone.app.getSystemService(AlarmManager.class));
    }

    @Test
    public void clearCacheEmptiesTheAppFoldersAndKeepsTheDownloads() throws Exception {
        // A thumbnail under abrino/thumbnails and a download under syncs, both with the current
        // time.
        Path thumbnail = file("abrino/thumbnails/cat.png", 0);
        Path download = file("syncs/b.txt", 0);
        // setup() takes the activity through create, start, resume and visible.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // One byte in the app's internal cache folder, to check that clearing reaches it too.
        Files.write(new File(settings.getCacheDir(), "page").toPath(), new byte[1]);
        Phone.tap(settings, R.string.setting_clear_cache);
        assertEquals(settings.getString(R.string.cacheClearSuccess), ShadowToast.getTextOfLatestToast());
        // The grandparent of the thumbnail is the abrino folder itself, so the whole folder must
        // be gone, not just the image.
        assertFalse(Files.exists(thumbnail.getParent().getParent()));
        assertFalse(new File(settings.getCacheDir(), "page").exists());
        // The syncs folder lies outside what this action clears, so the download must survive.
        assertTrue(Files.exists(download));
    }

    @Test
    public void keepFilesSetsItsAlarmWhichClearsOlderCopiesAndNeverRemovesIt() throws Exception {
        // Eight days old and inside a subfolder. The next file is six days old, so a seven-day
        // limit removes only this one.
        Path old = file("syncs/docs/old.txt", 8);
        Path recent = file("syncs/new.txt", 6);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Phone.tap(settings, R.string.setting_keep_files);
        // Picks the weekly option from the list dialog that the tap opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).clickFirstItemContainingText(settings.getString(R.string.everyWeek));
        assertEquals(settings.getString(R.string.everyWeek), ((TextView) settings.findViewById(R.id.txtKeepFilesValue)).getText());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The repeat interval must be seven days: 7 × 86,400,000 = 604,800,000 ms.
        assertEquals(7 * DAY, alarm.interval);

        // Fires the alarm as the system would. The app then starts ClearCacheService, which
        // clearCacheRuns finds and runs.
        alarms().fireAlarm(alarm);
        clearCacheRuns();
        // Checks the docs folder, not just old.txt, so the emptied subfolder must be removed as
        // well.
        assertFalse(Files.exists(old.getParent()));
        assertTrue(Files.exists(recent));
        // Cancels every scheduled alarm, leaving none before the boot broadcast.
        alarms().getScheduledAlarms().forEach(a -> Phone.app.getSystemService(AlarmManager.class).cancel(a.operation));
        Phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));    // the phone restarts without alarms
        // Waits until the app, on the boot broadcast, has scheduled the alarm again from the saved
        // choice.
        Phone.waitFor(() -> alarms().peekNextScheduledAlarm() != null);
        assertEquals(7 * DAY, alarms().peekNextScheduledAlarm().interval);

        // Choosing the never option must cancel the alarm and store 0 as the keep time.
        Phone.tap(settings, R.string.setting_keep_files);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).clickFirstItemContainingText(settings.getString(R.string.never));
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(0, AppPreferences.getInstance(Phone.app).getKeepFileTime());
        // With the keep time at 0, a direct start of the service must leave the six-day file in
        // place.
        Phone.app.startService(new Intent(Phone.app, ClearCacheService.class));    // as a logout does: kept
        clearCacheRuns();
        assertTrue(Files.exists(recent));
    }

    @Test
    public void logoutAsksThenClearsTheCopiesAndTheSessionForTheLoginScreen() throws Exception {
        Path download = file("syncs/b.txt", 0);
        // Stores the ordinal of the LOGOUT option as the keep-time setting.
        AppPreferences.getInstance(Phone.app).setKeepFileTime(KeepFilesOption.LOGOUT.ordinal());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reaches the settings through the side menu entry, so MainActivity starts SettingActivity
        // and later receives its result.
        Phone.touch(main.findViewById(R.id.rclSideMenu), main.getString(R.string.side_menu_preferences));
        SettingActivity settings = Phone.open(SettingActivity.class);
        Phone.tap(settings, R.string.setting_logout);
        // Answers no first: the settings screen must stay open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs pending main-looper work, so every effect of the click has happened before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isFinishing());
        Phone.tap(settings, R.string.setting_logout);
        // Then answers yes: the screen finishes and the cache service is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(settings::isFinishing);
        clearCacheRuns();
        // b.txt was written just now, so its removal follows from the logout setting, not from its
        // age.
        assertFalse(Files.exists(download));

        // Hands SettingActivity's result code and data back to MainActivity, as the system does
        // when a started activity finishes.
        shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // After the result is handled, no phone may remain in the stored session.
        assertNull(SessionPrefs.create(Phone.app).getPhone());
        // The login screen must then be the one that opens.
        Phone.open(CreateAccountActivity.class);
    }
}
