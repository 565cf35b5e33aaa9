/*
 * Carries out user actions on remote files through the sync requester and keeps local copies under
 * a download root. Remote paths starting with "/webdav/" become local paths by swapping that
 * prefix for the storage root. Before anything is written, each local target is checked to resolve
 * inside that root. List actions handle their items one request at a time: they keep the current
 * position in instance fields, call themselves again from each success callback, and reset those
 * counters to zero when a batch ends. Results come back through OnActionComplete. Image uploads
 * add a thumbnail step, and upload results carry the file's SHA-1 hash.
 */
package tech.belnetro.abrino.sync.general.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.ActionResultOnItem;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.classes.RenameResult;
import tech.belnetro.abrino.sync.general.network.ApiClient;
import tech.belnetro.abrino.sync.general.network.BaseResponse;
import tech.belnetro.abrino.sync.recenttask.model.TaskRecord;
import tech.belnetro.scs_sdk.network.SyncRequester;
import tech.belnetro.scs_sdk.callback.ProgressListener;
import tech.belnetro.scs_sdk.callback.RequestListener;
import tech.belnetro.scs_sdk.callback.Result;

public class FileManager {

    /**
     * Action names. doActionOnItems looks each name up by reflection as a public method taking
     * (List, OnActionComplete), so a name works only if such a method has exactly that name;
     * "open", "share", "delete", "download", "export" and "enableAutoSync" do.
     */
    public static final String OPEN_ITEM = "open";
    public static final String SHARE_ITEM = "share";
    public static final String RENAME_ITEM = "rename";
    public static final String MOVE_ITEM = "move";
    public static final String UPLOAD_ITEM = "upload";
    public static final String COPY_ITEM = "copy";
    public static final String DELETE_ITEM = "delete";
    public static final String DETAILS = "details";
    public static final String DOWNLOAD_ITEM = "download";
    public static final String CREATE_ITEM = "createFolder";
    public static final String EXPORT_ITEM = "export";
    public static final String AUTO_SYNC="enableAutoSync";
    public static final String RESTORE = "restore";

    /**
     * Local root that holds every downloaded copy and that isInsideDownloadFolder checks paths
     * against.
     */
    public static final String DOWNLOAD_FILE_PATH = AppInfoProvider.SDCARD_PATH;

    private static final String TAG = FileManager.class.getName();

    /**
     * Used for string resources, for starting activities and for the token lookup.
     */
    Context context;
    SyncRequester cloudFileSystem;
    /**
     * Index of the next item in a list download; it advances on each success and goes back to 0
     * when the list finishes or a step fails.
     */
    int downloadItemIndex = 0;
    /**
     * Same role for list deletes, kept between the recursive calls of delete.
     */
    int deleteItemIndex = 0;
    /**
     * Indices deleted so far in the current batch; set back to null when a batch ends and created
     * again on the next call.
     */
    List<Integer> deletedItemIndex;
    /**
     * Indices already handled by move or copy; both methods share this list, and it is cleared
     * rather than nulled at batch end.
     */
    List<Integer> moveItemsPosition;
    /**
     * Current position for move and copy; the two methods use this single counter.
     */
    int moveItemCurrentIndex = 0;
    private boolean waitReturnFromUploadMethode = true;
    /**
     * Handle of the latest upload, stored so it can be returned to the caller.
     */
    private SyncRequester.RequestHandle uploadRequest;

    /**
     * Leaves context and cloudFileSystem null, so any action that uses them needs the Context
     * constructor.
     */
    public FileManager() {

    }

    /**
     * Counters start at zero, and the requester is built from the client that MyApplication
     * provides.
     */
    public FileManager(Context context) {
        this.context = context;
        downloadItemIndex = 0;
        deleteItemIndex = 0;
        cloudFileSystem = SyncRequester.getInstance(MyApplication.getInstance().getScsClient());
    }

    // Invokes the method of this class whose name is the given action.
    public void doActionOnItems(final String action, final List<Item> items, final OnActionComplete onActionComplete) {
        try {
            // getMethod sees only public methods whose parameter types are exactly List and
            // OnActionComplete; names such as "rename" or "move" take more parameters, so they
            // raise NoSuchMethodException and end in the catch below.
            Method method = FileManager.class.getMethod(action, List.class, OnActionComplete.class);
            // Exceptions thrown inside the invoked method reach the catch wrapped in an
            // InvocationTargetException.
            method.invoke(this, items, onActionComplete);
        } catch (Exception ex) {
            ex.printStackTrace();
            // The callback is optional here; it receives the exception's message as the failure
            // object.
            if (onActionComplete != null)
                onActionComplete.failed(ex.getMessage());
        }
    }

