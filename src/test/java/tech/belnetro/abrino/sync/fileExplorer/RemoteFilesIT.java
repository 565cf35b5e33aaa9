/*
 * Robolectric tests that drive the main file screen and the screens it opens (sub-folders,
 * previews, details, recent tasks) through their views, the way a person would. Each test writes
 * files straight into the server's folder on disk, then taps rows, sheets, dialogs and pickers.
 * Afterwards it checks both the list the screen shows and the files left on the server or in the
 * phone's local copy. signedIn runs before every test and sets the shared server path. act and
 * pullToRefresh work on the main field, so openMain, or a test's own assignment to main, must run
 * first. Helpers that wait for dialogs, rows or idle network let each step run only after the app
 * has answered the previous one.
 */
package tech.belnetro.abrino.sync.fileExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.Phone;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.fileDetails.FileDetailsActivity;
import tech.belnetro.abrino.sync.fileExplorer.activity.MainActivity;
import tech.belnetro.abrino.sync.fileExplorer.activity.SubFolderActivity;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.previewpages.FilePreviewActivity;
import tech.belnetro.abrino.sync.previewpages.fragment.AudioPreviewFragment;
import tech.belnetro.abrino.sync.previewpages.fragment.ImagePreviewFragment;
import tech.belnetro.abrino.sync.previewpages.fragment.VideoPreviewFragment;
import tech.belnetro.abrino.sync.recenttask.RecentActivity;
import tech.belnetro.abrino.sync.recenttask.services.TaskServices;
import tech.belnetro.scs_sdk.Stub;

