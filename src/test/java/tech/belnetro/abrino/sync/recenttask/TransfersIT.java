/*
 * Exercises the transfer queue through its screens and directly. Downloads are queued from
 * MainActivity rows and TaskServices is started by hand to run them; RecentActivity and
 * ArchiveActivity show and act on the results. SyncDatabase's finished tasks and the stub server's
 * request log show what actually ran. Network work is held back by swapping the AsyncTask executor
 * for a PausedExecutorService, so a test can see a waiting state or cancel a task before any
 * request runs. The test then restores the thread pool and releases the held work. Helpers find
 * rows by their text, tap action-sheet entries and answer dialogs, all through Phone.waitFor.
 */
package tech.belnetro.abrino.sync.recenttask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.Phone;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.archive.ArchiveActivity;
import tech.belnetro.abrino.sync.fileExplorer.activity.MainActivity;
import tech.belnetro.abrino.sync.fileExplorer.fragment.FragmentFileExplorer;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.general.dialogs.MessageDialog;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.previewpages.FilePreviewActivity;
import tech.belnetro.abrino.sync.recenttask.model.TaskAction;
import tech.belnetro.abrino.sync.recenttask.model.TaskRecord;
import tech.belnetro.abrino.sync.recenttask.model.TaskState;
import tech.belnetro.abrino.sync.recenttask.services.TaskServices;
import tech.belnetro.scs_sdk.Stub;

/** Jobs 27-29: the transfer queue, the recent-tasks list and the archive of downloaded files. */
@RunWith(RobolectricTestRunner.class)
public class TransfersIT {

    /**
     * The signed-in account's syncs folder on the stub server; files put there are listed under
     * /webdav/syncs/.
     */
    private Path server;
    /**
     * Built once by download when a test has not already built it, so several downloads share one
     * main screen.
     */
    private MainActivity main;

    @Before
    public void signedIn() throws Exception {
        Phone.newProcess();
        // A static field, so each test sets it here instead of inheriting another test's value.
        MyApplication.sortByDate = false;
        // local("") is the phone's syncs folder itself, so every copy left by an earlier test is
        // removed before boot.
        FileUtils.deleteDirectory(local("").toFile());
        Phone.boot();
        server = Stub.storage(Phone.signedIn()).resolve("syncs");
        AppPreferences.getInstance(Phone.app).setRegisterToken(true);
        AppPreferences.getInstance(Phone.app).setSendFcmTokenToServer(true);
    }

    private void put(String name, String text) throws Exception {
        Files.createDirectories(server.resolve(name).getParent());
        Files.write(server.resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The phone's copy of a remote file. */
    private static Path local(String name) {
        // Mirrors the server path under AppInfoProvider.SDCARD_PATH; an empty name yields the
        // folder itself.
        return new File(AppInfoProvider.SDCARD_PATH + "syncs/" + name).toPath();
    }

    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable file gives null, so waits can compare with equals without
            // handling exceptions.
            return null;
        }
    }

    private static String text(int id) {
        return Phone.app.getString(id);
    }

    /** The list row (the child of the list) that shows the text, once it shows. */
    private static View row(Activity screen, String text) throws Exception {
        View[] row = new View[1];
        Phone.waitFor(() -> (row[0] = rowOf(screen.getWindow().getDecorView(), text)) != null);
        return row[0];
    }

    private static View rowOf(View screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the given text, ignoring case,
        // and the first hit is used.
        screen.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.isEmpty() ? null : found.get(0);
        // Climbs until the parent is a list, so the result is the whole row, for example the row
        // holding the "b.txt" label; null when nothing shows the text.
        while (view != null && !(view.getParent() instanceof AdapterView || view.getParent() instanceof RecyclerView))
            view = (View) view.getParent();
        return view;
    }

    /** A finger on the action of the sheet of actions open on top. */
    private static void pick(int action) throws Exception {
        // The sheet is built after the tap, so this waits until it shows and holds its action
        // list.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rclActions) != null);
        Phone.touch(ShadowDialog.getLatestDialog().findViewById(R.id.rclActions), text(action));
    }

    /** The main screen's download of a file, queued on TaskServices. */
    private void download(String name) throws Exception {
        if (main == null)
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the row's more menu, and the download entry of the sheet then queues the file.
        row(main, name).findViewById(R.id.linMore).performClick();
        pick(R.string.downlaod);
    }