    /**
     * Single-item overload that wraps the item in a new one-element list so the same reflective
     * lookup applies.
     */
    public void doActionOnItems(final String action, final Item item, final OnActionComplete onActionComplete) {
        try {
            List<Item> items = new ArrayList<>();
            items.add(item);
            Method method = FileManager.class.getMethod(action, List.class, OnActionComplete.class);
            method.invoke(this, items, onActionComplete);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (onActionComplete != null)
                onActionComplete.failed(ex.getMessage());
        }
    }

    /**
     * Downloads the items in order, one request at a time. Both the item's local path and its
     * parent folder must resolve under the download root, or the batch stops with the
     * file_not_exsist message. Example: "/webdav/docs/a.txt" with title "a.txt" becomes
     * "docs/a.txt" once the prefix is removed, then "docs" once "/a.txt" is removed, so the file
     * is saved into the root plus "docs".
     */
    public void download(final List<Item> items, final OnActionComplete onActionComplete) {
        if (!isInsideDownloadFolder(AppInfoProvider.SDCARD_PATH + items.get(downloadItemIndex).getPath().replace("/webdav/", ""))
                || !isInsideDownloadFolder(AppInfoProvider.SDCARD_PATH + items.get(downloadItemIndex).getPath().replace("/webdav/", "").replace("/" + items.get(downloadItemIndex).getTitle(), ""))) {
            downloadItemIndex = 0;
            if (onActionComplete != null)
                onActionComplete.failed(context.getString(R.string.file_not_exsist));
            return;
        }
        final File file = new File(AppInfoProvider.SDCARD_PATH + items.get(downloadItemIndex).getPath().replace("/webdav/", "").replace("/" + items.get(downloadItemIndex).getTitle(), ""));
        // The requester is given the parent folder as its target, so that folder is created before
        // the request.
        if (!file.exists())
            file.mkdirs();
        cloudFileSystem.downloadFile(
                items.get(downloadItemIndex).getPath(),
                AppInfoProvider.SDCARD_PATH + items.get(downloadItemIndex).getPath().replace("/webdav/", "").replace("/" + items.get(downloadItemIndex).getTitle(), ""),
                false, new ProgressListener() {
                    @Override
                    public void onProgress(long progress) {

                    }

                    @Override
                    public void onRequestSucceed(Result result) {
                        // Each success advances the shared counter, then either ends the batch by
                        // returning the whole list or recurses for the next item; for three items
                        // the callback fires after the third success, when the counter is 3, and
                        // the counter is then reset to 0.
                        downloadItemIndex++;
                        if (downloadItemIndex == items.size()) {
                            onActionComplete.onSuccess(R.string.downlaod, items);
                            downloadItemIndex = 0;
                        } else {
                            download(items, onActionComplete);
                        }

                    }

                    @Override
                    public void onRequestFailed(int errorCode) {
                        // A failure abandons the rest of the list; files already downloaded stay
                        // on disk, and the counter returns to 0 so the next batch starts at the
                        // first item.
                        downloadItemIndex = 0;
                        if (onActionComplete != null)
                            onActionComplete.failed(errorCode + " ");
                    }
                });

    }

    /**
     * Task form: it uses the same path check and folder creation but keeps no counter, forwards
     * progress, and returns the requester's handle to the caller. It reports failure and returns
     * null when the path resolves outside the download root.
     */
    public SyncRequester.RequestHandle download(final TaskRecord task, final OnActionComplete onActionComplete) {
        if (!isInsideDownloadFolder(AppInfoProvider.SDCARD_PATH + task.getPath().replace("/webdav/", ""))
                || !isInsideDownloadFolder(AppInfoProvider.SDCARD_PATH + task.getPath().replace("/webdav/", "").replace("/" + task.getTitle(), ""))) {
            if (onActionComplete != null)
                onActionComplete.failed(context.getString(R.string.file_not_exsist));
            return null;
        }
        final File file = new File(AppInfoProvider.SDCARD_PATH + task.getPath().replace("/webdav/", "").replace("/" + task.getTitle(), ""));
        if (!file.exists())
            file.mkdirs();
        // The returned handle can be passed to cancelAction by whoever tracks the task.
        return cloudFileSystem.downloadFile(
                task.getPath(),
                AppInfoProvider.SDCARD_PATH + task.getPath().replace("/webdav/", "").replace("/" + task.getTitle(), ""),
                false, new ProgressListener() {
                    @Override
                    public void onProgress(long progress) {
                        Log.i("TGATGATAGTAT",progress+"");
                        onActionComplete.progress(progress);
                    }

                    @Override
                    public void onRequestSucceed(Result result) {
                        // The success object is the TaskRecord itself, so callers can match the
                        // result to their task.
                        onActionComplete.onSuccess(R.string.downlaod, task);
                    }

                    @Override
                    public void onRequestFailed(int errorCode) {
                        if (onActionComplete != null)
                            onActionComplete.failed(errorCode + " ");
                    }
                });

    }