/** Jobs 12-26: the remote folder on the main screen, as a person uses it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteFilesIT {

    /**
     * Root of the remote sync folder as a plain directory; put writes into it and assertions read
     * from it. It is only valid after signedIn has run.
     */
    private Path server;
    /**
     * The main screen act and pullToRefresh act on. Tests that recreate the activity must reassign
     * it, or later helpers would touch the destroyed instance.
     */
    private MainActivity main;

    @Before
    public void signedIn() throws Exception {
        // Order matters here: the process state is reset and the static sort flag cleared before
        // the app boots, so no ordering chosen by an earlier test leaks into this one.
        Phone.newProcess();
        // With this flag off, the expected lists throughout show folders first, then names in
        // descending character order. For example "[docs, New folder]" has 'd' after 'N', and
        // "[sync, c.txt, b.txt]" has three files.
        MyApplication.sortByDate = false;
        // local("") is the phone's whole local sync folder. Deleting it keeps a copy downloaded by
        // an earlier test from satisfying a Files.exists check in this one.
        FileUtils.deleteDirectory(local("").toFile());
        Phone.boot();
        // The server's storage for the signed-in account, narrowed to its "syncs" folder, which is
        // the folder the main screen lists.
        server = Stub.storage(Phone.signedIn()).resolve("syncs");
        // Both preference flags are set before any screen is built, so every screen of the test
        // starts with them already true.
        AppPreferences.getInstance(Phone.app).setRegisterToken(true);
        AppPreferences.getInstance(Phone.app).setSendFcmTokenToServer(true);
    }

    /**
     * Writes UTF-8 text at a path relative to the server root and overwrites any existing file
     * there. Parent folders are created first, so "docs/old/c.txt" makes both docs and docs/old.
     */
    private void put(String name, String text) throws Exception {
        Files.createDirectories(server.resolve(name).getParent());
        Files.write(server.resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    /** The phone's copy of a remote file. */
    private static Path local(String name) {
        // Plain string concatenation, so SDCARD_PATH must end with a separator. local("") yields
        // the folder itself, which signedIn deletes.
        return new File(AppInfoProvider.SDCARD_PATH + "syncs/" + name).toPath();
    }

    private static String text(int id) {
        return Phone.app.getString(id);
    }

    /**
     * setup() takes the activity through its creation and resume steps. The wait then covers the
     * asynchronous load of the server listing.
     */
    private void openMain(String shown) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRows(main, shown);
    }

    private static void waitForRows(Activity screen, String shown) throws Exception {
        // The comparison is against List.toString, so expected values are written like "[docs,
        // b.txt]", and "[]" means an empty list.
        Phone.waitFor(() -> rows(screen).equals(shown));
    }

    /** The names the screen's list shows, top to bottom. */
    private static String rows(Activity screen) {
        // Only rows currently attached as children are read, so rows scrolled out of the
        // RecyclerView are not part of the result.
        RecyclerView list = screen.findViewById(R.id.lstRootFiles);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtFileName)).getText().toString());
        return names.toString();
    }

    /**
     * Returns the row's relRoot view, the view the tests click. A missing name fails with the
     * current row list in the message, which makes a failing wait easy to read.
     */
    private static View row(Activity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.lstRootFiles);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.txtFileName)).getText().toString().equals(name))
                return list.getChildAt(i).findViewById(R.id.relRoot);
        throw new AssertionError(name + " is not in " + rows(screen));
    }

    /** A finger tap on the list row showing the text (lists that read touches, not clicks). */
    private static void touch(RecyclerView list, int textId, String shown) throws Exception {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (((TextView) child.findViewById(textId)).getText().toString().equals(shown)) {
                // The child's X and Y are relative to the list, which matches the coordinates the
                // list's own dispatch expects. A row at y=200 with height 100 is touched at y=250.
                float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        assertTrue(shown + " is not listed", list.canScrollVertically(1));
        list.scrollBy(0, list.getHeight() / 2);    // the finger swipes up
        // Idling the main looper lets the list lay out the rows it scrolled in before the search
        // runs again.
        shadowOf(Looper.getMainLooper()).idle();
        touch(list, textId, shown);
    }

    /** The dialog on top once it shows the view. */
    private static Dialog dialogWith(int id) throws Exception {
        // Waiting for the view, and not just for a showing dialog, skips any earlier dialog still
        // on top and covers a dialog whose content is filled in later.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the UI thread until the app's requests have all answered. */
    private static void quiet() throws Exception {
        // AsyncTask's shared pool is a ThreadPoolExecutor on Android, so its active count and
        // queue can be read. All three conditions must hold at once, because a finished request
        // may post a UI update that queues further work.
        ThreadPoolExecutor network = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Phone.waitFor(() -> network.getActiveCount() == 0 && network.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Picks an action of the row's "more" sheet. */
    private void act(String name, int action) throws Exception {
        // Only the "more" button opens the sheet. Its action rows are filled in after it shows,
        // hence the wait before touching one by its title text.
        row(main, name).findViewById(R.id.linMore).performClick();
        RecyclerView actions = dialogWith(R.id.rclActions).findViewById(R.id.rclActions);
        Phone.waitFor(() -> actions.getChildCount() > 0);
        touch(actions, R.id.txtTitle, text(action));
    }

    /** Types a name in the create/rename dialog and accepts it. */
    private static Dialog name(String name) throws Exception {
        // Each call waits for the name field again, so a second call after a rejected name reuses
        // the dialog that is still open. The dialog is returned so the caller can read the field's
        // error.
        Dialog dialog = dialogWith(R.id.edtFileFolderName);
        ((EditText) dialog.findViewById(R.id.edtFileFolderName)).setText(name);
        dialog.findViewById(R.id.btnAccept).performClick();
        return dialog;
    }

    /** Opens a folder in the move/copy picker and returns the picker. */
    private static Dialog pick(String folder) throws Exception {
        // The first quiet() lets the picker's folder listing finish before the touch. The second
        // lets the opened folder load, so calling pick again can go one level deeper, as with
        // pick("docs") followed by pick("sub").
        Dialog picker = dialogWith(R.id.rclListOfItem);
        RecyclerView folders = picker.findViewById(R.id.rclListOfItem);
        Phone.waitFor(() -> folders.getChildCount() > 0);
        quiet();
        touch(folders, R.id.txtFolderName, folder);
        quiet();
        return picker;
    }

    /** The question or message box on top. */
    private static AlertDialog alert() throws Exception {
        // Matches only AlertDialog, so custom dialogs on top are ignored until a question or
        // message box shows.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(int button) throws Exception {
        // Takes DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
        alert().getButton(button).performClick();
    }

    private static String message() throws Exception {
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    /** A view of the popup window open over the screen. */
    private static View popup(Activity screen, int id) {
        // Windows are searched from the last added to the first, so the most recently opened popup
        // wins when several contain the id.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews();
        for (int i = windows.size() - 1; i >= 0; i--)
            if (windows.get(i).findViewById(id) != null)
                return windows.get(i).findViewById(id);
        throw new AssertionError("no popup");
    }

    private static Intent startedActivity() throws Exception {
        // A one-element array carries the intent out of the lambda, because a lambda can only
        // capture effectively final locals. getNextStartedActivity consumes each intent it
        // returns, so repeated calls walk through the started activities in order.
        Intent[] started = new Intent[1];
        Phone.waitFor(() -> (started[0] = shadowOf(Phone.app).getNextStartedActivity()) != null);
        return started[0];
    }

    private void pullToRefresh() throws Exception {
        // The gesture goes from y=50 down to y=1050 in 30-pixel steps (60, 90 … 1050, that is 34
        // moves), which is far enough for the layout to start refreshing on release.
        SwipeRefreshLayout list = main.findViewById(R.id.swipeResfreshLayout);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 1050; y += 30)
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1100, MotionEvent.ACTION_UP, 100, 1050, 0));
        // once the spinner has settled (an animation the phone would draw) the layout calls its listener
        assertTrue(list.isRefreshing());
        // The listener sits in a private support-library field read by reflection. If that field
        // name differed, this would throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list)).onRefresh();
    }

    @Test
    public void browsesTheFolderItsSubFoldersAndTheMediaRows() throws Exception {
        put("docs/a.txt", "hello");
        put("docs/old/c.txt", "c");
        put("b.txt", "bb");
        put("Photos/cat.png", "png");
        openMain("[docs, b.txt]");    // the media folders have their own rows
        row(main, "docs").performClick();
        SubFolderActivity docs = Phone.open(SubFolderActivity.class);
        waitForRows(docs, "[old, a.txt]");
        row(docs, "a.txt").performLongClick();
        docs.findViewById(R.id.btnMultiCopy).performClick();    // the picker opens; the folder stays shown
        // Dismissing the copy picker and idling must leave the sub-folder's rows as they were.
        dialogWith(R.id.rclListOfItem).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[old, a.txt]", rows(docs));
        // A deeper folder opens inside the same SubFolderActivity, so its rows replace the old
        // ones on the same screen.
        row(docs, "old").performClick();
        waitForRows(docs, "[c.txt]");

        touch(main.findViewById(R.id.rclSideMenu), R.id.txtTitle, text(R.string.side_menu_photos));
        // The side menu opens a new SubFolderActivity listing the Photos folder, which the main
        // list left out.
        waitForRows(Phone.open(SubFolderActivity.class), "[cat.png]");
    }

    @Test
    public void pullToRefreshShowsTheServersFolderAndOfflineKeepsTheList() throws Exception {
        put("b.txt", "bb");
        openMain("[b.txt]");
        put("a.txt", "a");
        Files.delete(server.resolve("b.txt"));
        pullToRefresh();
        waitForRows(main, "[a.txt]");

        ConnectivityManager network = (ConnectivityManager) Phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. The refresh then only shows a toast and
        // leaves the last list in place.
        shadowOf(network).setActiveNetworkInfo(null);
        pullToRefresh();
        assertEquals(text(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals("[a.txt]", rows(main));
    }

    @Test
    public void searchesTheCurrentFolder() throws Exception {
        put("docs/a.txt", "a");
        put("b.txt", "b");
        put("abc.txt", "abc");
        openMain("[docs, b.txt, abc.txt]");
        main.findViewById(R.id.imgSearch).performClick();
        EditText search = main.findViewById(R.id.edtSearch);
        search.setText("ab");
        waitForRows(main, "[abc.txt]");
        search.setText("zzz");
        waitForRows(main, "[]");
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_search_empty_result).getVisibility());
    }

    @Test
    public void sortsByDateOrName() throws Exception {
        put("b.txt", "older");
        // Waiting more than a second gives a.txt a later creation time, even in whole seconds, so
        // date order puts it first.
        Thread.sleep(1100);    // the server keeps creation times in seconds
        put("a.txt", "newer");
        openMain("[b.txt, a.txt]");
        main.findViewById(R.id.imgPopupMenu).performClick();
        popup(main, R.id.txtMenuSortDate).performClick();
        // Date order is newest first: a.txt then b.txt. Name order, descending, swaps them back.
        waitForRows(main, "[a.txt, b.txt]");
        main.findViewById(R.id.imgPopupMenu).performClick();
        popup(main, R.id.txtMenuSortAlphabetic).performClick();
        waitForRows(main, "[b.txt, a.txt]");
    }

    @Test
    public void createsAFolder() throws Exception {
        put("docs/a.txt", "a");
        openMain("[docs]");
        main.findViewById(R.id.fabAddFile).performClick();
        main.findViewById(R.id.btnCreateFolder).performClick();
        // An empty name is refused in place: the error appears on the input layout and no request
        // is made.
        Dialog dialog = name("");
        assertEquals(text(R.string.enterFolderName), ((TextInputLayout) dialog.findViewById(R.id.textInputLayout)).getError());
        // A name already taken by a folder is refused with an alert; its positive button closes it
        // before the next attempt.
        name("docs");
        assertEquals(text(R.string.folder_with_same_name_exsist), message());
        answer(DialogInterface.BUTTON_POSITIVE);

        main.findViewById(R.id.fabAddFile).performClick();
        main.findViewById(R.id.btnCreateFolder).performClick();
        name("New folder");
        waitForRows(main, "[docs, New folder]");
        // The new folder must exist on the server itself, not just as a row on the screen.
        assertTrue(Files.isDirectory(server.resolve("New folder")));
    }

    @Test
    public void uploadsAFilePickedWithTheSystemChooser() throws Exception {
        put("docs/a.txt", "a");
        openMain("[docs]");
        // The picked file sits in shared storage, outside the app's sync folder, so uploading it
        // cannot be confused with a local copy.
        File picked = new File(Environment.getExternalStorageDirectory(), "Download/notes.txt");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), "my notes".getBytes(StandardCharsets.UTF_8));
        main.findViewById(R.id.fabAddFile).performClick();
        main.findViewById(R.id.btnUploadFile).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Sends the system chooser's answer back to the activity, just as the platform would after
        // a person picks the file.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The upload is only carried out once TaskServices starts, so the server file cannot
        // appear before this call.
        Phone.startService(TaskServices.class);
        Phone.waitFor(() -> Files.exists(server.resolve("notes.txt")));
        assertEquals("my notes", read(server.resolve("notes.txt")));
        waitForRows(main, "[docs, notes.txt]");
        assertEquals(View.VISIBLE, row(main, "notes.txt").findViewById(R.id.linMore).getVisibility());

        RecentActivity recent = Robolectric.buildActivity(RecentActivity.class).setup().get();    // the done upload opens with the picked file
        ArrayList<View> found = new ArrayList<>();
        Phone.waitFor(() -> { recent.getWindow().getDecorView().findViewsWithText(found, "notes.txt", View.FIND_VIEWS_WITH_TEXT); return !found.isEmpty(); });
        View task = found.get(0);
        // Climbs from the text view to the nearest ancestor that holds the task row's linRoot.
        while (task.findViewById(R.id.linRoot) == null)
            task = (View) task.getParent();
        // Earlier starts are dropped so startedActivity returns the intent launched by the
        // preview's menu.
        shadowOf(Phone.app).clearNextStartedActivities();
        task.findViewById(R.id.linRoot).performClick();
        FilePreviewActivity preview = Phone.open(FilePreviewActivity.class);
        preview.findViewById(R.id.imgPopupMenu).performClick();
        popup(preview, R.id.txtMenuTitle).performClick();
        // The chooser wraps the real intent in EXTRA_INTENT; its data must be the originally
        // picked file, not a copy.
        assertEquals(Uri.fromFile(picked), ((Intent) startedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    @Test
    public void downloadsAFileOrAWholeFolder() throws Exception {
        put("b.txt", "bb");
        put("docs/a.txt", "aa");
        put("docs/c.txt", "cc");
        openMain("[docs, b.txt]");
        act("b.txt", R.string.downlaod);
        Phone.startService(TaskServices.class);
        Phone.waitFor(() -> Files.exists(local("b.txt")));
        assertEquals("bb", read(local("b.txt")));

        act("docs", R.string.downlaod);
        // The message box is a custom dialog found by its txtMessage view, not an AlertDialog, so
        // it is dismissed directly.
        assertEquals(text(R.string.folder_dont_have_any_file), ((TextView) dialogWith(R.id.txtMessage).findViewById(R.id.txtMessage)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        row(main, "docs").performClick();    // the app knows a folder's files once it has shown them
        waitForRows(Phone.open(SubFolderActivity.class), "[c.txt, a.txt]");
        act("docs", R.string.downlaod);
        answer(DialogInterface.BUTTON_POSITIVE);
        // RecentActivity is opened before the service starts, as in the app's own flow after
        // confirming a folder download.
        Phone.open(RecentActivity.class);
        Phone.startService(TaskServices.class);
        Phone.waitFor(() -> Files.exists(local("docs/a.txt")) && Files.exists(local("docs/c.txt")));
        assertEquals("cc", read(local("docs/c.txt")));
    }

    @Test
    public void opensAndPreviewsFiles() throws Exception {
        put("cat.png", "png");
        put("song.mp3", "mp3");
        put("clip.mp4", "mp4");
        put("report.pdf", "pdf");
        // Registers the local paths with the shadow player (3000 ms long, no preparation delay),
        // so the audio and video previews can load what the download writes.
        for (String media : new String[]{"song.mp3", "clip.mp4"})    // what the phone's player reads in them
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local(media).toString()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        openMain("[song.mp3, report.pdf, clip.mp4, cat.png]");
        // The files and previews arrays line up by index: cat.png with the image preview, song.mp3
        // with audio, clip.mp4 with video.
        Class<?>[] previews = {ImagePreviewFragment.class, AudioPreviewFragment.class, VideoPreviewFragment.class};
        String[] files = {"cat.png", "song.mp3", "clip.mp4"};
        for (int i = 0; i < files.length; i++) {
            row(main, files[i]).performClick();
            FilePreviewActivity preview = Phone.open(FilePreviewActivity.class);
            Phone.startService(TaskServices.class);    // the preview downloads the file first
            Class<?> shown = previews[i];
            Phone.waitFor(() -> shown.isInstance(preview.getSupportFragmentManager().findFragmentById(R.id.container)));
            // Each file's content is its extension; for example "cat.png" yields "png", which put
            // wrote. This shows the preview downloaded the file to its local path.
            assertEquals(files[i].substring(files[i].indexOf('.') + 1), read(local(files[i])));
        }

        // A PDF has no in-app preview. The preview screen only offers "open with", which sends
        // ACTION_VIEW for the local copy.
        row(main, "report.pdf").performClick();
        FilePreviewActivity other = Phone.open(FilePreviewActivity.class);
        Phone.startService(TaskServices.class);
        Phone.waitFor(() -> other.findViewById(R.id.linOpenWith).getVisibility() == View.VISIBLE);
        other.findViewById(R.id.linOpenWith).performClick();
        Intent view = startedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(local("report.pdf").toFile()), view.getData());
        // Once the copy is local, tapping the row starts the viewer intent directly, without
        // opening the preview screen.
        row(main, "report.pdf").performClick();    // now on the phone: straight to a viewer app
        assertEquals(Uri.fromFile(local("report.pdf").toFile()), startedActivity().getData());
    }

    @Test
    public void cancelsAPendingDownload() throws Exception {
        put("b.txt", "bb");
        openMain("[b.txt]");
        // Requests queued on this executor wait until runAll, so the download is still pending
        // when the cancel button is pressed.
        PausedExecutorService network = new PausedExecutorService();    // requests wait until it runs
        ShadowPausedAsyncTask.overrideExecutor(network);
        act("b.txt", R.string.downlaod);
        Phone.startService(TaskServices.class);
        // The cancel icon shows while the download is pending. After runAll, the row returns to
        // its "more" button and no local file must exist.
        Phone.waitFor(() -> row(main, "b.txt").findViewById(R.id.imgCancelDownload).isShown());
        row(main, "b.txt").findViewById(R.id.imgCancelDownload).performClick();
        network.runAll();
        Phone.waitFor(() -> row(main, "b.txt").findViewById(R.id.linMore).isShown());
        assertFalse(Files.exists(local("b.txt")));
    }

    @Test
    public void renamesAFile() throws Exception {
        // Covers the refusal paths, a normal rename, and renaming a file whose name also appears
        // inside its folder's path.
        put("b.txt", "bb");
        put("c.txt", "cc");
        put("sync", "s");    // its name is also part of its folder's: /webdav/syncs/sync
        openMain("[sync, c.txt, b.txt]");
        act("b.txt", R.string.rename);
        // "report" has no extension and is refused with the file-name error.
        Dialog dialog = name("report");
        assertEquals(text(R.string.enterFileName), ((TextInputLayout) dialog.findViewById(R.id.textInputLayout)).getError());
        name("c.txt");
        assertEquals(text(R.string.file_with_same_name_exsist), message());
        answer(DialogInterface.BUTTON_POSITIVE);

        act("b.txt", R.string.rename);
        name("d.txt");
        // Advancing the main looper's clock by a second runs any work the rename posted with a
        // delay before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForRows(main, "[sync, d.txt, c.txt]");
        assertEquals("bb", read(server.resolve("d.txt")));
        assertFalse(Files.exists(server.resolve("b.txt")));
        // Renaming "sync" must change only the file itself, even though "sync" also occurs in the
        // folder path.
        act("sync", R.string.rename);
        name("e.txt");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForRows(main, "[e.txt, d.txt, c.txt]");
    }

    @Test
    public void movesWithTheFolderPicker() throws Exception {
        put("a.txt", "new a");
        put("b.txt", "b");
        put("docs/a.txt", "old a");
        openMain("[docs, b.txt, a.txt]");
        act("a.txt", R.string.move);
        pick("docs").findViewById(R.id.txtOk).performClick();
        assertEquals(text(R.string.files_with_same_name_exsist_in_destinatin_path), message());
        answer(DialogInterface.BUTTON_POSITIVE);

        act("b.txt", R.string.move);
        pick("docs").findViewById(R.id.txtOk).performClick();
        waitForRows(main, "[docs, a.txt]");
        // The file has left the root and arrived in docs with its content unchanged.
        assertEquals("b", read(server.resolve("docs/b.txt")));
        assertFalse(Files.exists(server.resolve("b.txt")));
    }

    @Test
    public void copiesIntoAFolderMadeInThePicker() throws Exception {
        put("b.txt", "b");
        put("docs/a.txt", "a");
        openMain("[docs, b.txt]");
        act("b.txt", R.string.copy);
        Dialog picker = dialogWith(R.id.rclListOfItem);
        quiet();
        // The picker has already loaded its listing, so "new" is not shown there, and creating it
        // is refused only by the server's answer.
        Files.createDirectory(server.resolve("new"));    // another phone makes it meanwhile
        picker.findViewById(R.id.imgCreateNewFolder).performClick();
        for (String folder : new String[]{"new", "fresh"}) {
            ((EditText) picker.findViewById(R.id.edtFolderName)).setText(folder);
            picker.findViewById(R.id.imgCreateFolder).performClick();
            quiet();
        }
        // Only the "new" attempt should give this toast; "fresh" is then created and picked.
        assertTrue(ShadowToast.showedToast(text(R.string.file_with_same_name_exsist)));
        pick("fresh").findViewById(R.id.txtOk).performClick();
        Phone.waitFor(() -> text(R.string.file_copy_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("b", read(server.resolve("fresh/b.txt")));
        // A copy leaves the original in place, unlike the move tests.
        assertEquals("b", read(server.resolve("b.txt")));
        waitForRows(main, "[fresh, docs, b.txt]");
        row(main, "fresh").performClick();
        waitForRows(Phone.open(SubFolderActivity.class), "[b.txt]");
    }

    @Test
    public void deletesAFile() throws Exception {
        put("b.txt", "b");
        put("docs/a.txt", "a");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        waitForRows(screen.get(), "[docs, b.txt]");
        row(screen.get(), "b.txt").findViewById(R.id.linMore).performClick();
        dialogWith(R.id.rclActions);
        // Recreating the activity simulates a rotation: the old sheet goes away and main must
        // point at the new instance.
        main = screen.recreate().get();    // the phone turns with the row's sheet open: the sheet closes
        waitForRows(main, "[docs, b.txt]");
        act("b.txt", R.string.delete);
        // The negative answer keeps the file, so the row is still there for the second delete.
        answer(DialogInterface.BUTTON_NEGATIVE);
        act("b.txt", R.string.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForRows(main, "[docs]");
        assertFalse(Files.exists(server.resolve("b.txt")));
    }

    @Test
    public void showsFileDetailsAndActsFromTheirSheet() throws Exception {
        put("b.txt", "0123456789");
        put("docs/a.txt", "a");
        openMain("[docs, b.txt]");
        act("b.txt", R.string.details);
        FileDetailsActivity details = Phone.open(FileDetailsActivity.class);
        assertEquals("b.txt", ((TextView) details.findViewById(R.id.txtFileName)).getText().toString());
        // The content "0123456789" is plain text, so the type shown is text/plain.
        assertEquals("text/plain", ((TextView) details.findViewById(R.id.txtFileType)).getText().toString());
        details.findViewById(R.id.imgPopupMenu).performClick();
        RecyclerView actions = dialogWith(R.id.action_recycler_view).findViewById(R.id.action_recycler_view);
        Phone.waitFor(() -> actions.getChildCount() > 0);
        touch(actions, R.id.txtTitle, text(R.string.delete));
        answer(DialogInterface.BUTTON_POSITIVE);
        Phone.waitFor(details::isFinishing);
        assertFalse(Files.exists(server.resolve("b.txt")));
        // The details screen's result code is delivered to main manually, because the test built
        // main separately from the details activity.
        shadowOf(main).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), null);
        waitForRows(main, "[docs]");
    }

    @Test
    public void selectsSeveralRowsAndActsOnThem() throws Exception {
        put("b.txt", "b");
        put("c.txt", "c");
        put("d.txt", "d");
        put("docs/a.txt", "a");
        openMain("[docs, d.txt, c.txt, b.txt]");
        row(main, "d.txt").performLongClick();
        TextView title = main.findViewById(R.id.txtBarTitle);
        assertEquals("1 " + text(R.string.selected), title.getText().toString());
        main.findViewById(R.id.btnBarDeselectAll).performClick();
        main.findViewById(R.id.btnMultiMore).performClick();
        assertEquals(text(R.string.any_file_folder_select), ShadowToast.getTextOfLatestToast());

        row(main, "c.txt").performClick();
        row(main, "d.txt").performClick();
        assertEquals("2 " + text(R.string.selected), title.getText().toString());
        main.findViewById(R.id.btnMultiDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForRows(main, "[docs, b.txt]");
        assertFalse(Files.exists(server.resolve("c.txt")) || Files.exists(server.resolve("d.txt")));
    }

    @Test
    public void retriesWhatABatchLeftUndone() throws Exception {
        put("b.txt", "b");
        put("c.txt", "c");
        put("docs/a.txt", "a");
        openMain("[docs, c.txt, b.txt]");
        row(main, "b.txt").performLongClick();
        row(main, "c.txt").performClick();
        main.findViewById(R.id.btnMultiMore).performClick();
        RecyclerView actions = dialogWith(R.id.rclActions).findViewById(R.id.rclActions);
        Phone.waitFor(() -> actions.getChildCount() > 0);
        touch(actions, R.id.txtTitle, text(R.string.move));
        Dialog picker = pick("docs");
        // The clash is created after the picker has loaded docs, so only the server's answer to
        // the move reveals it.
        put("docs/c.txt", "another c");    // meanwhile another phone puts a c.txt there
        picker.findViewById(R.id.txtOk).performClick();

        Dialog result = dialogWith(R.id.btnTryAgain);
        assertEquals("b", read(server.resolve("docs/b.txt")));
        Files.delete(server.resolve("docs/c.txt"));
        result.findViewById(R.id.btnTryAgain).performClick();
        Phone.waitFor(() -> Files.exists(server.resolve("docs/c.txt")));
        assertEquals("c", read(server.resolve("docs/c.txt")));
        // The main list does not update on its own after the retry, so a pull brings it in line
        // with the server.
        pullToRefresh();
        waitForRows(main, "[docs]");
    }

    @Test
    public void runsTheActionsNamedOpenWithExportAndReupload() throws Exception {
        put("b.txt", "bb");
        openMain("[b.txt]");
        act("b.txt", R.string.openWith);
        Intent chooser = startedActivity();
        assertEquals(Uri.fromFile(local("b.txt").toFile()), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        assertEquals("bb", read(local("b.txt")));

        act("b.txt", R.string.export);
        Intent send = startedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(local("b.txt").toFile()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        Files.write(local("b.txt"), "bb edited".getBytes(StandardCharsets.UTF_8));
        act("b.txt", R.string.reupload);
        // read declares a checked exception, so the condition catches it and returns false, and
        // waiting continues while the server file is not yet the edited one.
        Phone.waitFor(() -> {
            try {
                return read(server.resolve("b.txt")).equals("bb edited");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void largeFolderStaysListedOverRefreshes() throws Exception {
        // Creates 55 files, f10 to f64. Two-digit numbers keep character order equal to numeric
        // order, so the descending list starts with f64.txt.
        for (int i = 10; i < 65; i++)
            put("f" + i + ".txt", "f");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the first rows are compared, since rows reads just the attached children of a long
        // list.
        Phone.waitFor(() -> rows(main).startsWith("[f64.txt, f63.txt"));
        for (int i = 0; i < 3; i++)    // each new task refreshes the list
            Phone.app.sendBroadcast(new Intent("newTaskAddToDatabase"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows(main).startsWith("[f64.txt, f63.txt"));
    }

    @Test
    public void listsPicksAndUploadsFilesOver2GiB() throws Exception {
        put("docs/sub/a.txt", "a");
        File film = new File(Environment.getExternalStorageDirectory(), "Download/film.iso");
        film.getParentFile().mkdirs();
        for (File file : new File[]{server.resolve("big.iso").toFile(), server.resolve("docs/big.iso").toFile(), film})
            try (RandomAccessFile big = new RandomAccessFile(file, "rw")) {
                // 1L << 31 is 2147483648 bytes, one more than Integer.MAX_VALUE, so any size kept
                // as an int would show a wrong value. setLength creates the file without writing
                // its bytes.
                big.setLength(1L << 31);    // 2 GiB (sparse)
            }
        openMain("[docs, big.iso]");
        act("big.iso", R.string.move);
        pick("docs");
        // The second pick opens "sub" inside the same picker after "docs", and OK moves the file
        // there.
        pick("sub").findViewById(R.id.txtOk).performClick();
        Phone.waitFor(() -> Files.exists(server.resolve("docs/sub/big.iso")));

        main.findViewById(R.id.fabAddFile).performClick();
        main.findViewById(R.id.btnUploadFile).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // Clearing started services makes the next started service the one the upload starts. Its
        // "item0" extra must carry the full size.
        shadowOf(Phone.app).clearStartedServices();
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(film)));
        assertEquals(1L << 31, ((Item) shadowOf(Phone.app).getNextStartedService().getSerializableExtra("item0")).getSize());
    }

    @Test
    public void previewsAnAudioFileThePlayerCannotRead() throws Exception {
        put("tune.mp3", "not audio");
        openMain("[tune.mp3]");
        row(main, "tune.mp3").performClick();
        FilePreviewActivity preview = Phone.open(FilePreviewActivity.class);
        Phone.startService(TaskServices.class);
        Phone.waitFor(() -> preview.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AudioPreviewFragment);
    }

    @Test
    public void renamesThenMovesFromTheDetailsScreenTurnedMeanwhile() throws Exception {
        put("sync", "s");    // its name is also part of its paths: /webdav/syncs/sync, .../syncs/sync
        put("docs/a.txt", "a");
        openMain("[docs, sync]");
        act("sync", R.string.downlaod);
        Phone.startService(TaskServices.class);
        Phone.waitFor(() -> Files.exists(local("sync")));
        act("sync", R.string.details);
        Intent shown = startedActivity();
        // Opening details first starts the viewer for the downloaded file through an intent with
        // no component. Those intents are skipped until the explicit FileDetailsActivity one
        // arrives.
        while (shown.getComponent() == null)    // the downloaded file opened in a viewer first
            shown = startedActivity();
        ActivityController<FileDetailsActivity> screen = Robolectric.buildActivity(FileDetailsActivity.class, shown).setup();
        screen.get().findViewById(R.id.imgPopupMenu).performClick();
        dialogWith(R.id.action_recycler_view);
        screen.recreate();    // the phone turns with the sheet open
        for (int action : new int[]{R.string.rename, R.string.move}) {
            // The rename closes the sheet, so it is opened again before "move" is picked.
            if (action == R.string.move)
                screen.get().findViewById(R.id.imgPopupMenu).performClick();
            RecyclerView actions = dialogWith(R.id.action_recycler_view).findViewById(R.id.action_recycler_view);
            Phone.waitFor(() -> actions.getChildCount() > 0);
            touch(actions, R.id.txtTitle, text(action));
            if (action == R.string.rename) {
                name("sync.txt");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // The local copy follows the rename, so the wait ends once sync.txt exists on the
                // phone.
                Phone.waitFor(() -> Files.exists(local("sync.txt")));
            }
        }
        // The last action of the loop, "move", opened the picker, so picking docs and pressing OK
        // completes it.
        pick("docs").findViewById(R.id.txtOk).performClick();
        Phone.waitFor(() -> Files.exists(server.resolve("docs/sync.txt")));
    }
}
