/*
 * Lists every file stored under the syncs folder on external storage, showing each one either as a
 * plain Item built from the file or as the TaskRecord the database holds for its remote-style
 * path. Three lists are kept parallel by index: files (on disk), items (the rows shown) and
 * itemFlags (a per-row flag for the adapter and the action factory), and every edit must keep them
 * aligned. Loading runs in a background AsyncTask once storage permissions are held; later changes
 * go through refreshItems, which rebuilds items from files. Row actions and the popup menu hand
 * uploads and downloads to TaskServices through intents with indexed extras, and its broadcasts
 * trigger refreshes. A long press enters a selection mode tracked by selectedItems, selectedFiles
 * and selectedCount.
 */
package tech.belnetro.abrino.sync.archive;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.archive.adapters.ArchiveAdapter;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.classes.Action;
import tech.belnetro.abrino.sync.general.classes.ActionResultOnItem;
import tech.belnetro.abrino.sync.general.classes.FileExsistResult;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.classes.RenameResult;
import tech.belnetro.abrino.sync.general.customView.CustomContextualActionBar;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.general.dialogs.DialogActionOnFilesFolder;
import tech.belnetro.abrino.sync.general.dialogs.DialogCreateRenameFolder;
import tech.belnetro.abrino.sync.general.dialogs.DialogUploadDownloadDeleteResult;
import tech.belnetro.abrino.sync.general.dialogs.MessageDialog;
import tech.belnetro.abrino.sync.general.utils.ActionListFactory;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.general.utils.CustomToast;
import tech.belnetro.abrino.sync.general.utils.FileManager;
import tech.belnetro.abrino.sync.previewpages.FilePreviewActivity;
import tech.belnetro.abrino.sync.recenttask.model.TaskAction;
import tech.belnetro.abrino.sync.recenttask.model.TaskRecord;
import tech.belnetro.abrino.sync.recenttask.model.TaskState;
import tech.belnetro.abrino.sync.recenttask.services.TaskServices;

/**
 * Implements the action dialog's listener so that onActionSelected receives the chosen action's
 * index for the row stored in clickedPosition.
 */
public class ArchiveActivity extends BaseActivity implements DialogActionOnFilesFolder.OnActionListener {


    @BindView(R.id.rclItemsArchive)
    ListView rclItems;
    @BindView(R.id.progressBarArchive)
    ProgressBar progressBar;


    @BindView(R.id.custom_contextual_bar_archive_activity)
    CustomContextualActionBar customContextualActionBar;

