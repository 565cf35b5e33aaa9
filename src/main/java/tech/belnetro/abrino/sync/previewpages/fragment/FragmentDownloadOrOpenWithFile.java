/*
 * Shows either download progress or an open-with action for a single remote item, and starts a
 * download through TaskServices when no local copy exists. onCreate resolves the target file the
 * same way as the other preview fragments do, and updateStatus chooses the visible panel from the
 * database download state and from whether that file exists. While the fragment is resumed, two
 * broadcast receivers keep the panels current: one follows progress and result broadcasts for this
 * item's path, and the other refreshes once when a new task is stored. Retry and cancel go through
 * TaskServices and the host activity, which is cast to FilePreviewActivity and BaseActivity.
 */
package tech.belnetro.abrino.sync.previewpages.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.general.network.NetworkChecker;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.general.utils.CustomToast;
import tech.belnetro.abrino.sync.previewpages.FilePreviewActivity;
import tech.belnetro.abrino.sync.recenttask.model.TaskAction;
import tech.belnetro.abrino.sync.recenttask.model.TaskRecord;
import tech.belnetro.abrino.sync.recenttask.model.TaskState;
import tech.belnetro.abrino.sync.recenttask.services.TaskServices;

public class FragmentDownloadOrOpenWithFile extends Fragment {
    Item item;
    /**
     * Shared SyncDatabase instance, used to read the download state and to look up and delete
     * pending tasks.
     */
    SyncDatabase taskRepository;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.txtDownloadStatus)
    TextView txtDownloadingStatusMessage;
    @BindView(R.id.linTryAgain)
    LinearLayout linTryAgain;
    @BindView(R.id.linDownloadProgress)
    LinearLayout linDownlaodStatus;
    @BindView(R.id.linOpenWith)
    LinearLayout linOpenWidth;
    @BindView(R.id.imgCancelDownload)
    ImageView imgCancelDownload;
    File file;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (Item) getArguments().get("item");
        taskRepository = SyncDatabase.getInstance(getActivity());
        // Upload task records point at their local source. Any other item maps "/webdav/" in its
        // remote path to SDCARD_PATH, so "/webdav/docs/a.pdf" becomes SDCARD_PATH followed by
        // "docs/a.pdf".
        if (item instanceof TaskRecord && (((TaskRecord) item).getActionName().equals(TaskAction.UPLOAD.name())))
            file = new File(((TaskRecord) item).getLocalPath());
        else
            file = new File(item.getPath().replace("/webdav/", AppInfoProvider.SDCARD_PATH));
        // No local copy yet: start downloading it right away
        if (!(item instanceof TaskRecord) && !file.exists()) {
            // TaskRecord items never reach this branch, even when no local file exists. The extras
            // describe a batch of one item: each key has the index suffix 0, itemCount is 1,
            // localPath0 is empty and actionAfterCompelet0 is "open". The creator comes from the
            // launching intent's "creatorClass" extra, so that intent must carry extras.
            Intent intent = new Intent(getActivity(), TaskServices.class);
            intent.putExtra("taskType", TaskAction.DOWNLOAD.name());
            intent.putExtra("item0", (Item) getArguments().get("item"));
            intent.putExtra("localPath0", "");
            intent.putExtra("itemCount", 1);
            intent.putExtra("taskCreator0", getActivity().getIntent().getExtras().getString("creatorClass"));
            intent.putExtra("actionAfterCompelet0", "open");
            getActivity().startService(intent);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_one_file, null);
        ButterKnife.bind(this, view);
        // Progress values from broadcasts are read as percentages from 0 to 100.
        progressBar.setMax(100);
        linTryAgain.setVisibility(View.GONE);
        // Sets the panels from the database state at this moment, before any broadcast arrives.
        updateStatus();

        linTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry resets the bar and shows the waiting message before the service starts.
                // Unlike the automatic start in onCreate, this request names this fragment class
                // as the task creator.
                if (NetworkChecker.isConnected()) {
                    progressBar.setProgress(0);
                    linTryAgain.setVisibility(View.GONE);
                    linDownlaodStatus.setVisibility(View.VISIBLE);
                    txtDownloadingStatusMessage.setText(R.string.wait_for_download);
                    Intent intent = new Intent(getActivity(), TaskServices.class);
                    intent.putExtra("taskType", TaskAction.DOWNLOAD.name());
                    intent.putExtra("item0", (Item) getArguments().get("item"));
                    intent.putExtra("localPath0", "");
                    intent.putExtra("itemCount", 1);
                    intent.putExtra("taskCreator0", FragmentDownloadOrOpenWithFile.class.getName());
                    intent.putExtra("actionAfterCompelet0", "open");
                    getActivity().startService(intent);
                } else
                    CustomToast.show(getString(R.string.check_internet_connection));
            }
        });
        linOpenWidth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Passes the local file to any app registered for the item's MIME type, and
                // FLAG_ACTIVITY_NEW_TASK starts that app in its own task.
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setDataAndType(Uri.fromFile(file), item.getMimeType());
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // When no app handles the type, the ActivityNotFoundException is turned into a
                // toast.
                try {
                    startActivity(myIntent);
                } catch (android.content.ActivityNotFoundException e) {
                    CustomToast.show(getString(R.string.application_not_found));
                }
            }

        });
        imgCancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling needs the service reference held by the activity; without it, only an
                // error toast is shown.
                if (((FilePreviewActivity) getActivity()).getTaskService() != null) {
                    // Finds the pending download by the item's path. When one is found, its record
                    // is deleted before the service is told to cancel that task id, and the
                    // activity finishes with RESULT_OK.
                    TaskRecord task = taskRepository.getPendingTask(((Item) getArguments().get("item")).getPath(), TaskAction.DOWNLOAD.name(), false);
                    if (task != null) {
                        taskRepository.deleteTask(task, false);
                        ((FilePreviewActivity) getActivity()).getTaskService().cancelTask(task.getId());
                        getActivity().setResult(Activity.RESULT_OK);
                        ((FilePreviewActivity) getActivity()).finish();

                    }
                    // Runs whether or not a pending task was found.
                    getActivity().onBackPressed();
                } else {
                    CustomToast.show(getString(R.string.error_when_cancel));
                }
            }
        });


        return view;
    }

    /**
     * Reads the TaskRecord in the "task" extra of each "progress" broadcast and ignores tasks
     * whose path does not equal the item's path exactly.
     */
    private BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TaskRecord task = (TaskRecord) intent.getExtras().get("task");
            if (task != null) {
                if (task.getPath().equals(((Item) getArguments().get("item")).getPath())) {
                    // The message is set to downloading for every status of a matching task,
                    // including COMPLETE and FAILED.
                    txtDownloadingStatusMessage.setText(R.string.downloading);
                    // COMPLETE fills the bar, re-checks the panels and asks the activity to reload
                    // its preview. FAILED shows the retry panel. DOING copies the "progress"
                    // extra, so 37 sets the bar to 37 of 100. CANCEL changes nothing.
                    if (task.getStatus() == TaskState.COMPLETE.getCode()) {
                        progressBar.setProgress(100);
                        updateStatus();
                        ((FilePreviewActivity) getActivity()).reloadPreview();
                    } else if (task.getStatus() == TaskState.FAILED.getCode()) {
                        showRetry();

                    } else if (task.getStatus() == TaskState.DOING.getCode()) {
                        progressBar.setProgress(intent.getExtras().getInt("progress"));
                    } else if (task.getStatus() == TaskState.CANCEL.getCode()) {

                    }
                }
            }
        }
    };

    /**
     * Replaces the progress panel with the retry panel and leaves the open-with panel as it is.
     */
    private void showRetry() {
        linTryAgain.setVisibility(View.VISIBLE);
        linDownlaodStatus.setVisibility(View.GONE);
    }

    /**
     * Reacts to any broadcast with the action newTaskAddToDatabase; the intent's content is not
     * read.
     */
    private BroadcastReceiver newTaskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateStatus();
            // Unregisters itself after the first "newTaskAddToDatabase" broadcast, so one refresh
            // happens per onResume() registration.
            getActivity().unregisterReceiver(newTaskReceiver);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Both receivers are registered in onResume() and removed in onStop().
        getActivity().registerReceiver(taskReceiver, new IntentFilter("progress"));
        getActivity().registerReceiver(newTaskReceiver, new IntentFilter("newTaskAddToDatabase"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // newTaskReceiver may already have unregistered itself, and a second unregister throws.
        // The catch absorbs that, but if taskReceiver's unregister throws first,
        // newTaskReceiver's is skipped.
        try {
            getActivity().unregisterReceiver(taskReceiver);
            getActivity().unregisterReceiver(newTaskReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An active download comes first: while isDownloading reports true, the open-with panel is
     * hidden whether or not the file exists. Otherwise the progress panel is hidden, and open-with
     * plus the activity's popup menu are shown only if the local file exists. A missing file
     * leaves open-with as it was.
     */
    public void updateStatus() {

        if (taskRepository.isDownloading(item)) {
            linOpenWidth.setVisibility(View.GONE);
            // The popup menu call is gated by isAdded().
            if (isAdded())
                ((BaseActivity) getActivity()).setPopupMenuVisibility(View.GONE);
            linDownlaodStatus.setVisibility(View.VISIBLE);
        } else {
            linDownlaodStatus.setVisibility(View.GONE);
            if (file.exists()) {
                linOpenWidth.setVisibility(View.VISIBLE);
                if (isAdded())
                    ((BaseActivity) getActivity()).setPopupMenuVisibility(View.VISIBLE);
            }
            linDownlaodStatus.setVisibility(View.GONE);

        }
    }
}
