/*
 * Shows one file's details and runs the actions chosen for it. onCreate reads the Item written by
 * createIntent, fills in name, type, size and Persian-calendar dates, and keeps the item's parent
 * folder in currentPath. The popup menu opens an action sheet whose choice comes back through
 * onActionSelected, which sends move, copy and rename to dialogs, download to a background task,
 * delete to a confirmation and anything else straight to FileManager. Every FileManager call
 * reports to the single actionCallback, which closes the shared progress dialog, updates
 * SyncDatabase and sets RESULT_OK.
 */
package tech.belnetro.abrino.sync.fileDetails;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.general.network.NetworkChecker;
import tech.belnetro.abrino.sync.general.classes.Action;
import tech.belnetro.abrino.sync.general.classes.ActionResultOnItem;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.classes.RenameResult;
import tech.belnetro.abrino.sync.general.dialogs.DialogCreateRenameFolder;
import tech.belnetro.abrino.sync.general.dialogs.DialogUploadDownloadDeleteResult;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.general.utils.CustomToast;
import tech.belnetro.abrino.sync.general.utils.ErrorHandler;
import tech.belnetro.abrino.sync.general.utils.FileManager;
import tech.belnetro.abrino.sync.general.utils.calendar.CivilDate;
import tech.belnetro.abrino.sync.general.utils.calendar.DateConverter;
import tech.belnetro.abrino.sync.general.utils.calendar.PersianDate;
import tech.belnetro.abrino.sync.move.MoveDialog;
import tech.belnetro.abrino.sync.recenttask.RecentActivity;
import tech.belnetro.abrino.sync.recenttask.model.TaskAction;
import tech.belnetro.abrino.sync.recenttask.services.TaskServices;

public class FileDetailsActivity extends BaseActivity implements ActionOnItemBottomSheetDialog.OnActionSelectedListener {

    @BindView(R.id.txtFileName)
    protected TextView txtFileName;

    @BindView(R.id.txtFileLastModifyDate)
    protected TextView txtLastModifyDate;

    @BindView(R.id.txtFileCreateDate)
    protected TextView txtCreateDate;

    @BindView(R.id.txtFileSize)
    protected TextView txtFileSize;

    @BindView(R.id.txtFileType)
    protected TextView txtFileType;

