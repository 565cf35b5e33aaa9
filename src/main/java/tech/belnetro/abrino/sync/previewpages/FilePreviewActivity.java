/*
 * Previews one Item received in the launching intent. If the matching local file is missing,
 * incomplete or still downloading, a download-or-open-with fragment is shown. Otherwise the image,
 * audio or video fragment is chosen by the item's type. A popup menu offers "open with", which
 * sends the same local file to an ACTION_VIEW chooser. TaskServices is bound while the activity is
 * active and is exposed to the fragments through getTaskService.
 */
package tech.belnetro.abrino.sync.previewpages;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.general.utils.CustomToast;
import tech.belnetro.abrino.sync.previewpages.fragment.AudioPreviewFragment;
import tech.belnetro.abrino.sync.previewpages.fragment.FragmentDownloadOrOpenWithFile;
import tech.belnetro.abrino.sync.previewpages.fragment.ImagePreviewFragment;
import tech.belnetro.abrino.sync.previewpages.fragment.VideoPreviewFragment;
import tech.belnetro.abrino.sync.recenttask.model.TaskAction;
import tech.belnetro.abrino.sync.recenttask.model.TaskRecord;
import tech.belnetro.abrino.sync.recenttask.services.TaskServices;

public class FilePreviewActivity extends BaseActivity {

    Item currentItem;
    PopupWindow popupMenu;
    /**
     * A new PopupWindow is built on every tap and stored in popupMenu so that openWithListener can
     * dismiss it.
     */
    private View.OnClickListener showMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            popupMenu = new PopupWindow(FilePreviewActivity.this);
            View layout = ((LayoutInflater) FilePreviewActivity.this
                    .getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.recent_activity_popup_menu, null);
            ((TextView) layout.findViewById(R.id.txtMenuTitle)).setText(R.string.openWith);
            layout.findViewById(R.id.txtMenuTitle).setOnClickListener(openWithListener);
            popupMenu.setFocusable(true);
            popupMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            popupMenu.setContentView(layout);
            popupMenu.showAsDropDown(getPopupMenuImage());
        }
    };
    View.OnClickListener openWithListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This listener is attached only inside the popup that showMenuListener creates, so
            // popupMenu has already been set here.
            popupMenu.dismiss();
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            // the same file that showPreview shows
            File file = localFile();

            intent.setDataAndType(Uri.fromFile(file), currentItem.getMimeType());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // If no application can handle the intent, a toast is shown instead of crashing.
            try {
                startActivity(Intent.createChooser(intent,
                        getString(R.string.openWith)));
            } catch (ActivityNotFoundException e) {
                CustomToast.show(getString(R.string.application_not_found));
            }
        }
    };

    /**
     * The item goes into the extras under "item", which is the key onCreate reads back, and the
     * caller's class name goes under "creatorClass".
     */
    public static Intent createIntent(Context packageContext, Item fileDetails, String className) {

        Intent intent = new Intent(packageContext, FilePreviewActivity.class);
        intent.putExtra("item", fileDetails);
        intent.putExtra("creatorClass", className);
        return intent;
    }

    TaskServices taskService;
    boolean serviceBound = false;
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // taskService stays null until the first connection, so getTaskService can return null
            // early in the activity's life.
            serviceBound = true;
            TaskServices.LocalBinder binder = (TaskServices.LocalBinder) service;
            taskService = binder.service;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_preview);
        setPopupMenuClickListener(showMenuListener);

        // This expects the "item" extra placed by createIntent; the preview cannot be chosen
        // without it.
        currentItem = (Item) getIntent().getExtras().get("item");
        showPreview();
    }

    /**
     * Upload records point at their recorded local path instead of the mapped download location:
     * the server path with "/webdav/" replaced by SDCARD_PATH, so "/webdav/docs/a.pdf" becomes
     * SDCARD_PATH + "docs/a.pdf".
     */
    private File localFile() {
        if (currentItem instanceof TaskRecord && ((TaskRecord) currentItem).getActionName().equals(TaskAction.UPLOAD.name()))
            return new File(((TaskRecord) currentItem).getLocalPath());
        return new File(currentItem.getPath().replace("/webdav/", AppInfoProvider.SDCARD_PATH));
    }

    private void showPreview() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", currentItem);
        File file = localFile();
        // The local copy counts as incomplete when it is shorter than the item's size. For
        // example, 500 bytes on disk for a 1000-byte item shows the download fragment, as does an
        // entry SyncDatabase still marks as downloading.
        if (!file.exists() || file.length() < currentItem.getSize() || SyncDatabase.getInstance(this).isDownloading(currentItem)) {
            FragmentDownloadOrOpenWithFile fragment = new FragmentDownloadOrOpenWithFile();
            fragment.setArguments(bundle);
            // The fragment is tagged with its class name so it can be found later by that tag.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, FragmentDownloadOrOpenWithFile.class.getName()).commit();
        } else {
            //if mimetype file is image
            if (currentItem.getType().contains("image")) {
                ImagePreviewFragment imagePreviewFragment = new ImagePreviewFragment();
                imagePreviewFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, imagePreviewFragment).commit();
            }
            //if mimetype file is audio
            else if (currentItem.getType().contains("audio")) {
                AudioPreviewFragment audioPreviewFragment = new AudioPreviewFragment();
                audioPreviewFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, audioPreviewFragment).commit();
            }
            //if mimetype file is video
            else if (currentItem.getType().contains("video")) {
                VideoPreviewFragment videoPreviewFragment = new VideoPreviewFragment();
                videoPreviewFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, videoPreviewFragment).commit();
            } else {
                // Complete files of any other type fall back to the download-or-open-with
                // fragment.
                FragmentDownloadOrOpenWithFile fragment = new FragmentDownloadOrOpenWithFile();
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, FragmentDownloadOrOpenWithFile.class.getName()).commit();
            }
        }
    }

    public void showNotSupported() {
        Toast.makeText(this, "not support ", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // BIND_AUTO_CREATE starts TaskServices if it is not running. The binding is made on every
        // resume.
        bindService(new Intent(this, TaskServices.class), serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The service connection is released when the activity stops.
        unbindService(serviceConnection);
    }

    /**
     * Re-runs the checks in showPreview, so once a download has finished the same call switches to
     * the matching preview fragment.
     */
    public void reloadPreview() {
        showPreview();
    }

    public TaskServices getTaskService() {
        return taskService;
    }
}
