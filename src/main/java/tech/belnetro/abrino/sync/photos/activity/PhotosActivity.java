/*
 * Hosts the photo albums screen, showing either an album list or the files of one album in a
 * single container. currentFragment records which of the two is on top, and every click handler,
 * back press and file-operation result branches on it. Creating albums, uploading picked files and
 * item actions go through FileManager, which reports to the shared fileActionCallback with a
 * string resource id naming the finished action. That callback hides the progress dialog and
 * updates whichever fragment is showing. Uploads start with a content-picker request (code 2) and
 * continue in onActivityResult.
 */
package tech.belnetro.abrino.sync.photos.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.FileBaseActivity;
import tech.belnetro.abrino.sync.general.classes.Action;
import tech.belnetro.abrino.sync.general.classes.ActionResultOnItem;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;
import tech.belnetro.abrino.sync.general.dialogs.DialogCreateRenameFolder;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.general.utils.AbsouloteFilePathFinder;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.general.utils.CustomToast;
import tech.belnetro.abrino.sync.general.utils.FileManager;
import tech.belnetro.abrino.sync.move.MoveDialog;
import tech.belnetro.abrino.sync.photos.fargments.AlbumFileListFragment;
import tech.belnetro.abrino.sync.photos.fargments.AlbumListFragment;

public class PhotosActivity extends FileBaseActivity {
    FrameLayout containerFrame;
    AlbumListFragment albumListFragment;
    AlbumFileListFragment albumFileListFragment;
    /**
     * Either albumListFragment or albumFileListFragment; drives the branching in the listeners,
     * onBackPressed and fileActionCallback.
     */
    Fragment currentFragment;
    private static final String TAG = PhotosActivity.class.getName();
    SyncDatabase database;
    /**
     * Created in onCreate and not cancelable; shown before a file operation and dismissed by
     * fileActionCallback.
     */
    ProgressDialog progressDialog;
    /**
     * Created on first use by onActivityResult or doActionOnItems; the download case in
     * fileActionCallback reuses it to open the file.
     */
    FileManager fileManager;
    /**
     * Holds the popup opened by menuClickListener so popupItemClickListener can dismiss it.
     */
    PopupWindow popupWindow;
    /**
     * Set to the image root in onCreate. It is the parent for new albums and decides whether the
     * picker is limited to images.
     */
    String currentPath = "";