    @BindView(R.id.imgFileType)
    protected ImageView imgFileType;
    /**
     * The item on screen. The download and delete paths read this field rather than the action's
     * own item, and a successful rename updates its path and title in place.
     */
    private Item item;
    /**
     * Parent folder of the item's path, set once in onCreate; for example "/webdav/a/b.txt" gives
     * "/webdav/a". Database and destination paths are built as currentPath + "/" + title.
     */
    private String currentPath;
    private SyncDatabase itemDatabase;
    private FileManager fileManager;
    /**
     * One callback serves every FileManager operation. actionTitle is the action's string resource
     * id, and it selects how the database and the screen follow a success.
     */
    private FileManager.OnActionComplete actionCallback = new FileManager.OnActionComplete() {
        @Override
        public void onSuccess(int actionTitle, Object result) {
            progressDialog.dismiss();
            switch (actionTitle) {
                case R.string.delete:
                    // After a delete, the item and its descendants leave the database and the
                    // screen closes with RESULT_OK, since there is nothing left to show.
                    itemDatabase.deleteItemAndChildren(item);
                    FileDetailsActivity.this.setResult(RESULT_OK);
                    finish();
                    break;
                case R.string.copy:
                    List<Item> copiedItems = ((ActionResultOnItem) result).getSuccessItemList();
                    // Each item in the success list gets a database update keyed by currentPath
                    // plus its title; for example, currentPath "/webdav/a" and title "x.txt" give
                    // "/webdav/a/x.txt". Items that are not in the list are left untouched.
                    for (int i = 0; i < copiedItems.size(); i++) {
                        itemDatabase.renameItemAndChildren(currentPath + "/" + copiedItems.get(i).getTitle(), copiedItems.get(i));
                    }
                    FileDetailsActivity.this.setResult(RESULT_OK);

                    CustomToast.show(getString(R.string.file_copy_success));
                    break;
                case R.string.move:
                    List<Item> movedItems = ((ActionResultOnItem) result).getSuccessItemList();
                    for (int i = 0; i < movedItems.size(); i++) {
                        // A move updates database paths with renamePathPrefix, using the same path
                        // built from currentPath and each moved item's title.
                        itemDatabase.renamePathPrefix(currentPath + "/" + movedItems.get(i).getTitle(), movedItems.get(i));
                    }
                    FileDetailsActivity.this.setResult(RESULT_OK);
                    break;
                case R.string.rename:
                    // The database is renamed first, then any local copy. The item path is mapped
                    // to local storage by replacing "/webdav/" with SDCARD_PATH, and the file is
                    // renamed within its own folder only if it exists.
                    itemDatabase.renameItem((RenameResult) result);
                    File renamedFile = new File(((RenameResult) result).getItem().getPath().replace("/webdav/", AppInfoProvider.SDCARD_PATH));
                    if (renamedFile.exists()) {
                        renamedFile.renameTo(new File(renamedFile.getParentFile(), ((RenameResult) result).getNewName()));
                    }
                    txtFileName.setText(((RenameResult) result).getNewName());
                    // later actions on this screen act on the renamed item
                    item.setPath(((RenameResult) result).getNewPath());
                    item.setTitle(((RenameResult) result).getNewName());
                    FileDetailsActivity.this.setResult(RESULT_OK);
                    break;
                // Open-with and export succeed with no database or screen change.
                case R.string.openWith:
                    break;
                case R.string.export:
                    break;
                default:
                    // Any other action title just shows the result's text, so such a result must
                    // not be null.
                    CustomToast.show(result.toString());
                    break;
            }
        }

        @Override
        public void failed(Object error) {
            progressDialog.dismiss();
            // A failed ActionResultOnItem carries the outcome for each item and goes to the result
            // dialog, which offers a retry. Any other error is wrapped in an Exception built from
            // its trimmed text and passed to ErrorHandler.
            if (error instanceof ActionResultOnItem) {
                showResultDialog((ActionResultOnItem) error);
            } else {
                ErrorHandler.handleError(new Exception(error.toString().trim()), FileDetailsActivity.this);
            }
        }

        @Override
        public void progress(long progress) {
            // Progress is only logged; the progress dialog keeps showing its fixed message.
            Log.i("PROGRESSPROGRESS", "" + progress);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_detailes);
        ButterKnife.bind(this);
        setActionIconsVisibility(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);
        itemDatabase = SyncDatabase.getInstance(this);
        fileManager = new FileManager(this);

        // Expects the "item" extra that createIntent writes.
        item = (Item) getIntent().getExtras().get("item");
        if (item != null) {
            currentPath = new File(item.getPath()).getParent();
            Calendar calendar = Calendar.getInstance();
            // Modification dates are parsed as RFC 1123 style text in UTC. Locale.US lets English
            // day and month names parse whatever the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
            // The create date is in epoch milliseconds, and its calendar fields are read in the
            // device's default time zone. Calendar.MONTH counts from 0, hence the + 1 before
            // conversion.
            calendar.setTimeInMillis(item.getCreateDate());

            PersianDate pDate = DateConverter.civilToPersian(new CivilDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));

            // Shown as year-month-day without zero padding, for example 1399-7-5.
            txtCreateDate.setText(pDate.getYear() + "-" + pDate.getMonth() + "-" + pDate.getDayOfMonth());

            try {
                calendar.setTime(sdf.parse(item.getLastModificationDate()));
                pDate = DateConverter.civilToPersian(new CivilDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
                txtLastModifyDate.setText(pDate.getYear() + "-" + pDate.getMonth() + "-" + pDate.getDayOfMonth());
            } catch (ParseException e) {
                e.printStackTrace();
                txtLastModifyDate.setText(item.getLastModificationDate());
            }


            txtFileName.setText(item.getTitle());

            String size = "";
            // Sizes below 1 MiB are shown in KB, sizes below 1 GiB in MB, and larger ones in GB,
            // with two decimals. For example, 5,242,880 bytes shows as 5.00 MB and 512 bytes as
            // 0.50 KB. String.format uses the default locale, so the decimal separator can vary.
            if (item.getSize() < 1024 * 1024) {
                size = String.format("%.2f", item.getSize() / 1024.0) + " " + MyApplication.getInstance().getString(R.string.kb);
            } else if (item.getSize() < 1024 * 1024 * 1024) {
                size = String.format("%.2f", item.getSize() / (1024.0 * 1024.0)) + " " + MyApplication.getInstance().getString(R.string.mb);
            } else {
                size = String.format("%.2f", item.getSize() / (1024.0 * 1024.0 * 1024.0)) + " " + MyApplication.getInstance().getString(R.string.gb);
            }
            txtFileSize.setText(size);
        }
        imgFileType.setImageResource(item.getImageResource());
        txtFileType.setText(item.getType());
        setPopupMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new sheet for the current item, and this activity receives the
                // chosen action.
                ActionOnItemBottomSheetDialog fragment = new ActionOnItemBottomSheetDialog(item, FileDetailsActivity.this);
                fragment.show(getSupportFragmentManager(), "");
            }
        });

        // The dialog is non-cancelable so the user cannot close it while an operation runs; only
        // actionCallback dismisses it, on success or on failure.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.send_info_to_server));
        progressDialog.setCancelable(false);
    }

    /**
     * The "item" key must match the one onCreate reads.
     */
    public static Intent createIntent(Context context, Item item) {
        Intent intent = new Intent(context, FileDetailsActivity.class);
        intent.putExtra("item", item);
        return intent;
    }

    ProgressDialog progressDialog;

    @Override
    public void onActionSelected(Action action, Item item) {
        if (action.getTitle() == R.string.move) {
            moveItem(item);
        } else if (action.getTitle() == R.string.copy) {
            copyItem(item);
        } else if (action.getTitle() == R.string.rename) {
            renameItem(item);
        } else if (action.getTitle() == R.string.downlaod) {
            // When the permission has to be requested, this selection returns without queueing the
            // download.
            if (checkStoragePermission()) {
                if (NetworkChecker.isConnected())
                    queueDownload();
                else {
                    CustomToast.show(getString(R.string.check_internet_connection));
                }
            }
        } else if (action.getTitle() == R.string.delete) {
            confirmDelete();
        } else {
            // All remaining actions are run by method name, and the progress dialog opens right
            // after the call starts.
            fileManager.doActionOnItems(action.getMethodName(), item, actionCallback);
            progressDialog.show();
        }
    }

    // Queues a single-item download task and opens the recent tasks screen.
    private void queueDownload() {
        // Task extras carry an index suffix that runs up to itemCount; with one item only suffix 0
        // is filled, and the local path is left empty.
        Intent downladService = new Intent(this, TaskServices.class);
        downladService.putExtra("taskType", TaskAction.DOWNLOAD.name());
        downladService.putExtra("item0", item);
        downladService.putExtra("localPath0", "");
        downladService.putExtra("taskCreator0", FileDetailsActivity.class.getName());
        downladService.putExtra("actionAfterCompelet0", "doNothing");
        downladService.putExtra("itemCount", 1);
        startService(downladService);
        startActivity(RecentActivity.createIntent(this));
    }

    private void moveItem(final Item item) {
        // The picker starts at the item's folder. On confirm, the whole move is blocked if the
        // local database already has any chosen item's title in the destination; moving b.txt into
        // "/webdav/c", for example, checks "/webdav/c/b.txt".
        MoveDialog moveDialog = new MoveDialog(this, currentPath, new MoveDialog.PickerCallback() {
            @Override
            public void onPathConfirmed(List<Item> sourceItems, String destinationPath) {
                boolean exsist = false;
                for (Item item : sourceItems) {
                    if (itemDatabase.itemExistsAtPath(destinationPath + "/" + item.getTitle())) {
                        exsist = true;
                        break;
                    }
                }
                if (!exsist) {
                    progressDialog.show();
                    fileManager.move(sourceItems, actionCallback, destinationPath);
                } else {
                    showErrorDialog(getString(R.string.files_with_same_name_exsist_in_destinatin_path));
                }
            }

            @Override
            public void onCancelled() {
            }
        }, item);
        moveDialog.show();
    }

    private void showErrorDialog(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.khoob, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void showResultDialog(ActionResultOnItem result) {
        // A retry sends copy and move again with the target path's text and every other action by
        // method name. All of them go through actionCallback, so a retry ends in the same success
        // or failure handling.
        DialogUploadDownloadDeleteResult dialog = new DialogUploadDownloadDeleteResult(this, result.getAction(), result.getOriginalItem(), result.getSuccessItemIndex(), result.getExtraParams(), new DialogUploadDownloadDeleteResult.RetryListener() {
            @Override
            public void onRetry(Action action, List<Item> item, Object targetPath) {
                progressDialog.show();
                if (action.getTitle() == R.string.copy) {
                    fileManager.copy(item, actionCallback, targetPath.toString());
                } else if (action.getTitle() == R.string.move) {
                    fileManager.move(item, actionCallback, targetPath.toString());
                } else {
                    fileManager.doActionOnItems(action.getMethodName(), item, actionCallback);
                }
            }
        });
        dialog.show();
    }

    private void copyItem(final Item item) {
        // Uses the same destination check as moveItem: a single existing name in the destination
        // stops the whole copy.
        MoveDialog copyDialog = new MoveDialog(this, currentPath, new MoveDialog.PickerCallback() {
            @Override
            public void onPathConfirmed(List<Item> sourceItems, String destinationPath) {
                boolean exsist = false;
                for (Item item : sourceItems) {
                    if (itemDatabase.itemExistsAtPath(destinationPath + "/" + item.getTitle())) {
                        exsist = true;
                        break;
                    }
                }
                if (!exsist) {
                    progressDialog.show();
                    fileManager.copy(sourceItems, actionCallback, destinationPath);
                } else {
                    showErrorDialog(getString(R.string.files_with_same_name_exsist_in_destinatin_path));
                }
            }

            @Override
            public void onCancelled() {

            }
        }, item);
        copyDialog.show();
    }

    /**
     * Kept in a field so the callback, which is built before the dialog exists, can dismiss it.
     */
    DialogCreateRenameFolder renameFolderDialog;

    private void renameItem(final Item item) {
        renameFolderDialog = new DialogCreateRenameFolder(this, -1, item, new DialogCreateRenameFolder.RenameFolderCallback() {
            @Override
            public void onConfirm(Item item, String newTitle) {
                // The new title in the parent folder; for example, "/webdav/a/old.txt" becomes
                // "/webdav/a/new.txt".
                String itemNewPath = currentPath + "/" + newTitle;
                // The rename starts only if the local database has nothing at the new path. The
                // dialog is closed in both branches.
                if (!itemDatabase.itemExistsAtPath(itemNewPath)) {
                    progressDialog.show();
                    fileManager.rename(item, actionCallback, newTitle, false);
                } else {
                    showErrorDialog(getString(R.string.file_with_same_name_exsist));
                }
                renameFolderDialog.dismiss();
            }

            @Override
            public void onCancel() {
                renameFolderDialog.dismiss();
            }
        });
        renameFolderDialog.show();
    }

    private boolean checkStoragePermission() {
        boolean hasPermission = true;
        // Below Marshmallow, storage permissions are granted at install time, so the method
        // returns true. From Marshmallow on, if either permission is denied, both are requested
        // with request code 1000 and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    private void confirmDelete() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(getString(R.string.sureDeleteFileFromServer));

        alertBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The file manager is recreated if it is null, and the delete then runs on the
                // screen's item field.
                if (fileManager == null) {
                    fileManager = new FileManager(FileDetailsActivity.this);
                }
                fileManager.delete(item, actionCallback);
                progressDialog.show();
            }
        })
                .setNegativeButton(getString(R.string.no), null);
        alertBuilder.show();
    }

}
