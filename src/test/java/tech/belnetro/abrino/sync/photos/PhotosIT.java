/*
 * Creates albums through PhotosActivity against the stub server's syncs/Photos folder and hands
 * back the photo picker's result by hand. openAlbum names a new album in the add dialog and waits
 * for both its server folder and its list row. It then opens the album and taps the add button of
 * the top fragment, which leaves a picker request for the test to answer. The tests check an
 * upload together with its server-side thumbnail, a recreated screen that keeps its album
 * fragment, and the toasts for a refused path and a cancelled pick.
 */
package tech.belnetro.abrino.sync.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tech.belnetro.abrino.sync.Phone;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.photos.activity.PhotosActivity;
import tech.belnetro.abrino.sync.photos.fargments.AlbumFileListFragment;
import tech.belnetro.scs_sdk.Stub;

/** Job 50: the photo albums, a new album and a photo uploaded into it. */
@RunWith(RobolectricTestRunner.class)
public class PhotosIT {

    private String phone;

    @Before
    public void startedApp() throws Exception {
        Phone.boot();
        phone = Phone.signedIn();
        AppPreferences.getInstance(Phone.app).setRegisterToken(true);
        // The Photos folder must exist on the server before the screen can list or create albums
        // under it.
        Files.createDirectories(Stub.storage(phone).resolve("syncs/Photos"));
    }

    private String thumbnail(String file) {
        try {
            // Thumbnails are kept as account properties named "thumbnail." plus the file's path
            // under the account.
            return Stub.account(phone).getProperty("thumbnail." + file);
        } catch (Exception e) {
            // Wrapped so the lookup can be used inside a waitFor lambda, which cannot throw
            // checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    private PhotosActivity openAlbum(String name) throws Exception {
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class).setup().get();
        photos.findViewById(R.id.fabAddFile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edtFileFolderName)).setText(name);
        dialog.findViewById(R.id.btnAccept).performClick();
        RecyclerView albums = photos.findViewById(R.id.rclListOfItem);
        // The folder is created on the server first; its row shows only after that, so the two
        // waits come in this order.
        Phone.waitFor(() -> Files.isDirectory(Stub.storage(phone).resolve("syncs/Photos/" + name)));
        // A one-slot holder for the lambda, filled with the matching row; when several rows match,
        // the last one is kept.
        View[] album = {null};
        Phone.waitFor(() -> {
            for (int i = 0; i < albums.getChildCount(); i++)
                if (((TextView) albums.getChildAt(i).findViewById(R.id.txtAlbumName)).getText().toString().equals(name))
                    album[0] = albums.getChildAt(i);
            return album[0] != null;
        });
        album[0].performClick();
        // Runs the pending fragment transaction, so the fragment list read next already contains
        // the opened album.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = photos.getSupportFragmentManager().getFragments();
        // The last fragment is the album just opened; its add button starts the picker that the
        // tests answer.
        shown.get(shown.size() - 1).getView().findViewById(R.id.fabAddFile).performClick();
        return photos;
    }

    @Test
    public void anAlbumIsMadeAndAPhotoUploadedIntoIt() throws Exception {
        PhotosActivity photos = openAlbum("Trip");
        Intent pick = shadowOf(photos).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40 by 30 PNG is written, so the upload has image data to thumbnail.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Upload, thumbnail and list refresh happen in the background, so each is awaited in turn,
        // ending with one row.
        Phone.waitFor(() -> Files.exists(Stub.storage(phone).resolve("syncs/Photos/Trip/beach.png")));
        Phone.waitFor(() -> thumbnail("syncs/Photos/Trip/beach.png") != null);
        RecyclerView album = photos.findViewById(R.id.list);
        Phone.waitFor(() -> album.getAdapter().getItemCount() == 1);
    }

    @Test
    public void anotherAlbumLeavesThisOnesPathAndARecreatedScreenKeepsOneListThatRefusesAPickedFile() throws Exception {
        PhotosActivity photos = openAlbum("Rotated");
        Intent pick = shadowOf(photos).getNextStartedActivity();
        // The opened album is the second fragment the manager holds.
        AlbumFileListFragment rotated = (AlbumFileListFragment) photos.getSupportFragmentManager().getFragments().get(1);
        // Building a fragment for another album is expected to leave the opened one's path still
        // ending in Rotated/.
        AlbumFileListFragment.newInstance(new Item(-1, "Beach", "", "/webdav/syncs/Photos/Beach/", "", 0, true, null, null, 0, ""));
        assertTrue(rotated.getAlbumPath(), rotated.getAlbumPath().endsWith("Rotated/"));

        // Recreated (a rotation) while the picker is open: the result reaches the new screen, whose current page is the list
        Bundle state = new Bundle();
        // Saves the state as a rotation would, so the rebuilt screen restores from it.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(photos, state);
        PhotosActivity again = Robolectric.buildActivity(PhotosActivity.class).setup(state).get();
        // Two fragments after restore mean the album list was restored, not added a second time.
        assertEquals(2, again.getSupportFragmentManager().getFragments().size());
        assertEquals(rotated.getAlbumPath(), ((AlbumFileListFragment) again.getSupportFragmentManager().getFragments().get(1)).getAlbumPath());
        // The recreated screen receives the pick and is expected to refuse it with the
        // can_not_upload_file_in_this_path toast.
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "a.png"))));
        assertEquals(Phone.app.getString(R.string.can_not_upload_file_in_this_path), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noFileChosen() throws Exception {
        PhotosActivity photos = openAlbum("Empty");
        // A cancelled pick with no data is expected to show error_select_file.
        shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(Phone.app.getString(R.string.error_select_file), ShadowToast.getTextOfLatestToast());
    }
}