    /**
     * Acts only on a list of exactly one item; any other size returns with no callback. A missing
     * local copy is downloaded to its parent folder. The file is opened
     * only if it exists after that download.
     */
    public void open(final List<Item> items, final OnActionComplete onActionComplete) {
        if (items.size() == 1) {
            // Only the file's own path is checked here, not its parent folder as download also
            // does.
            if (!isInsideDownloadFolder(AppInfoProvider.SDCARD_PATH + items.get(0).getPath().replace("/webdav/", ""))) {
                if (onActionComplete != null)
                    onActionComplete.failed(context.getString(R.string.file_not_exsist));
                return;
            }
            // An existing local copy is opened directly, with no request to the server.
            final File file = new File(AppInfoProvider.SDCARD_PATH + items.get(0).getPath().replace("/webdav/", ""));
            if (file.exists()) {
                startOpenFileIntent(items.get(0), onActionComplete);
            } else {
                // A missing copy is fetched into its parent folder, which is derived the same way
                // as in download.
                cloudFileSystem.downloadFile(
                        items.get(0).getPath(),
                        AppInfoProvider.SDCARD_PATH + items.get(0).getPath().replace("/webdav/", "").replace("/" + items.get(0).getTitle(), ""),
                        false, new ProgressListener() {

                            @Override
                            public void onRequestSucceed(Result result) {
                                if (file.exists()) {
                                    startOpenFileIntent(items.get(0), onActionComplete);

                                }
                            }

                            @Override
                            public void onProgress(long progress) {

                            }

                            @Override
                            public void onRequestFailed(int errorCode) {
                                if (onActionComplete != null)
                                    onActionComplete.failed(context.getString(R.string.file_not_exsist));
                            }
                        });
            }
        }
    }

