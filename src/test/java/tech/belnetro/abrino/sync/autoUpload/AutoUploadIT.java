/*
 * Tests the auto-upload screen with Robolectric. The helpers open the screen, find a folder row by
 * its title, switch a folder on through the interval dialog and answer the folder picker. The
 * checks read the rows, the alarms set in AlarmManager, the preferences and the stub server's
 * storage. screen, row, folderSwitch, switchOn, alarms and SIX_HOURS are package-visible and
 * static so that AutoUploadRunIT can use them too. Opening screen() again after an action checks
 * that the state was stored, not only drawn.
 */
package tech.belnetro.abrino.sync.autoUpload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tech.belnetro.abrino.sync.Phone;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.scs_sdk.Stub;

/** Job 30: the auto-upload screen (default folders, intervals, camera switch, added folders). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")    // a screen tall enough to show every folder row
public class AutoUploadIT {

    /**
     * 6 * 3600 * 1000 = 21,600,000 ms. An added folder's alarm repeats at this interval, and
     * interval entry 1 at twice it (12 hours).
     */
    static final long SIX_HOURS = 6 * 3600 * 1000L;

    private String phone;

    @Before
    public void startedApp() throws Exception {
        // Clearing the singleton makes the next getInstance create the database for this test's
        // app instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(SyncDatabase.class, "instance", null);    // this phone's own database
        Phone.boot();
        phone = Phone.signedIn();
        AppPreferences.getInstance(Phone.app).setRegisterToken(true);
    }

    static AutoUploadActivity screen() {
        // Each call builds a new activity through create, start and resume, so calling it again
        // reads back what was saved.
        return Robolectric.buildActivity(AutoUploadActivity.class).setup().get();
    }

    /** The row of the folder with this title. */
    static View row(AutoUploadActivity screen, String title) {
        RecyclerView list = screen.findViewById(R.id.rcl_auto_upload_folder);
        // Idling the main looper lets the RecyclerView lay out and bind its rows. Only attached
        // children are searched, so a row that is off screen is not found.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString().equals(title))
                return list.getChildAt(i);
        // No row has that title yet. Callers poll on this null while a folder is being added.
        return null;
    }

    static SwitchCompat folderSwitch(AutoUploadActivity screen, int title) {
        // title is a string resource id. A missing row ends in a NullPointerException.
        return row(screen, screen.getString(title)).findViewById(R.id.switchCompact);
    }

    /** Switches the folder on and chooses the interval at this place in the picker. */
    static void switchOn(AutoUploadActivity screen, int title, int interval) {
        // The click opens the interval dialog, and the item at that index is chosen; for example,
        // 1 gives a 12-hour alarm.
        folderSwitch(screen, title).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(interval);
    }

    static ShadowAlarmManager alarms() {
        return shadowOf(Phone.app.getSystemService(AlarmManager.class));
    }

    /** Plays the file picker: the user chose this device folder. */
    private static void pick(AutoUploadActivity screen, File folder) {
        // The picker's result is fed straight back with receiveResult, so only its request intent
        // is checked here.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(1, picker.getIntExtra("nononsense.intent.MODE", -1));
        // The chosen folder comes back as a content URI under the app's FileProvider authority.
        Intent chosen = new Intent().setData(FileProvider.getUriForFile(Phone.app, "tech.belnetro.abrino.sync.provider", folder));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, chosen);
    }

    /** The alarm's first run is 30 s after the action that began at {@code before}. */
    private static void assertInThirtySeconds(long before, ScheduledAlarm alarm) {
        // The lower bound is the start of the action plus 30 s, and the upper bound is the time of
        // the check plus 30 s. For example, started at 1,000 and checked at 1,200, the trigger
        // must lie between 31,000 and 31,200.
        assertTrue(alarm.getTriggerAtMs() >= before + 30000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 30000);
    }

    @Test
    public void defaultFolderSwitchedOnWithAnIntervalThenOff() {
        AutoUploadActivity screen = screen();
        // Three default folders are listed, and the music and video folders start off.
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.rcl_auto_upload_folder)).getAdapter().getItemCount());
        assertFalse(folderSwitch(screen, R.string.musics).isChecked());
        assertFalse(folderSwitch(screen, R.string.dcim_video).isChecked());

        long now = System.currentTimeMillis();
        switchOn(screen, R.string.dcim_photo, 1);
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertInThirtySeconds(now, alarm);
        // Interval entry 1 gives 2 * 21,600,000 = 43,200,000 ms, which the row shows as
        // every_12_hours.
        assertEquals(2 * SIX_HOURS, alarm.getIntervalMs());
        assertEquals(screen.getString(R.string.every_12_hours),
                ((TextView) row(screen, screen.getString(R.string.dcim_photo)).findViewById(R.id.txtStatus)).getText().toString());
        assertTrue(folderSwitch(screen(), R.string.dcim_photo).isChecked());

        // Switching off cancels the alarm, and a fresh screen shows the folder off.
        folderSwitch(screen, R.string.dcim_photo).performClick();
        assertNull(alarms().peekNextScheduledAlarm());
        assertFalse(folderSwitch(screen(), R.string.dcim_photo).isChecked());
    }

    @Test
    public void cancellingTheIntervalPickerLeavesTheFolderOff() {
        AutoUploadActivity screen = screen();
        folderSwitch(screen, R.string.musics).performClick();
        // Cancelling the dialog must leave the switch off and set no alarm.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertFalse(folderSwitch(screen, R.string.musics).isChecked());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void cameraSwitchAsksForStorageFirst() {
        shadowOf(Phone.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AutoUploadActivity screen = screen();
        SwitchCompat camera = screen.findViewById(R.id.switchUploadImageAfterTake);
        camera.performClick();
        assertFalse(camera.isChecked());
        assertFalse(AppPreferences.getInstance(Phone.app).isAutoUploadPhoto());
        // The permission request asks for WRITE_EXTERNAL_STORAGE as its second entry. Until it is
        // granted, the switch and its preference stay off.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[1]);

        shadowOf(Phone.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once storage is granted, the same click turns the preference on, and a new screen shows
        // the switch on.
        camera.performClick();
        assertTrue(AppPreferences.getInstance(Phone.app).isAutoUploadPhoto());
        assertTrue(((SwitchCompat) screen().findViewById(R.id.switchUploadImageAfterTake)).isChecked());
    }

    @Test
    public void pickedFoldersAreAddedAfterAskingTheServer() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        File notes = new File(Environment.getExternalStorageDirectory(), "Notes");
        docs.mkdirs();
        notes.mkdirs();
        // Notes already exists on the server and Docs does not, which decides which of the two
        // picks asks before adding.
        Files.createDirectories(Stub.storage(phone).resolve("syncs/Notes"));
        AutoUploadActivity screen = screen();

        long now = System.currentTimeMillis();
        screen.findViewById(R.id.imgAddNewFolder).performClick();
        pick(screen, docs);
        // Docs is added without a question and switched on. Its six-hour alarm carries the server
        // path /webdav/syncs/Docs/ in its intent.
        Phone.waitFor(() -> row(screen, "Docs") != null);
        assertTrue(((SwitchCompat) row(screen, "Docs").findViewById(R.id.switchCompact)).isChecked());
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertInThirtySeconds(now, alarm);
        assertEquals(SIX_HOURS, alarm.getIntervalMs());
        assertEquals("/webdav/syncs/Docs/", shadowOf(alarm.operation).getSavedIntent().getStringExtra("serverPath"));

        screen.findViewById(R.id.imgAddNewFolder).performClick();
        pick(screen, notes);
        // The existence check finishes before the dialog appears, so the test waits until the
        // accept button exists.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept) != null);
        assertEquals(screen.getString(R.string.folder_exist_file_repalce),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString());
        // Accepting adds the row and a second alarm, and the server folder is left in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
        assertTrue(row(screen, "Notes") != null);
        assertTrue(Files.isDirectory(Stub.storage(phone).resolve("syncs/Notes")));    // the probe left it there
        assertEquals(2, alarms().getScheduledAlarms().size());

        File plans = new File(Environment.getExternalStorageDirectory(), "Work/Plans");    // a folder in a folder
        plans.mkdirs();
        Files.createDirectories(Stub.storage(phone).resolve("syncs/Plans"));    // another folder of that name
        screen.findViewById(R.id.imgAddNewFolder).performClick();
        pick(screen, plans);
        // Even with a Plans folder on the server, the nested pick is added without a dialog, which
        // gives a third alarm.
        Phone.waitFor(() -> alarms().getScheduledAlarms().size() == 3);    // added at once, no question
    }

    @Test
    public void theDcimFolderCannotBeAddedAgain() {
        AutoUploadActivity screen = screen();
        screen.findViewById(R.id.imgAddNewFolder).performClick();
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        pick(screen, camera);
        // The camera folder is refused with the folder_add_befor toast, and the list keeps its
        // three rows.
        assertEquals(screen.getString(R.string.folder_add_befor), ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.rcl_auto_upload_folder)).getAdapter().getItemCount());
    }
}
