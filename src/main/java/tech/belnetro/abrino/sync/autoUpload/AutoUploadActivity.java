/*
 * Lets the user choose which local folders are uploaded automatically and how often, and switch
 * image auto upload on or off. On first open it saves image, video and music folders under the
 * public DCIM and Music directories and records this in preferences; later opens load the stored
 * list. The RecyclerView adapter shows that list and reports switch and time taps back through
 * OnFolderActionListener. Turning a folder on asks for an interval, saves the folder and schedules
 * its alarm; turning it off removes the alarm, resets the folder and deletes its stored tasks. The
 * add button opens a directory picker, and the picked folder is checked against the server before
 * it is saved and scheduled.
 */
package tech.belnetro.abrino.sync.autoUpload;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nononsenseapps.filepicker.FilePickerActivity;
import com.nononsenseapps.filepicker.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.autoUpload.adapter.AutoUploadFolderAdapter;
import tech.belnetro.abrino.sync.autoUpload.adapter.AutoUploadFolderViewHolder;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.classes.AutoUploadFolder;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.general.dialogs.MessageDialog;
import tech.belnetro.abrino.sync.general.network.NetworkChecker;
import tech.belnetro.abrino.sync.general.utils.AlarmManager;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.general.utils.CustomToast;
import tech.belnetro.scs_sdk.network.SyncRequester;
import tech.belnetro.scs_sdk.callback.ProgressListener;
import tech.belnetro.scs_sdk.callback.Result;

public class AutoUploadActivity extends BaseActivity implements AutoUploadFolderViewHolder.OnFolderActionListener {

    @BindView(R.id.switchUploadImageAfterTake)
    SwitchCompat swImageAutoUpload;
    @BindView(R.id.rcl_auto_upload_folder)
    RecyclerView rclAutoUploadFolders;
    @BindView(R.id.imgAddNewFolder)
    ImageView imgAddFolder;