    private void startOpenFileIntent(final Item item, final OnActionComplete onActionComplete) {
        // Builds a view intent for the local copy, typed with the item's MIME type, and shows it
        // through a chooser titled with the openWith string.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The local path is made by replacing "/webdav/" with the storage root, so
        // "/webdav/docs/a.txt" becomes the root plus "docs/a.txt", the same path open checked.
        intent.setDataAndType(Uri.fromFile(new File(item.getPath().replace("/webdav/", AppInfoProvider.SDCARD_PATH))), item.getMimeType());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.openWith)));
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the type, the user gets a toast instead, and the
            // delayed success below is still posted.
            CustomToast.show(context.getString(R.string.application_not_found));
        }
        // Success is posted 200 ms later on a Handler of the calling thread, whether or not an app
        // was started; new Handler() needs that thread to have a Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onActionComplete.onSuccess(R.string.openWith, item);
            }
        }, 200);

    }

    public void share(final List<Item> items, final OnActionComplete onActionComplete) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onActionComplete != null)
                    onActionComplete.failed("not implement");
            }
        }, 1000);
    }

    /**
     * Sends local copies to other apps. It expects a non-empty list whose files exist locally, and
     * export downloads missing copies before calling it.
     */
    private void startExportFileIntent(final List<Item> items, final OnActionComplete onActionComplete) {
        Intent share = new Intent();
        if (items.size() > 1) {
            share.setAction(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uris = new ArrayList<>();
            for (Item i : items) {
                uris.add(Uri.fromFile(new File(DOWNLOAD_FILE_PATH + i.getPath().replace("/webdav/", ""))));
            }
            share.setType("file/*");
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(DOWNLOAD_FILE_PATH + items.get(0).getPath().replace("/webdav/", ""))));
            share.setType(items.get(0).getType());
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            // If startActivity throws, the exception message goes to failed; otherwise onSuccess
            // with a null object follows one second later.
            context.startActivity(share);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (onActionComplete != null)
                        onActionComplete.onSuccess(R.string.export, null);
                }
            }, 1000);

        } catch (Exception e) {
            if (onActionComplete != null)
                onActionComplete.failed(e.getMessage());
        }

    }

    /**
     * Exports the items once every one has a local copy. An empty list returns with no callback.
     */
    public void export(final List<Item> items, final OnActionComplete onActionComplete) {
        if (items.size() > 0) {
            // Stays null while every item checked so far has a local copy.
            List<Item> itemsNotDownload = null;

            for (Item item : items) {

                File file = new File(DOWNLOAD_FILE_PATH + item.getPath().replace("/webdav/", ""));

                if (!file.exists()) {
                    if (itemsNotDownload == null) {
                        itemsNotDownload = new ArrayList<>();
                    }
                    itemsNotDownload.add(item);
                }


            }

            if (itemsNotDownload == null) {
                startExportFileIntent(items, onActionComplete);
            } else {
                // If any copy is missing, the whole list goes to download, so items already on
                // disk are fetched again before the export starts.
                download(items, new OnActionComplete() {
                    @Override
                    public void onSuccess(int resId, Object object) {
                        // download calls back only once for the whole list, so the export starts
                        // only after every item has been fetched.
                        startExportFileIntent(items, onActionComplete);
                    }

                    @Override
                    public void failed(Object object) {
                        if (onActionComplete != null)
                            onActionComplete.failed(object.toString());
                    }

                    @Override
                    public void progress(long progress) {

                    }
                });
            }
        }
    }

    /**
     * Renames one remote item after a one-second delay on a Handler of the calling thread. On
     * success it reports a RenameResult built from the item and the new name; on failure it
     * reports the error code as text.
     */
    public void rename(final Item item, final OnActionComplete onActionComplete, final String newName, boolean conflict) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cloudFileSystem.renameFile(item.getPath(),
                        newName,
                        new RequestListener() {
                            @Override
                            public void onRequestSucceed(Result<?> result) {
                                if (onActionComplete != null) {
                                    RenameResult renameResult = new RenameResult(item,newName);
                                    onActionComplete.onSuccess(R.string.rename, renameResult);
                                }
                            }

                            @Override
                            public void onRequestFailed(int errorCode) {
                                if (onActionComplete != null)
                                    onActionComplete.failed(errorCode + "");
                            }
                        });
            }
        }, 1000);
    }

    /**
     * List form: only the first item is renamed, and an empty list throws
     * IndexOutOfBoundsException.
     */
    public void rename(final List<Item> items, final OnActionComplete onActionComplete, String s) {
        rename(items.get(0), onActionComplete, s, false);
    }

    /**
     * Only the folder path is sent to the server. The item is just handed back in onSuccess.
     */
    public void createFolder(final Item item, final OnActionComplete onActionComplete, String folderPath) {
        cloudFileSystem.createFolder(folderPath, new RequestListener() {
            @Override
            public void onRequestSucceed(Result<?> result) {
                onActionComplete.onSuccess(R.string.create_new_folder, item);
            }

            @Override
            public void onRequestFailed(int errorCode) {
                // The error code travels as text with a trailing space, in the same form download
                // uses.
                onActionComplete.failed(errorCode + " ");
            }
        });
    }

    /**
     * Deletes the items in order. A username and token are fetched before every step. When the
     * counter has reached the end of the list, the batch reports an ActionResultOnItem holding all
     * items and the recorded indices; otherwise the current item is deleted and the method
     * recurses.
     */
    public void delete(final List<Item> items, final OnActionComplete onActionComplete) {
        new UserTokenMAnager().getUsernamrAndToken(context, false, true, new UserTokenMAnager.OnTokenCreationComplete() {
            @Override
            public void onSuccessful(final String username, final String token) {
                // Created here because each finished batch sets it back to null.
                if (deletedItemIndex == null)
                    deletedItemIndex = new ArrayList<>();
                // Batch end. With an empty list this branch runs at once, and no delete request is
                // sent.
                if (deleteItemIndex == items.size()) {
                    List<Item> lastList = new ArrayList<>();
                    lastList.addAll(items);
                    ActionResultOnItem actionResultOnItem = new ActionResultOnItem(context.getString(R.string.success),
                            ActionListFactory.getDeleteAction(),
                            items, lastList, deletedItemIndex, null);
                    onActionComplete.onSuccess(R.string.delete, actionResultOnItem);
                    deleteItemIndex = 0;
                    deletedItemIndex = null;
                } else {
                    cloudFileSystem.deleteFile(items.get(deleteItemIndex).getPath(), new RequestListener() {
                        @Override
                        public void onRequestSucceed(Result<?> result) {
                            if (deleteItemIndex == items.size()) {
                                List<Item> lastList = new ArrayList<>();
                                lastList.addAll(items);
                                ActionResultOnItem actionResultOnItem = new ActionResultOnItem(context.getString(R.string.success),
                                        ActionListFactory.getDeleteAction(),
                                        items, lastList, deletedItemIndex, null);
                                onActionComplete.onSuccess(R.string.delete, actionResultOnItem);
                                deleteItemIndex = 0;
                                deletedItemIndex = null;
                            } else {
                                // Image items also lose their server thumbnail; that request moves
                                // the counter on and continues the batch itself.
                                if (items.get(deleteItemIndex).getType().contains("image")) {

                                    sendDeleteThumbnailRequestToServer(username, token, items, onActionComplete);

                                } else {
                                    // The index is recorded as deleted before moving on, so for
                                    // three items the indices 0, 1 and 2 are in the list when the
                                    // final report is made.
                                    deletedItemIndex.add(deleteItemIndex);
                                    deleteItemIndex++;
                                    delete(items, onActionComplete);
                                }
                            }
                        }

                        @Override
                        public void onRequestFailed(int errorCode) {
                            // The result lists only the items before the failing one, so a failure
                            // on the third item gives the first two; the state is then reset for
                            // the next batch.
                            List<Item> lastList = new ArrayList<>();
                            for (int z = 0; z < deleteItemIndex; z++) {
                                lastList.add(items.get(z));
                            }
                            ActionResultOnItem actionResultOnItem = new ActionResultOnItem(errorCode + "",
                                    ActionListFactory.getDeleteAction(),
                                    items, lastList, deletedItemIndex, null);
                            deletedItemIndex = null;
                            deleteItemIndex = 0;
                            if (onActionComplete != null)
                                onActionComplete.failed(actionResultOnItem);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception ex) {
                // A failed token lookup ends the batch the same way, with the exception message as
                // the result text.
                List<Item> lastList = new ArrayList<>();
                for (int z = 0; z < deleteItemIndex; z++) {
                    lastList.add(items.get(z));
                }
                ActionResultOnItem actionResultOnItem = new ActionResultOnItem(ex.getMessage(),
                        ActionListFactory.getDeleteAction(),
                        items, lastList, deletedItemIndex, null);
                deletedItemIndex = null;
                deleteItemIndex = 0;
                if (onActionComplete != null)
                    onActionComplete.failed(actionResultOnItem);
            }
        });
    }

    /**
     * Deletes one item, with no thumbnail step. The token lookup only gates the request, because
     * deleteFile is not given the username or token. On failure the int error code is passed boxed
     * as an Integer.
     */
    public void delete(final Item item, final OnActionComplete onActionComplete) {
        new UserTokenMAnager().getUsernamrAndToken(context, false, true, new UserTokenMAnager.OnTokenCreationComplete() {
            @Override
            public void onSuccessful(final String username, final String token) {
                cloudFileSystem.deleteFile(item.getPath(), new RequestListener() {
                    @Override
                    public void onRequestSucceed(Result<?> result) {
                        onActionComplete.onSuccess(R.string.delete, null);
                    }

                    @Override
                    public void onRequestFailed(int errorCode) {
                        onActionComplete.failed(errorCode);
                    }
                });
            }

            @Override
            public void onFailure(Exception ex) {
                if (onActionComplete != null)
                    onActionComplete.failed(ex.getMessage());
            }
        });
    }

    /**
     * Task form: it returns the request handle so the caller can cancel it, and both callbacks
     * carry the TaskRecord so the caller can find the task again.
     */
    public SyncRequester.RequestHandle delete(final TaskRecord deleteTask, final OnActionComplete onActionComplete) {
        return  cloudFileSystem.deleteFile(deleteTask.getPath(), new RequestListener() {
                    @Override
                    public void onRequestSucceed(Result result) {
                        if (onActionComplete != null)
                            onActionComplete.onSuccess(R.string.delete, deleteTask);
                    }

                    @Override
                    public void onRequestFailed(int errorCode) {
                        if (onActionComplete != null)
                            onActionComplete.failed(deleteTask);
                    }
                });

    }

    /**
     * Asks the API to delete the thumbnail named by the current item's file hash plus ".jpg".
     * Either outcome records the item as deleted and continues the batch, so a thumbnail problem
     * never stops it; Retrofit also calls onResponse for HTTP error statuses.
     */
    private void sendDeleteThumbnailRequestToServer(String username, String token, final List<Item> items, final OnActionComplete onActionComplete) {
        ApiClient.getInstance()
                .deleteThumbnail(username, token, items.get(deleteItemIndex).getFileHash()+".jpg", "abrino",new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        deletedItemIndex.add(deleteItemIndex);
                        deleteItemIndex++;
                        delete(items, onActionComplete);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        deletedItemIndex.add(deleteItemIndex);
                        deleteItemIndex++;
                        delete(items, onActionComplete);
                    }
                });
    }

    /**
     * Uploads the local copy of the first item back to that item's own remote path; any further
     * items are ignored. Images go on to the thumbnail step, while other files get their SHA-1
     * hash set before success is reported.
     */
    public void enableAutoSync(final List<Item> items, final OnActionComplete onActionComplete) {
        final File file = new File(DOWNLOAD_FILE_PATH + items.get(0).getPath().replace("/webdav/", ""));
        new UserTokenMAnager().getUsernamrAndToken(context, false, true, new UserTokenMAnager.OnTokenCreationComplete() {
            @Override
            public void onSuccessful(final String username, final String token) {
                cloudFileSystem.uploadFile(
                        items.get(0).getPath(),
                        file.getPath(),
                        false, new ProgressListener() {
                            @Override
                            public void onRequestSucceed(Result result) {
                                if (items.get(0).getType().contains("image")) {
                                    createAndRegisterThumbnailToServer(items.get(0), username, token.toString(), file, onActionComplete, items.get(0).getPath());
                                } else {
                                    if (onActionComplete != null) {
                                        items.get(0).setFileHash(getHash(file));
                                        onActionComplete.onSuccess(R.string.upload_file, items.get(0));
                                    }
                                }
                            }

                            @Override
                            public void onRequestFailed(int errorCode) {
                                if (onActionComplete != null) {
                                    onActionComplete.failed(errorCode + "");
                                }
                            }

                            @Override
                            public void onProgress(long progress) {

                            }
                        });
            }

            @Override
            public void onFailure(Exception ex) {
                if (onActionComplete != null)
                    onActionComplete.failed(ex.getMessage());
            }
        });
    }

    /**
     * Moves the items one at a time into newPath, keeping the position in moveItemCurrentIndex and
     * the finished indices in moveItemsPosition. An empty list reports success at once. Each
     * destination is newPath + "/" + title, so "/webdav/b" and "x.png" give "/webdav/b/x.png".
     */
    public void move(final List<Item> items, final OnActionComplete onActionComplete, final String newPath) {
        if (moveItemsPosition == null)
            moveItemsPosition = new ArrayList<>();
        if (moveItemCurrentIndex == items.size()) {
            List<Item> lastList = new ArrayList<>();
            lastList.addAll(items);
            ActionResultOnItem actionResultOnItem = new ActionResultOnItem(context.getString(R.string.success),
                    ActionListFactory.getMoveAction(),
                    items, lastList, moveItemsPosition, newPath);
            onActionComplete.onSuccess(R.string.move, actionResultOnItem);
            moveItemCurrentIndex = 0;
            moveItemsPosition.clear();
        } else {
            cloudFileSystem
                    .moveFile(items.get(moveItemCurrentIndex).getPath(), newPath + "/" + items.get(moveItemCurrentIndex).getTitle(), false, new RequestListener() {
                        @Override
                        public void onRequestSucceed(Result<?> result) {
                            if (moveItemCurrentIndex == items.size()) {
                                List<Item> lastList = new ArrayList<>();
                                lastList.addAll(items);
                                ActionResultOnItem actionResultOnItem = new ActionResultOnItem(context.getString(R.string.success),
                                        ActionListFactory.getMoveAction(),
                                        items, lastList, moveItemsPosition, newPath);
                                onActionComplete.onSuccess(R.string.move, actionResultOnItem);
                                moveItemCurrentIndex = 0;
                                moveItemsPosition.clear();
                            } else {
                                // The item's path is updated in place after its move succeeds, so
                                // the caller's list shows the new locations by the time success is
                                // reported.
                                items.get(moveItemCurrentIndex).setPath(newPath + "/" + items.get(moveItemCurrentIndex).getTitle());
                                moveItemsPosition.add(moveItemCurrentIndex);
                                moveItemCurrentIndex++;
                                move(items, onActionComplete, newPath);
                            }
                        }

                        @Override
                        public void onRequestFailed(int errorCode) {
                            // Only the items before the failing one are listed, and their paths
                            // have already been changed to the destination.
                            List<Item> lastList = new ArrayList<>();
                            for (int z = 0; z < moveItemCurrentIndex; z++) {
                                lastList.add(items.get(z));
                            }
                            ActionResultOnItem actionResultOnItem = new ActionResultOnItem(errorCode + "",
                                    ActionListFactory.getMoveAction(),
                                    items, lastList, moveItemsPosition, newPath);
                            if (onActionComplete != null)
                                onActionComplete.failed(actionResultOnItem);
                            moveItemsPosition.clear();
                            moveItemCurrentIndex = 0;
                        }
                    });
        }
    }

    /**
     * Copies the items with the same steps as move and the same shared counter and index list. An
     * empty list reports success without any request.
     */
    public void copy(final List<Item> items, final OnActionComplete onActionComplete, final String newPath) {
        if (moveItemsPosition == null)
            moveItemsPosition = new ArrayList<>();
        if (moveItemCurrentIndex == items.size()) {
            List<Item> lastList = new ArrayList<>();
            lastList.addAll(items);
            ActionResultOnItem actionResultOnItem = new ActionResultOnItem(context.getString(R.string.success),
                    ActionListFactory.getCopyAction(),
                    items, lastList, moveItemsPosition, newPath);
            onActionComplete.onSuccess(R.string.copy, actionResultOnItem);
            moveItemCurrentIndex = 0;
            moveItemsPosition.clear();
        } else {
            cloudFileSystem
                    .copyFile(items.get(moveItemCurrentIndex).getPath(),
                            newPath + "/" + items.get(moveItemCurrentIndex).getTitle(),
                            false,
                            new RequestListener() {
                                @Override
                                public void onRequestSucceed(Result<?> result) {

                                    if (moveItemCurrentIndex >= items.size()) {
                                        List<Item> lastList = new ArrayList<>();
                                        lastList.addAll(items);
                                        ActionResultOnItem actionResultOnItem = new ActionResultOnItem(context.getString(R.string.success),
                                                ActionListFactory.getCopyAction(),
                                                items, lastList, moveItemsPosition, newPath);
                                        onActionComplete.onSuccess(R.string.copy, actionResultOnItem);
                                        moveItemCurrentIndex = 0;
                                        moveItemsPosition.clear();
                                    } else {
                                        // After a copy succeeds, the item points at the new copy
                                        // rather than the original.
                                        items.get(moveItemCurrentIndex).setPath(newPath + "/" + items.get(moveItemCurrentIndex).getTitle());
                                        moveItemsPosition.add(moveItemCurrentIndex);
                                        moveItemCurrentIndex++;
                                        copy(items, onActionComplete, newPath);
                                    }
                                }

                                @Override
                                public void onRequestFailed(int errorCode) {
                                    List<Item> lastList = new ArrayList<>();
                                    for (int z = 0; z < moveItemCurrentIndex; z++) {
                                        lastList.add(items.get(z));
                                    }
                                    ActionResultOnItem actionResultOnItem = new ActionResultOnItem(errorCode + "",
                                            ActionListFactory.getCopyAction(),
                                            items, lastList, moveItemsPosition, newPath);
                                    if (onActionComplete != null)
                                        onActionComplete.failed(actionResultOnItem);
                                    moveItemsPosition.clear();
                                    moveItemCurrentIndex = 0;
                                }
                            });
        }
    }


    /**
     * Uploads the file to newPath for a caller that already holds a username and token. The handle
     * is stored in uploadRequest and returned. On success the item gets the file's SHA-1 hash, and
     * progress is forwarded; this form has no thumbnail step.
     */
    public SyncRequester.RequestHandle uploadFile(String username, String token, final Item item, final File file, String newPath, boolean isImage, final OnActionComplete onActionComplete) {
             uploadRequest=cloudFileSystem.uploadFile(
                    newPath,
                    file.getPath(),
                    false, new ProgressListener() {
                        @Override
                        public void onRequestSucceed(Result result) {
                            if (onActionComplete != null) {
                                item.setFileHash(getHash(file));
                                onActionComplete.onSuccess(R.string.upload_file, item);
                            }
                        }

                        @Override
                        public void onRequestFailed(int errorCode) {
                            waitReturnFromUploadMethode = false;
                            if (onActionComplete != null) {
                                onActionComplete.failed(errorCode + "");
                            }
                        }

                        @Override
                        public void onProgress(long progress) {
                            if (onActionComplete != null) {
                                onActionComplete.progress(progress);
                            }
                        }
                    });
        return uploadRequest;
    }

    /**
     * Fetches a username and token first, then uploads to path. When isImage is true, a thumbnail
     * is made and registered before success is reported. The handle is stored in uploadRequest
     * from inside the token callback.
     */
    public SyncRequester.RequestHandle uploadFile(final Item item, final File file, final String path, final boolean isImage, final OnActionComplete onActionComplete) {
        waitReturnFromUploadMethode = true;
        new UserTokenMAnager().getUsernamrAndToken(context, false, true, new UserTokenMAnager.OnTokenCreationComplete() {
            @Override
            public void onSuccessful(final String username, final String token) {
                waitReturnFromUploadMethode = false;
                uploadRequest=cloudFileSystem.uploadFile(
                        path,
                        file.getPath(),
                        false, new ProgressListener() {
                            @Override
                            public void onRequestSucceed(Result result) {
                                if (isImage) {
                                    // The thumbnail is registered against the same remote path the
                                    // file was uploaded to.
                                    createAndRegisterThumbnailToServer(item, username, token.toString(), file, onActionComplete, path);
                                } else {
                                    if (onActionComplete != null) {
                                        item.setFileHash(getHash(file));
                                        onActionComplete.onSuccess(R.string.upload_file, item);
                                    }
                                }
                            }

                            @Override
                            public void onRequestFailed(int errorCode) {
                                waitReturnFromUploadMethode = false;
                                if (onActionComplete != null) {
                                    onActionComplete.failed(errorCode + "");
                                }
                            }

                            @Override
                            public void onProgress(long progress) {
                                if (onActionComplete != null) {
                                    onActionComplete.progress(progress);
                                }
                            }
                        });
                waitReturnFromUploadMethode = false;
            }

            @Override
            public void onFailure(Exception ex) {
                if (onActionComplete != null)
                    onActionComplete.failed(ex.getMessage());
                waitReturnFromUploadMethode = false;
            }
        });
        return uploadRequest;
    }


    /**
     * Decodes the uploaded image, then scales and centre-crops it to 200 by 200 with
     * ThumbnailUtils. The result is written to a thumbnails folder under the file's hash and
     * uploaded along with the remote path and hash. The item gets its hash only when the server
     * answers with result code 1.
     */
    private void createAndRegisterThumbnailToServer(final Item item, final String username, final String token, final File file, final OnActionComplete onActionComplete, String newPath) {
        Bitmap thumb = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(file.getPath()), 200, 200);
        FileOutputStream out = null;
        try {
            String thumbnailsPath;
            // Uses the app's internal files folder when external storage is not mounted or is
            // mounted read-only; otherwise the folder sits under the external storage root.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY))
                thumbnailsPath = context.getFilesDir().getPath() + "/abrino/thumbnails/";
            else
                thumbnailsPath = Environment.getExternalStorageDirectory() + "/abrino/thumbnails/";
            File f = new File(thumbnailsPath);
            if (!f.exists())
                f.mkdirs();
            // The name comes from the hash of the original file, so it matches the hash later set
            // on the item.
            out = new FileOutputStream(thumbnailsPath + getHash(file) + ".jpg");
            // PNG is lossless, so the quality value 100 has no effect.
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            final File thumbnailFile = new File(thumbnailsPath + getHash(file) + ".jpg");
            ApiClient.getInstance().uploadThumbnail(username, token, newPath, getHash(file), thumbnailFile, "abrino", new ApiClient.UploadCallback() {
                @Override
                public void onSuccess(BaseResponse baseResponse) {
                    if (baseResponse != null) {
                        if (baseResponse.getResultCode() == 1) {
                            item.setFileHash(getHash(file));
                            onActionComplete.onSuccess(R.string.upload_file, item);
                        } else {
                            onActionComplete.failed(baseResponse.getResultCode() + "");
                        }
                    } else {
                        // A null response body becomes the fixed code "-2"; any result code other
                        // than 1 is passed on as text.
                        onActionComplete.failed("-2");
                    }
                }

                @Override
                public void onFailed(String errorMessage) {
                    onActionComplete.failed(errorMessage);

                }
            });
        } catch (Exception e) {
            // Any failure while decoding, writing or starting the upload, including a
            // NullPointerException when the image can't be decoded, ends in failed with the
            // exception message.
            e.printStackTrace();
            onActionComplete.failed(e.getMessage());
        } finally {
            // The stream is closed here whatever the outcome, after the upload request has already
            // been started.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the result of every action. onSuccess gets a string resource id naming the action
     * plus an object that depends on the action: an Item, a TaskRecord, a RenameResult, an
     * ActionResultOnItem or null. failed gets a message, an error code as text or an Integer, an
     * ActionResultOnItem, or a TaskRecord. progress passes on the value the requester reports.
     */
    public interface OnActionComplete {
        void onSuccess(int resId, Object object);

        void failed(Object object);

        void progress(long progress);
    }

    /**
     * Returns the lowercase hex SHA-1 of the file's contents, read in 1 KiB chunks. A SHA-1 digest
     * is 20 bytes, so the result has 40 characters. Any exception, such as a missing file, yields
     * null.
     */
    public String getHash(File file) {
        String hashString = null;
        InputStream is = null;
        try {
            is = new FileInputStream(file.getAbsolutePath());
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            int numRead = 0;
            // read returns -1 at the end of the stream, which ends the loop; a read of 0 bytes
            // adds nothing to the digest.
            while (numRead != -1) {
                numRead = is.read(buffer);
                if (numRead > 0)
                    digest.update(buffer, 0, numRead);
            }
            byte[] hash = digest.digest();
            hashString = convertHashToString(hash);

        } catch (Exception e) {
            // do nothing
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                    //do nothing
                }
            }
        }
        return hashString;
    }

    /**
     * Turns each byte into two hex digits: adding 0x100 forces a three-digit number, and its
     * leading 1 is dropped. Byte -1 gives 255 + 256 = 511, "1ff", then "ff"; byte 5 gives 261,
     * "105", then "05".
     */
    private String convertHashToString(byte[] hashBytes) {
        String returnVal = "";
        for (int i = 0; i < hashBytes.length; i++) {
            returnVal += Integer.toString((hashBytes[i] & 0xff) + 0x100, 16).substring(1);
        }
        return returnVal;
    }

    /**
     * Cancels the given request handle; a null handle throws NullPointerException.
     */
    public void cancelAction(SyncRequester.RequestHandle uploadRequest) {
        uploadRequest.cancel();
    }

    /**
     * Resolves both paths canonically, which removes ".." parts and follows symbolic links, then
     * accepts the root itself or anything that starts with the root plus a separator. With a root
     * of "/data/x", "/data/x/a" passes, while "/data/xy" and "/data/x/../y" fail. An IOException
     * while resolving counts as outside.
     */
    private static boolean isInsideDownloadFolder(String path) {
        try {
            String base = new File(DOWNLOAD_FILE_PATH).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }


}