    /**
     * Rows for the adapter; entry i describes files.get(i) and is either a fresh Item or the
     * TaskRecord found for that file's /webdav/ path.
     */
    List<Item> items;
    /**
     * Local files in scan order; index i must match items and itemFlags, so any removal or
     * replacement here has to be mirrored before or through refreshItems.
     */
    List<File> files;
    ArchiveAdapter archiveAdapter;
    /**
     * For plain items this is true when the database has no matching item; task rows get false.
     * ActionListFactory uses it to choose which actions a row offers.
     */
    List<Boolean> itemFlags;
    SyncDatabase taskDatabase;
    FileManager fileManager;
    /**
     * Row index taken from the options button's tag; onActionSelected and the rename and delete
     * callbacks all read it, so it must still name the same row when they run.
     */
    int clickedPosition;
    /**
     * Created lazily in onActionSelected; the FileManager callbacks dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Set when the service connection binds.
     */
    TaskServices taskServices;
    DialogCreateRenameFolder renameDialog;
    /**
     * Handles the control on a task row, whose view tag carries the TaskRecord: the record leaves
     * the database, the service cancels the task by id, and the rows are rebuilt with the existing
     * flags.
     */
    private View.OnClickListener taskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TaskRecord taskRecord = (TaskRecord) v.getTag();
            taskDatabase.deleteTask(taskRecord, false);
            taskServices.cancelTask(taskRecord.getId());
            refreshItems(false);
        }
    };
    /**
     * Receives FileManager results; action is a string resource id naming the operation, and the
     * type of responseObject depends on it: Item, RenameResult, ActionResultOnItem,
     * FileExsistResult or a list of Items.
     */
    private FileManager.OnActionComplete actionCompleteListener = new FileManager.OnActionComplete() {
        @Override
        public void onSuccess(int action, Object responseObject) {
            progressDialog.dismiss();
            switch (action) {
                case R.string.upload_file:
                    Item uploadedItem = (Item) responseObject;
                    // The uploaded item is saved to the database, but the rows are only redrawn,
                    // not rebuilt, so flags keep their old values.
                    taskDatabase.saveItem(uploadedItem);
                    archiveAdapter.notifyDataSetChanged();
                    CustomToast.show(getString(R.string.upload_file_successFully));
                    break;
                case R.string.rename:
                    taskDatabase.renameItem((RenameResult) responseObject);
                    String oldName = ((RenameResult) responseObject).getItem().getTitle();
                    String oldPath = ((RenameResult) responseObject).getItem().getPath();
                    String newName = ((RenameResult) responseObject).getNewName();
                    // String.replace changes every occurrence of the old title in the path, not
                    // only the last segment; for example /webdav/syncs/a.txt renamed to b.txt
                    // gives /webdav/syncs/b.txt.
                    String newPath = oldPath.replace(((RenameResult) responseObject).getItem().getTitle(), newName);
                    // The local file is moved to the same new path with the /webdav/ prefix mapped
                    // back to SDCARD_PATH, so disk, files and items agree on the new name.
                    files.get(clickedPosition).renameTo(new File(newPath.replace("/webdav/", AppInfoProvider.SDCARD_PATH)));
                    items.get(clickedPosition).setPath(newPath);
                    items.get(clickedPosition).setTitle(((RenameResult) responseObject).getNewName());
                    archiveAdapter.notifyDataSetChanged();
                    break;
                case R.string.delete:
                    // The local copy is removed only when the server reports a success list; files
                    // and items then drop the clicked row together.
                    if (((ActionResultOnItem) responseObject).getSuccessItemList() != null) {
                        if (files.get(clickedPosition).exists()) {
                            files.get(clickedPosition).delete();
                        }
                        files.remove(clickedPosition);
                        items.remove(clickedPosition);
                        taskDatabase.deleteItems(((ActionResultOnItem) responseObject).getSuccessItemList());
                        archiveAdapter.notifyDataSetChanged();
                    }
                    break;
                case R.string.check_file_exsist:
                    // 404 means no file with the new name exists yet, so the rename can go ahead
                    if (((FileExsistResult) responseObject).getResult() != 404) {
                        progressDialog.dismiss();
                        // Any status other than 404 is treated as a name clash; the dialog's
                        // button only closes it and no rename is sent.
                        new AlertDialog.Builder(ArchiveActivity.this).setMessage(ArchiveActivity.this.getString(R.string.file_with_same_name_exsist))
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    } else {
                        // The new name travels as the first of the next-action parameters carried
                        // by the existence check result.
                        fileManager.rename(((FileExsistResult) responseObject).getItem(), actionCompleteListener, ((FileExsistResult) responseObject).getNextActionParams()[0], false);
                    }
                    break;
                // Open-with and export need no follow-up here.
                case R.string.openWith:
                case R.string.export:
                    break;
                case R.string.downlaod:
                    // This local list shadows the items field within this case; a single
                    // downloaded item is opened at once, while several only produce a toast.
                    List<Item> items = (List<Item>) responseObject;
                    if (items.size() == 1) {
                        fileManager.open(items, actionCompleteListener);
                    } else
                        CustomToast.show(getString(R.string.files_downloading_complete));
                    break;
                default:
                    // Any other action just shows the response's string form.
                    CustomToast.show(responseObject.toString());
                    break;
            }
        }

        @Override
        public void failed(Object errorObject) {
            progressDialog.dismiss();
            if (errorObject instanceof ActionResultOnItem) {
                showActionResultDialog((ActionResultOnItem) errorObject);
            } else {
                CustomToast.show(errorObject.toString());
            }
        }

        @Override
        public void progress(long progress) {
            Log.i("PROGRESSPROGRESS", "" + progress);
        }

    };

    /**
     * Tracks whether the connection below is currently bound.
     */
    boolean serviceBound = false;

    /**
     * Bound in onResume with BIND_AUTO_CREATE; once connected, the local binder exposes the
     * TaskServices instance that taskClickListener uses to cancel tasks.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceBound = true;
            TaskServices.LocalBinder localBinder = (TaskServices.LocalBinder) service;
            taskServices = localBinder.service;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };
    /**
     * Receives both task broadcasts registered in onResume; an optional TaskRecord arrives under
     * the extra key task.
     */
    private BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Until the scan has listed the files (adapter set), its own lookups are current.
            if (archiveAdapter == null)
                return;
            TaskRecord taskRecord = null;
            if (intent != null && intent.getExtras() != null) {
                taskRecord = (TaskRecord) intent.getExtras().get("task");
            }
            // Flags are reloaded only when the broadcast is for an upload whose path matches a
            // listed row, so itemExists is checked again for rows an upload may have added to the
            // database.
            boolean needToClearItemFlags = false;
            if (taskRecord != null) {
                if (taskRecord.getActionName().equals(TaskAction.UPLOAD.name())) {
                    for (Item item :
                            items) {
                        if (item.getPath().equals(taskRecord.getPath())) {
                            needToClearItemFlags = true;
                        }
                    }
                }
            }
            refreshItems(needToClearItemFlags);
            // After the list is refreshed, a completed download created by this activity whose
            // after-complete action is "open" is shown in the preview.
            if (taskRecord != null && taskRecord.getStatus() == TaskState.COMPLETE.getCode()) {
                if (taskRecord.getActionName().equals(TaskAction.DOWNLOAD.name())) {
                    if (taskRecord.getCreatorClassName().equals(ArchiveActivity.class.getName())) {
                        if (taskRecord.getActionAfterComplete().equals("open")) {
                            startActivity(FilePreviewActivity.createIntent(ArchiveActivity.this, taskRecord, ArchiveActivity.class.getName()));
                        }
                    }
                }
            }

        }
    };

    /**
     * Builds the intent that starts this screen; it needs no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ArchiveActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);
        ButterKnife.bind(this);
        setTitle(R.string.side_menu_archive);
        setPopupMenuVisibility(View.GONE);
        taskDatabase = SyncDatabase.getInstance(this);
        rclItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside selection mode a tap opens the preview; inside it, the row is toggled in
                // selectedItems and selectedFiles by the same position, and selectedCount moves
                // with it.
                if (!selectMode) {
                    startActivity(FilePreviewActivity.createIntent(ArchiveActivity.this, items.get(position), ArchiveActivity.class.getName()));
                } else {
                    if (items.get(position).isSelect()) {
                        selectedItems.remove(items.get(position));
                        selectedFiles.remove(files.get(position));
                        selectedCount--;
                    } else {
                        selectedItems.add(items.get(position));
                        selectedFiles.add(files.get(position));
                        selectedCount++;
                    }
                    items.get(position).setSelect(!items.get(position).isSelect());
                    // The title shows the count, for example three selected rows give 3 followed
                    // by the selected label; with none selected it falls back to the app name.
                    if (selectedCount > 0) {
                        customContextualActionBar.setTitle(selectedItems.size() + " " + getString(R.string.selected));
                    } else {
                        customContextualActionBar.setTitle(getString(R.string.app_name));

                    }
                    archiveAdapter.notifyDataSetChanged();
                }
            }
        });

        // Only the first long press acts: it hides the toolbar, shows the contextual bar, creates
        // the selection lists on first use, selects the pressed row and turns on selection mode.
        // Returning true consumes the press, so no ordinary click follows.
        rclItems.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!selectMode) {
                    setToolbarVisibility(View.GONE);
                    customContextualActionBar.setVisibility(View.VISIBLE);
                    if (selectedItems == null) {
                        selectedItems = new ArrayList<>();
                    }
                    if (selectedFiles == null) {
                        selectedFiles = new ArrayList<>();
                    }
                    items.get(position).setSelect(true);
                    selectedItems.add(items.get(position));
                    selectedFiles.add(files.get(position));
                    selectedCount++;
                    selectMode = true;
                    // The contextual bar gets its own freshly inflated popup menu.
                    customContextualActionBar.setPopupView(createPopupView());
                    archiveAdapter.setSelectionMode(true);
                    if (selectedCount > 0) {
                        customContextualActionBar.setTitle(selectedItems.size() + " " + getString(R.string.selected));
                    } else {
                        customContextualActionBar.setTitle(getString(R.string.app_name));
                    }

                }
                return true;
            }
        });

        // Created here; onActionSelected makes a new one only if this is null.
        fileManager = new FileManager(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                new ArchiveActivity.ArchiveLoadTask().execute();
            } else {
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,};
                requestPermissions(permissions, 2);
            }
        } else {
            new ArchiveActivity.ArchiveLoadTask().execute();
        }
        setPopupMenuClickListener(popupClickListener);
        customContextualActionBar.setOnItemClick(contextualActionListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean grandted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                grandted = false;
                break;
            }
        }
        if (grandted && requestCode == 2) {
            new ArchiveActivity.ArchiveLoadTask().execute();
        }
    }

    @Override
    public void onActionSelected(int action, int param) {
        List<Action> actions = ActionListFactory.getActionOnArchiveItems(items.get(clickedPosition), itemFlags.get(clickedPosition));
        Action selectedAction = actions.get(action);
        Intent taskIntent = new Intent(ArchiveActivity.this, TaskServices.class);
        if (fileManager == null) {
            fileManager = new FileManager(ArchiveActivity.this);
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.send_info_to_server));
        }
        if (selectedAction.getTitle() == R.string.rename) {
            showRenameDialog(clickedPosition);
        } else if (selectedAction.getTitle() == R.string.downlaod_again) {
            // subList gives a one-element view of the clicked row; a single download gets the
            // after-complete action open, which taskReceiver later uses to show the preview.
            putTaskExtras(taskIntent, TaskAction.DOWNLOAD, items.subList(clickedPosition, clickedPosition + 1));
            startService(taskIntent);
        } else if (selectedAction.getTitle() == R.string.restore || selectedAction.getTitle() == R.string.upload_file) {

            putTaskExtras(taskIntent, TaskAction.UPLOAD, items.subList(clickedPosition, clickedPosition + 1));
            startService(taskIntent);
        } else {
            // The file goes from disk, files and itemFlags at the same index; refreshItems(false)
            // then rebuilds items from files, so all three lists stay aligned without asking the
            // database again.
            files.get(clickedPosition).delete();
            files.remove(clickedPosition);
            itemFlags.remove(clickedPosition);
            refreshItems(false);
        }
    }

    /**
     * Shows per-item results of a batch action; a retry reruns the action's method through
     * FileManager on the failed items only, with the progress dialog shown.
     */
    private void showActionResultDialog(ActionResultOnItem actionResultOnItem) {
        new DialogUploadDownloadDeleteResult(this, actionResultOnItem.getAction(), actionResultOnItem.getOriginalItem(),
                actionResultOnItem.getSuccessItemIndex(), actionResultOnItem.getExtraParams(), new DialogUploadDownloadDeleteResult.RetryListener() {
            @Override
            public void onRetry(Action selectedAction, List<Item> failedItems, Object extraParams) {
                progressDialog.show();
                fileManager.doActionOnItems(selectedAction.getMethodName(), failedItems, actionCompleteListener);
            }
        }).show();
    }

    /**
     * Renames only the local file: the new path swaps the title for the new name in the file's
     * path, and the File at the same index is replaced before all rows and flags are rebuilt.
     */
    private void showRenameDialog(final int position) {
        renameDialog = new DialogCreateRenameFolder(this, -1, items.get(position), new DialogCreateRenameFolder.RenameFolderCallback() {
            @Override
            public void onConfirm(Item item, String newName) {
                // For example a file at SDCARD_PATH + syncs/a.txt renamed to b.txt targets
                // SDCARD_PATH + syncs/b.txt; every occurrence of the title in the path is
                // replaced.
                String newPath = files.get(position).getPath().replace(item.getTitle(), newName);
                File newFile = new File(newPath);
                if (!newFile.exists()) {
                    files.get(position).renameTo(newFile);
                    files.remove(position);
                    files.add(position, newFile);
                    itemFlags.remove(position);
                    refreshItems(true);
                } else {
                    showMessageDialog(getString(R.string.file_with_same_name_exsist));
                }
                // The dialog closes after both outcomes, including a name clash.
                renameDialog.dismiss();
            }

            @Override
            public void onCancel() {
                renameDialog.dismiss();
            }
        });
        renameDialog.show();
    }

    /**
     * Shows a one-button alert whose button only closes it.
     */
    private void showMessageDialog(String message) {
        new AlertDialog.Builder(ArchiveActivity.this).setMessage(message)
                .setPositiveButton(R.string.khoob, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(taskReceiver, new IntentFilter("taskServices"));
        registerReceiver(taskReceiver, new IntentFilter("newTaskAddToDatabase"));
        bindService(new Intent(ArchiveActivity.this, TaskServices.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            unbindService(serviceConnection);
            unregisterReceiver(taskReceiver);
            unregisterReceiver(refreshReceiver);
        } catch (Exception ignored) {
        }
    }



    /**
     * Writes indexed extras such as item0, localPath0, taskCreator0 and actionAfterCompelet0.
     * TaskRecords are skipped, so indices count plain items only, and itemCount is their count.
     */
    private void putTaskExtras(Intent intent, TaskAction taskActionType, List<Item> items) {
        intent.putExtra("taskType", taskActionType.name());
        int index = 0;
        for (Item item :items
                ) {
            if (!(item instanceof TaskRecord)) {
                intent.putExtra("item" + index, item);
                // Uploads need the local source, found by mapping the /webdav/ prefix back to
                // SDCARD_PATH; downloads pass an empty local path.
                if (taskActionType.name().equals(TaskAction.UPLOAD.name()))
                    intent.putExtra("localPath" + index, item.getPath().replace("/webdav/", AppInfoProvider.SDCARD_PATH));
                else
                    intent.putExtra("localPath" + index, "");
                intent.putExtra("taskCreator" + index, ArchiveActivity.class.getName());
                // A download of exactly one item gets open and anything else gets doNothing;
                // items.size() counts task rows too, so one plain row plus one task row gets
                // doNothing.
                intent.putExtra("actionAfterCompelet" + index, taskActionType.name().equals(TaskAction.DOWNLOAD.name()) && (items.size() == 1) ? "open" : "doNothing");
                index++;
            }
        }
        intent.putExtra("itemCount", index);
    }

    /**
     * Rebuilds items from files in order, showing a file as its TaskRecord when the database has
     * one for its /webdav/ path. With needToReloadItemFlags false, itemFlags is left as is, so
     * callers must already have kept it aligned with files.
     */
    private void refreshItems(boolean needToReloadItemFlags) {
        items.clear();
        if (needToReloadItemFlags)
            itemFlags.clear();
        for (File file :
                files) {
            // The remote-style path replaces SDCARD_PATH with /webdav/, for example SDCARD_PATH +
            // syncs/a.txt becomes /webdav/syncs/a.txt.
            TaskRecord record = taskDatabase.getTaskByPath(file.getPath().replace(AppInfoProvider.SDCARD_PATH, "/webdav/"), false);
            if (record == null) {
                // Unlike the scan, rebuilt plain items carry the current time and an empty date
                // text instead of the file's modification time.
                Item item = new Item(-1, file.getName(), "", file.getPath().replace(AppInfoProvider.SDCARD_PATH, "/webdav/"), "", file.length(), false, null, "", System.currentTimeMillis(), "");
                items.add(item);
                if (needToReloadItemFlags) {
                    itemFlags.add(!taskDatabase.itemExists(item));
                }
            } else {
                items.add(record);
                if (needToReloadItemFlags) {
                    itemFlags.add(false);
                }
            }
        }
        archiveAdapter.notifyDataSetChanged();
    }


    @Override
    public void onBackPressed() {
        if (selectMode)
            exitSelectionMode();
        else
            super.onBackPressed();
    }

    /**
     * Outside selection mode, confirming deletes the whole syncs folder; in selection mode it
     * deletes only the selected files. Either way the rows and flags are then rebuilt.
     */
    public void showDeleteConfirmDialog()
    {
        final MessageDialog dialog =new MessageDialog(ArchiveActivity.this,getString(R.string.sure_for_delete));
        dialog.setButtonClickListener(new MessageDialog.ButtonClickListener() {
            @Override
            public void AcceptButtonClicked() {

                if(!selectMode)
                {

                    {
                        try {
                            // deleteDirectory removes the folder recursively and throws
                            // IOException on failure, in which case files is not cleared and only
                            // an error toast is shown.
                            org.apache.commons.io.FileUtils.deleteDirectory(new File(AppInfoProvider.SDCARD_PATH+"syncs"));
                            files.clear();
                            refreshItems(true);
                            CustomToast.show(getString(R.string.file_delete_success));
                            popupWindow.dismiss();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            CustomToast.show(getString(R.string.error_on_delete));
                        }
                    }

                }
                else
                {
                    for(File f:selectedFiles)
                    {
                        // files.remove matches by File equality, which compares paths, so each
                        // deleted file leaves the list even though positions are not known here.
                        f.delete();
                        files.remove(f);

                    }

                    refreshItems(true);
                    CustomToast.show(getString(R.string.file_delete_success));
                    customContextualActionBar.close();
                }
            }

            @Override
            public void CancleButtonClicked() {
                if(selectMode)
                    customContextualActionBar.close();
                else
                    popupWindow.dismiss();
                dialog.dismiss();
            }



        });
        dialog.show();
    }

    /**
     * Clears every row's select mark and lowers selectedCount by one per row without going below
     * zero; for example five rows with two selected leave it at 0. The toolbar then returns and
     * selection mode ends.
     */
    private void exitSelectionMode() {
        for (int i = 0; i < items.size(); i++) {

            items.get(i).setSelect(false);
            if (selectedCount > 0)
                selectedCount--;
        }
        selectedItems.clear();
        selectedFiles.clear();
        if (selectedCount > 0) {
            customContextualActionBar.setTitle(selectedItems.size() + " " + getString(R.string.selected));
        } else {
            customContextualActionBar.setTitle(getString(R.string.app_name));
        }
        setToolbarVisibility(View.VISIBLE);
        customContextualActionBar.setVisibility(View.GONE);
        selectMode = false;
        archiveAdapter.setSelectionMode(false);
    }


    /**
     * Created lazily by popupClickListener and dismissed by the popup's actions.
     */
    PopupWindow popupWindow;

    /**
     * Queues every plain row as one download batch; task rows are skipped by putTaskExtras.
     */
    public View.OnClickListener downloadAllClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent downloadService = new Intent(ArchiveActivity.this, TaskServices.class);
            putTaskExtras(downloadService, TaskAction.DOWNLOAD, items);
            startService(downloadService);
            popupWindow.dismiss();

        }
    };

    /**
     * Reuses one window, but inflates fresh content each time and anchors it below the popup menu
     * icon.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // initialize a pop up window type
            if(popupWindow==null)
            {
                popupWindow = new PopupWindow(ArchiveActivity.this );

            }

            popupWindow.setFocusable(true);
            popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(createPopupView());
            popupWindow.showAsDropDown(getPopupMenuImage());



        }


    };

    /**
     * In selection mode at least one row must be selected; outside it the check passes, and then
     * there must be at least one row before the confirmation appears.
     */
    public  View.OnClickListener deleteAllClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if ((selectMode && selectedCount != 0) || !selectMode) {
                if (items.size() > 0) {
                    showDeleteConfirmDialog();
                } else {
                    CustomToast.show(getString(R.string.noFileExist));
                }

            } else {
                CustomToast.show(getString(R.string.select_file));
            }
        }

    };


    public  View.OnClickListener optionsClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row index comes from the button's tag string, for example tag 3 selects row 3;
            // the dialog's actions come from the same factory call onActionSelected repeats.
            clickedPosition = Integer.parseInt(v.getTag().toString());
            new DialogActionOnFilesFolder(ArchiveActivity.this, ActionListFactory.getActionOnArchiveItems(items.get(clickedPosition), itemFlags.get(clickedPosition)), 1,
                    items.get(Integer.parseInt(v.getTag().toString())).getTitle(), ArchiveActivity.this, false).show(getSupportFragmentManager(), "");
        }
    };



    /**
     * Scans the syncs folder off the main thread and builds the adapter afterwards; until
     * onPostExecute runs, archiveAdapter is null and taskReceiver ignores broadcasts.
     */
    private class ArchiveLoadTask extends AsyncTask<Void, Void, Boolean> {



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Fresh lists replace the old ones before scanning; itemFlags is created on the first
            // file found instead.
            items = new ArrayList<>();
            files = new ArrayList<>();
            File downloadDirectory = new File(AppInfoProvider.SDCARD_PATH + "syncs");
            scanDirectory(downloadDirectory);
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The popup menu is offered only when the scan found at least one file.
            progressBar.setVisibility(View.GONE);
            if (result) {
                archiveAdapter = new ArchiveAdapter(items, itemFlags,optionsClickListener,taskClickListener);
                rclItems.setAdapter(archiveAdapter);
                if(items.size()==0)
                    setPopupMenuVisibility(View.GONE);
                else
                    setPopupMenuVisibility(View.VISIBLE);
            } else {
                Log.i("TAGTAGTAG", "failed");
            }
        }

        /**
         * Walks directories depth-first; listFiles returns null for a missing or unreadable
         * directory, so such a folder simply adds nothing.
         */
        public void scanDirectory(File directory) {
            File[] fList = directory.listFiles();
            if (fList != null)
                for (File file : fList) {
                    if (file.isDirectory()) {
                        scanDirectory(file);
                    } else {
                        TaskRecord record = taskDatabase.getTaskByPath(file.getPath().replace(AppInfoProvider.SDCARD_PATH, "/webdav/"), false);
                        if (record == null) {
                            // The date text uses java.sql.Date, whose string form is
                            // year-month-day.
                            Item item = new Item(-1, file.getName(), "", file.getPath().replace(AppInfoProvider.SDCARD_PATH, "/webdav/"), "", file.length(), false, null, "", file.lastModified(), new Date(file.lastModified()).toString());
                            items.add(item);
                            if (itemFlags == null) {
                                itemFlags = new ArrayList<>();
                            }
                            itemFlags.add(!taskDatabase.itemExists(item));
                        } else {
                            items.add(record);
                            if (itemFlags == null) {
                                itemFlags = new ArrayList<>();
                            }
                            itemFlags.add(false);
                        }
                        // Each file appends exactly one entry to items, itemFlags and files, which
                        // keeps the three indexes in step.
                        files.add(file);
                    }
                }
        }

    }

    /**
     * Created on the first long press; selectedCount is kept in step with selectedItems through
     * toggles, select all and deselect.
     */
    List<Item> selectedItems;
    List<File> selectedFiles;

    int selectedCount;
    boolean selectMode;

    /**
     * Inflates a new popup view on each call; only delete all stays visible, as download all and
     * upload all are hidden.
     */
    private View createPopupView()
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.archive_popup_menu, null);

        TextView txtDeleteAll=(TextView)(layout.findViewById(R.id.txtDeleteAll));
        TextView txtUploadAll=(TextView) layout.findViewById(R.id.txtUploadAll);
        TextView txtDownloadAll=(TextView) layout.findViewById(R.id.txtDownloadAll);

        txtDeleteAll.setOnClickListener(deleteAllClickListener);
        txtDownloadAll.setOnClickListener(downloadAllClickListener);
        txtUploadAll.setOnClickListener(uploadAllClickListener);

        txtDownloadAll.setVisibility(View.GONE);
        txtUploadAll.setVisibility(View.GONE);
        return layout;
    }
    /**
     * Queues every plain row as one upload batch, each with its local path derived from the
     * /webdav/ path.
     */
    public View.OnClickListener uploadAllClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent downloadService = new Intent(ArchiveActivity.this, TaskServices.class);
            putTaskExtras(downloadService, TaskAction.UPLOAD, items);
            startService(downloadService);
            popupWindow.dismiss();
        }
    };


    private CustomContextualActionBar.ContextualActionListener contextualActionListener = new CustomContextualActionBar.ContextualActionListener() {
        @Override
        public void onSelectAll() {
            // Select all starts from zero and walks files.size() indexes in both lists, relying on
            // items and files having the same length.
            selectedCount = 0;
            selectedItems.clear();
            selectedFiles.clear();
            for (int i = 0; i < files.size(); i++) {
                items.get(i).setSelect(true);
                selectedCount++;
                selectedItems.add(items.get(i));
                selectedFiles.add(files.get(i));
            }
            if (selectedCount > 0) {
                customContextualActionBar.setTitle(selectedCount + " " + getString(R.string.selected));
            } else {
                customContextualActionBar.setTitle(getString(R.string.app_name));
            }
            archiveAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDeselectAll() {
            // Deselect clears the marks and the lists but stays in selection mode, unlike
            // exitSelectionMode.
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setSelect(false);
                if (selectedCount > 0)
                    selectedCount--;
            }
            selectedItems.clear();
            selectedFiles.clear();
            if (selectedCount > 0) {
                customContextualActionBar.setTitle(selectedItems.size() + " " + getString(R.string.selected));
            } else {
                customContextualActionBar.setTitle(getString(R.string.app_name));
            }
            archiveAdapter.notifyDataSetChanged();
        }

        // Both back and refresh route to onBackPressed, which leaves selection mode when it is on.
        @Override
        public void onBack() {
            CustomToast.show("back click");
            ArchiveActivity.this.onBackPressed();
        }

        @Override
        public void onRefresh() {
            CustomToast.show("refresh click");
            ArchiveActivity.this.onBackPressed();
        }
    };



    /**
     * Rebuilds rows from files while keeping the current flags.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshItems(false);
        }
    };



}