    /**
     * Created on the first addFolder call and reused afterwards; it is hidden, not dismissed,
     * between requests.
     */
    private ProgressDialog progressDialog;
    /**
     * The same list instance the adapter shows; positions coming from the adapter index into it,
     * and every change is followed by notifyDataSetChanged.
     */
    private List<AutoUploadFolder> folders;
    private SyncDatabase folderStore;
    private AutoUploadFolderAdapter folderAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_upload_folder_setting);
        ButterKnife.bind(this);
        setActionIconsVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);
        setTitle(R.string.side_menu_auto_upload);

        folderStore = SyncDatabase.getInstance(this);

        rclAutoUploadFolders.setLayoutManager(new LinearLayoutManager(this));
        // Runs only once: after the defaults are saved the flag is set, and later visits read the
        // stored list instead. The in-memory list holds the same objects that were just saved.
        if (!AppPreferences.getInstance(this).isDefaultFolderAdded()) {
            AutoUploadFolder videoFolder = new AutoUploadFolder(-1, getString(R.string.dcim_video), getString(R.string.dcim_video_description),
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
                    AppInfoProvider.DCIM_VIDEO, false, -1, "video/*");

            AutoUploadFolder imageFolder = new AutoUploadFolder(-1, getString(R.string.dcim_photo), getString(R.string.dcim_photo_description),
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
                    AppInfoProvider.DCIM_IMAGE, false, -1, "image/*");

            AutoUploadFolder musicFolder = new AutoUploadFolder(-1, getString(R.string.musics), getString(R.string.dcim_music_description),
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath(),
                    AppInfoProvider.MUSIC, false, -1, "audio/*");


            folderStore.saveAutoUploadFolder(imageFolder);
            folderStore.saveAutoUploadFolder(videoFolder);
            folderStore.saveAutoUploadFolder(musicFolder);

            folders = new ArrayList<>();
            folders.add(imageFolder);
            folders.add(videoFolder);
            folders.add(musicFolder);
            AppPreferences.getInstance(this).setDefaultFolderAdded(true);
        } else {
            folders = folderStore.getAutoUploadFolders();
        }

        folderAdapter = new AutoUploadFolderAdapter(folders, AutoUploadActivity.this);
        rclAutoUploadFolders.setAdapter(folderAdapter);

        swImageAutoUpload.setChecked(AppPreferences.getInstance(this).isAutoUploadPhoto());
        // An OnClickListener, not a checked-change listener, so the setChecked(false) calls inside
        // it do not trigger it again.
        swImageAutoUpload.setOnClickListener(autoUploadSwitchListener);
        imgAddFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pick a single folder, starting at the external storage root
                Intent i = new Intent(AutoUploadActivity.this, FilePickerActivity.class);
                i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
                i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
                i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_DIR);
                i.putExtra(FilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());
                // Request code 3000 is matched in onActivityResult.
                startActivityForResult(i, 3000);
            }
        });
    }

    private View.OnClickListener autoUploadSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // By the time onClick runs, isChecked already reflects the state after the tap.
            if (swImageAutoUpload.isChecked()) {
                logEvent("abrino_sync_enable_image_auto_upload", new Bundle());
                if (AutoUploadUtils.checkStoragePermission(AutoUploadActivity.this)) {
                    AppPreferences.getInstance(AutoUploadActivity.this).setAutoUploadPhoto(swImageAutoUpload.isChecked());
                } else {
                    // Without permission the switch is reverted and the preference is left
                    // unchanged. onRequestPermissionsResult only calls super, so the user has to
                    // tap again after granting.
                    swImageAutoUpload.setChecked(false);
                    requestStoragePermission();
                }
            } else {
                AppPreferences.getInstance(AutoUploadActivity.this).setAutoUploadPhoto(swImageAutoUpload.isChecked());
                logEvent("abrino_sync_disable_image_auto_upload", new Bundle());
            }
        }
    };


    private void requestStoragePermission() {
        // Below M, checkStoragePermission always returns true, so nothing needs to be requested
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                    new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE  },
                    1);
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, AutoUploadActivity.class);
    }

    public void showIntervalPicker(final View view, final AutoUploadFolder folder, final int position) {
        // The preselected row comes from the global keep-file-time preference, not from this
        // folder's own interval.
        new AlertDialog.Builder(AutoUploadActivity.this)
                .setSingleChoiceItems(AutoUploadIntervals.intervalLabels, AppPreferences.getInstance(AutoUploadActivity.this).getKeepFileTime(), null)
                .setAdapter(new ArrayAdapter<String>(this, R.layout.dialog_select_single, AutoUploadIntervals.intervalLabels), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedIntervalIndex) {
                        dialog.dismiss();
                        // selectedIntervalIndex is the tapped row: 0, 1 or 2, which
                        // getIntervalMillis maps to 6, 12 or 24 hours.
                        folders.get(position).setTimeForCheck(selectedIntervalIndex);
                        folders.get(position).setOn(true);

                        // The code returned by the store is kept on the folder as its alarm code
                        // before the alarm is scheduled.
                        int code = folderStore.saveAutoUploadFolder(folder);
                        folder.setAutoUploaderAlarmCode(code);
                        // The first time is 30000 ms from now. For example, index 1 passes an
                        // interval of 43,200,000 ms.
                        AlarmManager.setAutoUploadFolderAlarm(AutoUploadActivity.this, folder
                                , AutoUploadIntervals.getIntervalMillis(selectedIntervalIndex)
                                , Calendar.getInstance().getTimeInMillis() + 30000);

                        folderAdapter.notifyDataSetChanged();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling reverts the switch only when the folder never had an interval
                        // (-1). A folder that was already on keeps its previous interval.
                        if (folder.getTimeForCheck() == -1) {
                            ((SwitchCompat) view).setChecked(false);
                        }
                    }
                })
                .setCancelable(true)
                .show();
    }

    @Override
    public void onSwitchClicked(SwitchCompat switchView, AutoUploadFolder folder, int position) {
        // isChecked already shows the new state; turning on needs permission and an interval, and
        // turning off needs neither.
        if (switchView.isChecked()) {
            if (AutoUploadUtils.checkStoragePermission(AutoUploadActivity.this)) {
                showIntervalPicker(switchView,folder,position);
            } else {
                switchView.setChecked(false);
                requestStoragePermission();
            }
        } else {
            // The alarm is removed before the fields are reset to start time 0, off and interval
            // -1. The reset folder is then saved and its new code kept.
            AlarmManager.removeAutoUploadFolderAlarm(AutoUploadActivity.this, folder);
            folders.get(position).setAlarmStartTime(0l);
            folders.get(position).setOn(false);
            folders.get(position).setTimeForCheck(-1);
            // Deletes stored tasks whose path starts with this folder's server path.
            folderStore.deleteTasksByPathPrefix(folder.getServerPath(), true);
            int code = folderStore.saveAutoUploadFolder(folders.get(position));
            folder.setAutoUploaderAlarmCode(code);
            folderAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onTimeClicked(TextView timeView, final AutoUploadFolder folder, final int position) {
        // Uses the same permission gate as the switch, but there is no switch to revert here.
        if (AutoUploadUtils.checkStoragePermission(AutoUploadActivity.this)) {
            showIntervalPicker(timeView,folder,position);
        } else {
            requestStoragePermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3000) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker was opened with multiple selection off, so normally there is one
                // entry.
                List<Uri> uris = Utils.getSelectedFilesFromResult(data);
                for (Uri uri : uris) {
                    File file = Utils.getFileForUri(uri);
                    // DCIM, Music and already registered folders cannot be added again
                    if ((!file.getPath().startsWith(Environment.getExternalStoragePublicDirectory((Environment.DIRECTORY_DCIM)).getAbsolutePath())
                            && !file.getPath().startsWith(Environment.getExternalStoragePublicDirectory((Environment.DIRECTORY_MUSIC)).getAbsolutePath()))
                            && !folderStore.autoUploadFolderExists(file.getPath(), "file/*")) {
                        addFolder(file);
                    } else {
                        CustomToast.show(getString(R.string.folder_add_befor));
                    }
                }
            }
        }
    }

    private void addFolder(final File file) {

        // When online, the server decides whether the mapped remote path exists; when offline, the
        // locally stored listing for that path decides.
        if (NetworkChecker.isConnected()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.send_info_to_server));
                progressDialog.setCancelable(false);

            }
            progressDialog.show();

            // Maps the local path to a server path by replacing the external storage root plus "/"
            // with "/webdav/syncs/". For example, "/storage/emulated/0/Docs" becomes
            // "/webdav/syncs/Docs".
            SyncRequester.getInstance(MyApplication.getInstance().getScsClient())
                    .checkExists(file.getPath().replace(Environment.getExternalStorageDirectory().getPath() + "/", "/webdav/syncs/"), new ProgressListener() {
                        @Override
                        public void onProgress(long progress) {

                        }

                        @Override
                        public void onRequestSucceed(Result<?> result) {
                            // Success means the remote folder already exists, so the user has to
                            // confirm before the folder is added.
                            progressDialog.hide();
                            confirmReplaceFolder(file);
                        }

                        @Override
                        public void onRequestFailed(int errorCode) {
                            progressDialog.hide();
                            // Only 404 counts as absent and adds the folder at once; any other
                            // error shows a connection message and adds nothing.
                            if (errorCode == 404) {
                                addFolderFromFile(file);
                            } else {
                                CustomToast.show(getString(R.string.can_not_connect_to_server));
                            }
                        }
                    });
        } else {
            List<Item> items = folderStore.listItems(file.getPath().replace(Environment.getExternalStorageDirectory().getPath() + "/", "/webdav/syncs/"), true);
            // Offline, a folder with no locally stored items is not added, because its remote
            // state cannot be checked.
            if (items.size() > 0) {
                confirmReplaceFolder(file);
            } else {
                CustomToast.show(getString(R.string.check_internet_connection));
            }
        }


    }

    private void addFolderFromFile(final File file) {
        // Custom folders use the same path mapping plus a trailing slash as their server path.
        // They start switched on, and their alarm below is scheduled with interval index 0 (six
        // hours).
        AutoUploadFolder autoUploadFolder = new AutoUploadFolder(-1, file.getName(), "-", file.getPath(),
                file.getPath().replace(Environment.getExternalStorageDirectory().getPath() + "/", "/webdav/syncs/") + "/",
                true, 0, "file/*");

        // The first run is 30 s ahead. The start time is set before saving, so it is stored with
        // the folder.
        Long millis = Calendar.getInstance().getTimeInMillis() + 30000;
        autoUploadFolder.setAlarmStartTime(millis);
        int code = folderStore.saveAutoUploadFolder(autoUploadFolder);
        autoUploadFolder.setAutoUploaderAlarmCode(code);
        AlarmManager.setAutoUploadFolderAlarm(AutoUploadActivity.this, autoUploadFolder
                , AutoUploadIntervals.getIntervalMillis(0)
                , millis);
        // The folder is appended only to the in-memory list after saving, so the adapter shows it
        // without reloading from the store.
        folders.add(autoUploadFolder);
        folderAdapter.notifyDataSetChanged();
    }

    private void confirmReplaceFolder(final File file) {
        final MessageDialog dialog = new MessageDialog(this, getString(R.string.folder_exist_file_repalce));
        dialog.setButtonClickListener(new MessageDialog.ButtonClickListener() {

            @Override
            public void AcceptButtonClicked() {
                // Accepting adds the folder exactly as when the server reports it absent.
                addFolderFromFile(file);
            }

            @Override
            public void CancleButtonClicked() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only delegates to super; granting the permission does not turn any switch back on.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