    /** A copy on the phone, as a download left it. */
    private static void keep(String name, String text) throws Exception {
        Files.createDirectories(local(name).getParent());
        Files.write(local(name), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Types a name in the rename dialog and accepts it. */
    private static void name(String name) throws Exception {
        // Waits for the dialog that has the name field, so a leftover dialog is not typed into.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edtFileFolderName) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtFileFolderName)).setText(name);
        dialog.findViewById(R.id.btnAccept).performClick();
    }

    /** Answers the question on top with yes. */
    private static void yes() throws Exception {
        // Only a showing MessageDialog counts, so an earlier dialog of another kind is not
        // accepted.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
    }

    /** A view of the popup window open over the screen. */
    private static View popup(Activity screen, int id) {
        // The last view in the window manager is taken as the popup, since it opened last.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews();
        return windows.get(windows.size() - 1).findViewById(id);
    }

    /** How many times the server's log lists this request (method and path). */
    private static long asked(String method, String path) throws IOException {
        // A match needs the method plus a space at the start and the path plus a space inside, so
        // "GET /webdav/syncs/queued.txt " counts while a longer path beginning with the same text
        // does not.
        return Files.readAllLines(Stub.DIR.resolve("server.log"), StandardCharsets.UTF_8).stream()
                .filter(line -> line.startsWith(method + " ") && line.contains(path + " ")).count();
    }

    /** The state the queue saved for the finished task of this file, or null while none is finished. */
    private static Integer finished(String name) {
        // Returns the status of the first finished task whose path is this file's server path.
        for (TaskRecord task : SyncDatabase.getInstance(Phone.app).getFinishedTasks(false))
            if (task.getPath().equals("/webdav/syncs/" + name))
                return task.getStatus();
        return null;
    }

    /** A task request for one server file (and its copy on the phone), as the screens hand it to TaskServices. */
    private static Intent task(Class<?> to, TaskAction action, String name) {
        // One item per request: itemCount is 1, and item0 and localPath0 carry the file and its
        // phone copy under indexed keys.
        Item item = new Item(-1, name, "text/plain", "/webdav/syncs/" + name, "", 2, false, null, "", 0, "");
        return new Intent(Phone.app, to).putExtra("taskType", action.name()).putExtra("itemCount", 1).putExtra("item0", item)
                .putExtra("localPath0", local(name).toString());
    }

    private static int resultIcon(View row) {
        // The drawable's resource id tells the result icons apart, such as ic_close and ic_done.
        return shadowOf(((ImageView) row.findViewById(R.id.imgResult)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aQueuedDownloadOpensRecentFromItsNotificationAndShowsThere() throws Exception {
        put("b.txt", "bb");
        download("b.txt");
        PausedExecutorService network = new PausedExecutorService();    // requests wait until it runs
        ShadowPausedAsyncTask.overrideExecutor(network);
        TaskServices service = Phone.startService(TaskServices.class);
        // Sends the foreground notification's content intent, which is expected to open
        // RecentActivity.
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        RecentActivity recent = Phone.open(RecentActivity.class);
        // While the request is held, the row is expected to show ic_close; after runAll it must
        // become ic_done with the file present.
        assertEquals(R.drawable.ic_close, resultIcon(row(recent, "b.txt")));
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        network.runAll();
        Phone.waitFor(() -> Files.exists(local("b.txt")) && resultIcon(rowOf(recent.getWindow().getDecorView(), "b.txt")) == R.drawable.ic_done);

        // A finished download opens in FilePreviewActivity while its copy exists.
        row(recent, "b.txt").findViewById(R.id.linRoot).performClick();
        assertEquals(FilePreviewActivity.class.getName(), shadowOf(recent).getNextStartedActivity().getComponent().getClassName());
        Files.delete(local("b.txt"));
        // After the copy is deleted, a tap gives the file_not_exsist toast and starts nothing.
        row(recent, "b.txt").findViewById(R.id.linRoot).performClick();
        assertEquals(text(R.string.file_not_exsist), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recent).getNextStartedActivity());
    }

    @Test
    public void aFailedTaskIsRetriedRemovedOrCleared() throws Exception {
        put("b.txt", "bb");
        put("c.txt", "cc");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The long press starts selection and the plain tap adds c.txt, so the multi-select menu
        // downloads both files.
        row(main, "b.txt").performLongClick();
        row(main, "c.txt").performClick();
        main.findViewById(R.id.btnMultiMore).performClick();
        pick(R.string.downlaod);
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecentActivity recent = Phone.open(RecentActivity.class);    // it hands the two files to the queue
        ConnectivityManager network = Phone.app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, both tasks are expected to fail as soon as the service starts,
        // before the network is restored.
        shadowOf(network).setActiveNetworkInfo(null);
        Phone.startService(TaskServices.class);
        List<TaskRecord> failed = SyncDatabase.getInstance(Phone.app).getFinishedTasks(false);
        assertEquals(2, failed.size());
        for (TaskRecord task : failed)    // as the main screen queued them
            assertEquals(FragmentFileExplorer.class.getName() + " doNothing", task.getCreatorClassName() + " " + task.getActionAfterComplete());
        assertEquals(View.VISIBLE, row(recent, "b.txt").findViewById(R.id.imgError).getVisibility());
        assertEquals(View.VISIBLE, row(recent, "c.txt").findViewById(R.id.imgError).getVisibility());

        // The network is restored before the retry, so the retried b.txt can download.
        shadowOf(network).setActiveNetworkInfo(online);
        row(recent, "b.txt").findViewById(R.id.linRoot).performClick();
        pick(R.string.retry);
        Phone.waitFor(() -> Files.exists(local("b.txt")) && resultIcon(rowOf(recent.getWindow().getDecorView(), "b.txt")) == R.drawable.ic_done);
        // Tapping a failed row's result icon removes that task, and no copy of c.txt is made.
        row(recent, "c.txt").findViewById(R.id.imgResult).performClick();
        Phone.waitFor(() -> rowOf(recent.getWindow().getDecorView(), "c.txt") == null);
        assertFalse(Files.exists(local("c.txt")));

        recent.findViewById(R.id.imgPopupMenu).performClick();
        // The popup's title entry clears the list, leaving zero rows.
        popup(recent, R.id.txtMenuTitle).performClick();
        assertEquals(0, ((StickyListHeadersListView) recent.findViewById(R.id.list)).getCount());
    }

    @Test
    public void cancellingBeforeTheQueueIsBoundLeavesTheDownloadGoing() throws Exception {
        put("b.txt", "bb");
        // With binding refused, the main screen cannot reach the queue, so cancelling shows
        // error_when_cancel and the download still finishes.
        shadowOf(Phone.app).declareComponentUnbindable(new ComponentName(Phone.app, TaskServices.class));
        download("b.txt");
        PausedExecutorService network = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(network);
        Phone.startService(TaskServices.class);
        // Waits for the cancel icon to show, so the click hits a visible control.
        Phone.waitFor(() -> rowOf(main.getWindow().getDecorView(), "b.txt").findViewById(R.id.imgCancelDownload).isShown());
        row(main, "b.txt").findViewById(R.id.imgCancelDownload).performClick();
        assertEquals(text(R.string.error_when_cancel), ShadowToast.getTextOfLatestToast());
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        network.runAll();
        Phone.waitFor(() -> Files.exists(local("b.txt")));
    }

    @Test
    public void archiveRenamesAndDeletesAll() throws Exception {
        keep("b.txt", "b");
        keep("d.txt", "d");
        // The docs subfolder is included so that delete-all must also remove nested copies.
        keep("docs/a.txt", "a");
        ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
        row(archive, "b.txt").findViewById(R.id.imgMore).performClick();
        pick(R.string.rename);
        // Renaming to an existing name raises an alert with file_with_same_name_exsist and leaves
        // both files.
        name("d.txt");
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(text(R.string.file_with_same_name_exsist), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        row(archive, "b.txt").findViewById(R.id.imgMore).performClick();
        pick(R.string.rename);
        // A free name moves the content: c.txt holds "b" and b.txt is gone.
        name("c.txt");
        row(archive, "c.txt");
        assertEquals("b", read(local("c.txt")));
        assertFalse(Files.exists(local("b.txt")));

        archive.findViewById(R.id.imgPopupMenu).performClick();
        popup(archive, R.id.txtDeleteAll).performClick();
        yes();
        assertEquals(text(R.string.file_delete_success), ShadowToast.getTextOfLatestToast());
        // Delete-all removes the whole syncs folder, not only its files, and empties the list.
        assertFalse(Files.exists(local("")));
        assertEquals(0, ((ListView) archive.findViewById(R.id.rclArchiveItems)).getCount());
        archive.findViewById(R.id.imgPopupMenu).performClick();
        popup(archive, R.id.txtDeleteAll).performClick();
        // A second delete-all with nothing left shows noFileExist instead of a question.
        assertEquals(text(R.string.noFileExist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void archiveOpensDownloadsAgainOrRestoresACopy() throws Exception {
        put("b.txt", "bb");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main, "b.txt");    // the app knows the server has it
        keep("b.txt", "old");
        ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
        ListView list = archive.findViewById(R.id.rclArchiveItems);
        // An item click on a copy opens it in FilePreviewActivity.
        list.performItemClick(row(archive, "b.txt"), 0, 0);
        assertEquals(FilePreviewActivity.class.getName(), shadowOf(archive).getNextStartedActivity().getComponent().getClassName());

        row(archive, "b.txt").findViewById(R.id.imgMore).performClick();
        // Downloading again replaces "old" with the server's "bb"; the preview opens only after
        // the copy is in.
        pick(R.string.downlaod_again);
        Phone.startService(TaskServices.class);
        Phone.open(FilePreviewActivity.class);    // opened once the copy is in
        assertEquals("bb", read(local("b.txt")));

        // An edited copy is restored to the server; while held, the row shows wait_for_uplaod.
        keep("b.txt", "b edited");
        row(archive, "b.txt").findViewById(R.id.imgMore).performClick();
        pick(R.string.restore);
        PausedExecutorService network = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(network);
        Phone.startService(TaskServices.class);
        Phone.waitFor(() -> text(R.string.wait_for_uplaod).equals(
                ((TextView) rowOf(archive.getWindow().getDecorView(), "b.txt").findViewById(R.id.txtTaskStatus)).getText().toString()));
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        network.runAll();
        Phone.waitFor(() -> "b edited".equals(read(server.resolve("b.txt"))));
    }

    @Test
    public void archiveDeletesACopyOrTheSelectedOnes() throws Exception {
        keep("b.txt", "b");
        keep("c.txt", "c");
        keep("d.txt", "d");
        ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
        row(archive, "b.txt").findViewById(R.id.imgMore).performClick();
        pick(R.string.delete);
        Phone.waitFor(() -> rowOf(archive.getWindow().getDecorView(), "b.txt") == null);
        assertFalse(Files.exists(local("b.txt")));

        // Long press selects c.txt; after deselecting all, delete-all is expected to refuse with
        // select_file.
        row(archive, "c.txt").performLongClick();
        archive.findViewById(R.id.btnBarDeselectAll).performClick();
        archive.findViewById(R.id.btnBarMore).performClick();
        popup(archive, R.id.txtDeleteAll).performClick();
        assertEquals(text(R.string.select_file), ShadowToast.getTextOfLatestToast());
        ListView list = archive.findViewById(R.id.rclArchiveItems);
        // The item click at the row's own position selects c.txt again, so the second delete-all
        // removes only that file and leaves d.txt.
        list.performItemClick(row(archive, "c.txt"), list.getPositionForView(row(archive, "c.txt")), 0);
        archive.findViewById(R.id.btnBarMore).performClick();
        popup(archive, R.id.txtDeleteAll).performClick();
        yes();
        Phone.waitFor(() -> rowOf(archive.getWindow().getDecorView(), "c.txt") == null);
        assertFalse(Files.exists(local("c.txt")));
        assertTrue(Files.exists(local("d.txt")));
    }

    @Test
    public void aCancelledDownloadIsSavedAndTheNextRunsOnce() throws Exception {
        put("cancelled.txt", "aa");
        put("queued.txt", "qq");
        download("cancelled.txt");
        PausedExecutorService network = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(network);
        TaskServices service = Phone.startService(TaskServices.class);
        // The second download is queued while the first is held, and the second startService hands
        // it to the same queue.
        download("queued.txt");
        Phone.startService(TaskServices.class);
        // The first task is cancelled by its database id before any request runs.
        service.cancelTask(SyncDatabase.getInstance(Phone.app).getTaskByPath("/webdav/syncs/cancelled.txt", false).getId());
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        network.runAll();
        Phone.waitFor(() -> Integer.valueOf(TaskState.COMPLETE.getCode()).equals(finished("queued.txt")));
        assertEquals(Integer.valueOf(TaskState.CANCEL.getCode()), finished("cancelled.txt"));
        // Exactly one GET for queued.txt means the queued download ran once after the cancel.
        assertEquals(1, asked("GET", "/webdav/syncs/queued.txt"));
    }

    @Test
    public void anUploadWithoutATokenFails() throws Exception {
        keep("b.txt", "b");
        AppPreferences.getInstance(Phone.app).setDeviceBlock(true);
        // With the device block flag on, the upload is expected to be FAILED right after
        // startCommand, with no wait.
        Robolectric.buildService(TaskServices.class, task(TaskServices.class, TaskAction.UPLOAD, "b.txt")).create().startCommand(0, 1);
        assertEquals(Integer.valueOf(TaskState.FAILED.getCode()), finished("b.txt"));
    }

    @Test
    public void anUploadQueuedWhileTheFirstWaitsForItsTokenFollowsIt() throws Exception {
        keep("b.txt", "b");
        keep("c.txt", "c");
        AppPreferences.getInstance(Phone.app).setRegisterToken(false);    // the device is not registered yet
        // Two separate service starts, each with one upload; both files must reach the server.
        Robolectric.buildService(TaskServices.class, task(TaskServices.class, TaskAction.UPLOAD, "b.txt")).create().startCommand(0, 1);
        Robolectric.buildService(TaskServices.class, task(TaskServices.class, TaskAction.UPLOAD, "c.txt")).create().startCommand(0, 1);
        Phone.waitFor(() -> Files.exists(server.resolve("b.txt")) && Files.exists(server.resolve("c.txt")));
        // One PUT for c.txt means the second upload ran once, after the first.
        assertEquals(1, asked("PUT", "/webdav/syncs/c.txt"));
    }

    @Test
    public void aDeleteTaskReportsItsOwnPath() throws Exception {
        put("old.txt", "o");
        Robolectric.buildService(TaskServices.class, task(TaskServices.class, TaskAction.DELETE, "old.txt")).create().startCommand(0, 1);
        Intent[] done = new Intent[1];
        // Waits for a taskServices broadcast whose taskStatus is COMPLETE, then checks that its
        // path extra is the deleted file's own path.
        Phone.waitFor(() -> (done[0] = shadowOf(Phone.app).getBroadcastIntents().stream().filter(sent -> "taskServices".equals(sent.getAction())
                && sent.getIntExtra("taskStatus", 0) == TaskState.COMPLETE.getCode()).findFirst().orElse(null)) != null);
        assertEquals("/webdav/syncs/old.txt", done[0].getStringExtra("path"));
        assertFalse(Files.exists(server.resolve("old.txt")));
    }

    @Test
    public void recentHandsItsTasksOnOnceAlsoWhenTurned() throws Exception {
        // RecentActivity gets a download request in its start intent and is expected to pass it on
        // to a service.
        ActivityController<RecentActivity> recent = Robolectric.buildActivity(RecentActivity.class, task(RecentActivity.class, TaskAction.DOWNLOAD, "b.txt")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(handedOn() > 0);
        // After recreation, no further request may be passed on, so the task is not queued twice.
        recent.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, handedOn());
    }

    /** How many task requests the app handed to a service since last asked (bindings carry none). */
    private static int handedOn() {
        int handed = 0;
        // Drains every recorded service start and counts only those with a taskType extra, leaving
        // bind intents out of the count.
        for (Intent started; (started = shadowOf(Phone.app).getNextStartedService()) != null; )
            handed += started.hasExtra("taskType") ? 1 : 0;
        return handed;
    }

    @Test
    public void archiveWaitingForStorageIgnoresTheQueue() throws Exception {
        keep("b.txt", "b");
        // Storage is denied first, so the broadcast arrives while the archive is still waiting for
        // permission.
        shadowOf(Phone.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
        Phone.app.sendBroadcast(new Intent("newTaskAddToDatabase"));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Phone.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Empty arrays are passed with request code 2, so the row showing afterwards relies on the
        // screen finding the now-granted permission, not on the arrays.
        archive.onRequestPermissionsResult(2, new String[0], new int[0]);
        row(archive, "b.txt");
    }
}