    /**
     * Does the same as popupItemClickListener without a popup to dismiss: a new album on the album
     * list, the file picker inside an album.
     */
    public View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentFragment instanceof AlbumListFragment)
                showCreateAlbumDialog();
            else if (currentFragment instanceof AlbumFileListFragment) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                if (currentPath.contains(PhotosActivity.this.getString(R.string.photos)))
                    intent.setType("image/*");
                startActivityForResult(intent, 2);
            } else
                CustomToast.show(getString(R.string.can_not_upload_file_in_this_path));
        }
    };


    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };


    private View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentFragment instanceof AlbumFileListFragment)
                ((AlbumFileListFragment) currentFragment).toggleSelectAll();
        }
    };

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new popup is built on every click and replaces the field, so only the latest one
            // can be dismissed from popupItemClickListener.
            popupWindow = new PopupWindow(PhotosActivity.this);
            LayoutInflater layoutInflater
                    = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.main_popup_menu, null);
            if (currentFragment instanceof AlbumListFragment)
                ((CustomTextView) view.findViewById(R.id.txtMenuTitle)).setText(R.string.create_new_album);
            else
                ((CustomTextView) view.findViewById(R.id.txtMenuTitle)).setText(R.string.upload_file);
            // The whole inflated menu acts as one item; its title shows which action a click will
            // run.
            view.setOnClickListener(popupItemClickListener);

            popupWindow.setFocusable(true);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow.setContentView(view);
            popupWindow.showAsDropDown(getPopupMenuView());
        }
    };
    private View.OnClickListener popupItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            if (currentFragment instanceof AlbumListFragment)
                showCreateAlbumDialog();
            else if (currentFragment instanceof AlbumFileListFragment) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                if (currentPath.contains(PhotosActivity.this.getString(R.string.photos)))
                    intent.setType("image/*");
                startActivityForResult(intent, 2);
            } else
                CustomToast.show(getString(R.string.can_not_upload_file_in_this_path));
        }
    };
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        database = SyncDatabase.getInstance(this);
        setTitle(R.string.side_menu_photos);
        currentPath = AppInfoProvider.IMAGE_ROOT_PATH;
        containerFrame = (FrameLayout) findViewById(R.id.containerFrame);
        setBackListener(backClickListener);
        setSelectAllListener(selectAllClickListener);
        setPopupMenuListener(menuClickListener);

        // Kept in a field so that going back from an album returns to this same instance instead
        // of a new one. A recreated activity keeps the list its fragment manager restored, the
        // first one added.
        albumListFragment = savedInstanceState == null ? new AlbumListFragment() : (AlbumListFragment) getSupportFragmentManager().getFragments().get(0);
        currentFragment = albumListFragment;
        // On recreation the fragment manager already holds the restored list, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.containerFrame, currentFragment, AlbumListFragment.class.getName()).commit();
        // Not cancelable, so it stays up until fileActionCallback dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.send_info_to_server));
            progressDialog.setCancelable(false);
        }
    }

    /**
     * Loads the album's files from the local database into the Item, then adds a file-list
     * fragment on top of the album list instead of replacing it. onBackPressed can then remove it
     * to uncover the list. Both fragments are added under the AlbumListFragment class name as tag.
     */
    public void openAlbum(Item album) {
        ArrayList<Item> itemsList = new ArrayList<>();
        database.loadFiles(itemsList, album.getPath(), "", false);
        album.setItems(itemsList);
        albumFileListFragment = AlbumFileListFragment.newInstance(album);
        currentFragment = albumFileListFragment;
        getSupportFragmentManager().beginTransaction().add(R.id.containerFrame, currentFragment, AlbumListFragment.class.getName()).commit();
        setPopupMenuVisibility(View.VISIBLE);

    }

    @Override
    public void onBackPressed() {
        // Inside an album, a back press first clears an open selection footer and the next one
        // removes the album fragment; on the album list it falls through to the default behaviour.
        if (currentFragment instanceof AlbumFileListFragment)
        if (((AlbumFileListFragment) currentFragment).isFooterOpen())
            ((AlbumFileListFragment) currentFragment).clearSelection();
        else {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
            currentFragment = albumListFragment;
        }
        else
            super.onBackPressed();
    }

    /**
     * Asks for a name and creates the album folder under currentPath. A current path of a/b and
     * the name Trip give a/b/Trip; an empty current path gives just Trip.
     */
    public void showCreateAlbumDialog() {
        DialogCreateRenameFolder dialogCreateRenameFolder = new DialogCreateRenameFolder(this, R.string.enter_album_name,
                currentPath, new DialogCreateRenameFolder.RenameFolderCallback() {
            @Override
            public void onConfirm(Item item, String newName) {
                if (!progressDialog.isShowing())
                    progressDialog.show();
                try {
                    item.setTitle(newName);
                    // A local FileManager, separate from the field.
                    FileManager fileManager = new FileManager(PhotosActivity.this);
                    fileManager.createFolder(item, fileActionCallback, currentPath.length() == 0 ? item.getTitle() : currentPath + "/" + item.getTitle());
                } catch (Exception e) {
                    // Errors thrown while starting the request take the same failure path as
                    // reported errors, closing the progress dialog and showing the message.
                    fileActionCallback.failed(e);
                }
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "create folder cancel");
            }
        });
        dialogCreateRenameFolder.show();
    }

    /**
     * Shared by every FileManager call here. The int result is a string resource id naming the
     * finished action, and the response type depends on it: an Item after create or upload, an
     * ActionResultOnItem after delete, a List of Item after download.
     */
    private FileManager.OnActionComplete fileActionCallback = new FileManager.OnActionComplete() {
        @Override
        public void onSuccess(int result, Object response) {
            progressDialog.dismiss();
            switch (result) {
                case R.string.create_new_folder:
                    if (currentFragment instanceof AlbumListFragment)
                        ((AlbumListFragment) currentFragment).addItem((Item) response);
                    else if (currentFragment instanceof AlbumFileListFragment)
                        ((AlbumFileListFragment) currentFragment).addItem((Item) response);
                    break;
                case R.string.upload_file:
                    // The uploaded item is always stored locally, but the list only changes while
                    // an album is showing.
                    Item item = (Item) response;
                    database.saveItem(item);
                    if (currentFragment instanceof AlbumListFragment)
                        return;
                    else if (currentFragment instanceof AlbumFileListFragment)
                        ((AlbumFileListFragment) currentFragment).addItem(item);
                    break;
                // Only the items reported as successful are removed from the showing list.
                case R.string.delete:
                    if (currentFragment instanceof AlbumListFragment)
                        ((AlbumListFragment) currentFragment).removeItems(((ActionResultOnItem) response).getSuccessItemList());
                    else if (currentFragment instanceof AlbumFileListFragment)
                        ((AlbumFileListFragment) currentFragment).removeItems(((ActionResultOnItem) response).getSuccessItemList());
                    break;
                case R.string.downlaod:
                    List<Item> downloadedItems = (List<Item>) response;
                    // A single downloaded file is opened right away through the field FileManager,
                    // whose result comes back here; several files only raise a toast.
                    if (downloadedItems.size() == 1) {
                        fileManager.open(downloadedItems, fileActionCallback);
                    } else
                        CustomToast.show(getString(R.string.files_downloading_complete));
                    break;
                case R.string.openWith:
                    progressDialog.dismiss();
                    break;
                // Any other action id shows the response's text as a toast.
                default:
                    CustomToast.show(response.toString());
            }
        }

        @Override
        public void failed(Object error) {
            progressDialog.dismiss();
            CustomToast.show(error.toString());
        }

        @Override
        public void progress(long percent) {

        }
    };

    /**
     * Handles only the content picker started with request code 2; results for other codes are
     * dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Resolves the returned content URI to a file path, which needs data to be
                // non-null on an OK result.
                String path = AbsouloteFilePathFinder.getPath(this, data.getData());
                File uploadingFile = new File(path);
                String albumPath = currentFragment instanceof AlbumFileListFragment ? ((AlbumFileListFragment) currentFragment).getAlbumPath() : "";
                // Drops one trailing slash, so Photos/Trip/ becomes Photos/Trip before it is
                // joined with the file name.
                if (albumPath.endsWith("/"))
                    albumPath = albumPath.substring(0, albumPath.lastIndexOf("/"));
                if (fileManager == null)
                    fileManager = new FileManager(this);
                if (currentFragment instanceof AlbumFileListFragment) {
                    if (!progressDialog.isShowing())
                        progressDialog.show();
                    Item newItem;
                    String itemPath;
                    // With album path Photos/Trip and file a.jpg the remote path is
                    // /webdav/Photos/Trip/a.jpg; with no album path it is just a.jpg.
                    if (albumPath.length() == 0)
                        itemPath = uploadingFile.getName();
                    else
                        itemPath = "/webdav/" + albumPath + "/" + uploadingFile.getName();

                    // A directory is built with 0 and true where a file gets its byte length and
                    // false. Both get -1, the FileManager hash, and the current time in millis and
                    // as text.
                    if (uploadingFile.isDirectory())
                        newItem = new Item(-1, uploadingFile.getName(), "", itemPath, "", 0, true, null, fileManager.getHash(uploadingFile), Calendar.getInstance().getTimeInMillis(), Calendar.getInstance().getTime().toString());
                    else
                        newItem = new Item(-1, uploadingFile.getName(), "", itemPath, "", uploadingFile.length(), false, null, fileManager.getHash(uploadingFile), Calendar.getInstance().getTimeInMillis(), Calendar.getInstance().getTime().toString());

                    fileManager.uploadFile(newItem, uploadingFile, itemPath, true, fileActionCallback);
                } else
                    CustomToast.show(getString(R.string.can_not_upload_file_in_this_path));
            } else
                CustomToast.show(getString(R.string.error_select_file));
        }
    }

    /**
     * Runs an item action chosen in a fragment. Every action except move goes to FileManager by
     * method name with fileActionCallback. Move opens a destination picker instead, and targetPath
     * matters only for that case.
     */
    public void doActionOnItems(Action action, List<Item> items, String targetPath) {
        if (fileManager == null)
            fileManager = new FileManager(this);
        if (action.getTitle() != R.string.move) {
            fileManager.doActionOnItems(action.getMethodName(), items, fileActionCallback);
            // Open-with runs without the progress dialog.
            if (action.getTitle() != R.string.openWith)
                progressDialog.show();
        } else
            moveItems(items, targetPath);
    }

    /**
     * Shows a MoveDialog starting at targetPath for the given items; confirming shows the chosen
     * destination as a long toast, and cancelling does nothing.
     */
    private void moveItems(List<Item> items, String targetPath) {
        MoveDialog moveDialog = new MoveDialog(this, targetPath, new MoveDialog.PickerCallback() {
            @Override
            public void onPathConfirmed(List<Item> item, String destination) {
                Toast.makeText(PhotosActivity.this, destination, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled() {

            }
        }, items);
        moveDialog.show();
    }
}
