/*
 * Shows the transfer tasks kept in SyncDatabase as a sticky-header list and keeps that list in
 * step with TaskServices. On the first connection of the first instance, the activity copies the
 * items from its launch intent into a start request for the service. After that it rebuilds the
 * list from the database on resume, on each "taskServices" broadcast and after each user action. A
 * row click reads the task id from the clicked view's tag and acts on the task's state. A cancel,
 * retry or clear-all call updates the database first and then tells the bound service.
 */
package tech.belnetro.abrino.sync.recenttask;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.general.dialogs.DialogActionOnFilesFolder;
import tech.belnetro.abrino.sync.general.utils.ActionListFactory;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.general.utils.CustomToast;
import tech.belnetro.abrino.sync.previewpages.FilePreviewActivity;
import tech.belnetro.abrino.sync.recenttask.adapter.TaskListAdapter;
import tech.belnetro.abrino.sync.recenttask.model.TaskAction;
import tech.belnetro.abrino.sync.recenttask.model.TaskRecord;
import tech.belnetro.abrino.sync.recenttask.model.TaskState;
import tech.belnetro.abrino.sync.recenttask.services.TaskServices;

public class RecentActivity extends BaseActivity implements View.OnClickListener , DialogActionOnFilesFolder.OnActionListener {
    /**
     * Stores the bound service so that the click and menu handlers can reach it.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            taskService = ((TaskServices.LocalBinder) binder).service;
            // initialBind becomes false in onRestart, and onCreate drops the task type from the
            // launch intent of a recreated screen. The launch intent's task is therefore sent to
            // the service only on the first connection of the first instance, and coming back to
            // the screen or rotating it does not queue the same items again.
            if (initialBind) {
                if(getIntent().hasExtra("taskType")) {
                    // Copies the indexed extras one by one. With itemCount 2, the keys item0,
                    // localPath0, taskCreator0, actionAfterCompelet0 and the same keys ending in 1
                    // are copied. A missing itemCount reads as 0, so only the task type is passed
                    // on.
                    Intent i = new Intent(RecentActivity.this , TaskServices.class);
                    int count  = getIntent().getExtras().getInt("itemCount",0);
                    i.putExtra("taskType", getIntent().getExtras().getString("taskType"));
                    for (int j = 0; j < count;j++) {
                        i.putExtra("item"+j, (Item) getIntent().getExtras().get("item"+j));
                        i.putExtra("localPath"+j, getIntent().getExtras().getString("localPath"+j));
                        i.putExtra("taskCreator"+j, getIntent().getExtras().getString("taskCreator"+j));
                        i.putExtra("actionAfterCompelet"+j, getIntent().getExtras().getString("actionAfterCompelet"+j));
                    }
                    i.putExtra("itemCount", count);
                    startService(i);
                }
                // Queued tasks come before finished ones, and that order is the order the list
                // shows.
                tasks.clear();
                tasks.addAll(taskStore.getQueuedTasks(false));
                tasks.addAll(taskStore.getFinishedTasks(false));
                // Looks the list view up again here, although onCreate already stored it in the
                // listView field.
                StickyListHeadersListView listView = (StickyListHeadersListView) findViewById(R.id.list);
                if (taskAdapter == null) {
                    taskAdapter = new TaskListAdapter(RecentActivity.this, tasks,RecentActivity.this);
                    listView.setAdapter(taskAdapter);

                } else {
                    taskAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };
    /**
     * Created by whichever of reloadTasks or the connection callback runs first; later calls only
     * refresh it.
     */
    TaskListAdapter taskAdapter;
    SyncDatabase taskStore;
    /**
     * The adapter's backing list, so it is cleared and refilled in place and never replaced.
     */
    List<TaskRecord> tasks;
    /**
     * Set at the start of onClick and read later by retryTask and removeTask when the failed-task
     * dialog reports a choice.
     */
    TaskRecord selectedTask;
    /**
     * Null until onServiceConnected runs.
     */
    TaskServices taskService;
    StickyListHeadersListView listView;
    DialogActionOnFilesFolder actionDialog;
    boolean initialBind = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_task);
        // A non-null bundle means the system is recreating the screen rather than launching it
        // anew.
        if (savedInstanceState != null)
            getIntent().removeExtra("taskType");
        tasks = new ArrayList<>();
        listView = (StickyListHeadersListView) findViewById(R.id.list);
        taskStore = SyncDatabase.getInstance(this);
        setPopupMenuClickListener(menuClickListener);
        setTitle(R.string.side_menu_recent);
        // The service is bound both here and again in onResume; onStop unbinds it.
        bindService(new Intent(this, TaskServices.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is unregistered in onStop, so broadcasts sent while the screen is stopped
        // are missed. reloadTasks below catches up on them.
        registerReceiver(refreshReceiver, new IntentFilter("taskServices"));
        bindService(new Intent(this, TaskServices.class), serviceConnection, Context.BIND_AUTO_CREATE);
        reloadTasks();
    }

    @Override
    protected void onStop() {
        super .onStop();
        unbindService(serviceConnection);
        unregisterReceiver(refreshReceiver);
        // Each stop sets RESULT_OK, whatever the user did on the screen.
        setResult(RESULT_OK);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when a stopped activity comes back, before onStart and onResume.
        // Connections made after that skip the forwarding step.
        initialBind = false;
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadTasks();
        }
    };

    /**
     * The returned intent carries no extras, so nothing is queued when the screen opens this way.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, RecentActivity.class);
    }

    @Override
    public void onClick(View view) {
        // The row's tag holds the task id as text; Integer.parseInt throws if it is not a number.
        selectedTask = taskStore.getTaskById(Integer.parseInt(view.getTag().toString()), false);
        // The delete icon removes the row, refreshes the list, then cancels the task in the
        // service under the same id.
        if (view.getId() == R.id.imgResult) {
            taskStore.deleteTask(selectedTask, false);
            reloadTasks();
            taskService.cancelTask(Integer.parseInt(view.getTag().toString()));
            return;
        }
        if (selectedTask.getStatus() == TaskState.COMPLETE.getCode()) {
            File f;
            // A finished upload is looked for at its local path. Other actions map the server path
            // by replacing "/webdav/" with SDCARD_PATH, so "/webdav/docs/a.pdf" becomes
            // SDCARD_PATH followed by "docs/a.pdf".
            if (selectedTask.getActionName().equals(TaskAction.UPLOAD.name())) {
                f = new File(selectedTask.getLocalPath());
            } else {
                f = new File(selectedTask.getPath().replace("/webdav/", AppInfoProvider.SDCARD_PATH));
            }
            if (f.exists()) {
                Intent intent = FilePreviewActivity.createIntent(this, selectedTask, RecentActivity.class.getName());
                startActivity(intent);
            } else {
                CustomToast.show(getString(R.string.file_not_exsist));
            }
        } else if(selectedTask.getStatus() == TaskState.FAILED.getCode()){
            // The dialog is built on the first failed-task click and reused for later ones.
            if (actionDialog == null) {
                actionDialog = new DialogActionOnFilesFolder(this, ActionListFactory.createActionForTaskFailed(),
                        3, selectedTask.getTitle(),this , false);
            }
            actionDialog.show(getSupportFragmentManager(), "");
        }else if (selectedTask.getStatus() == TaskState.NOT_START.getCode() || selectedTask.getStatus()==TaskState.DOING.getCode()) {
            Intent intent = FilePreviewActivity.createIntent(this, selectedTask, RecentActivity.class.getName());
            startActivity(intent);
        }
    }
    private void removeTask( ){
        taskStore.deleteTask(selectedTask, false);
        reloadTasks();
        taskService.cancelTask(selectedTask.getId());
    }
    /**
     * Resets the task to NOT_START and saves it, then calls the service's handleIntent with a null
     * intent.
     */
    private void retryTask( ){
        selectedTask.setStatus(TaskState.NOT_START.getCode());
        taskStore.updateTask(selectedTask,false);
        reloadTasks();
        taskService.handleIntent(null);
    }

    @Override
    public void onActionSelected(int action, int tag) {
        // Only action 0 retries the task. Every other value goes to removeTask, and tag is ignored.
        if (action == 0) {
            retryTask();
        } else {
            removeTask();
        }
    }

    /**
     * Rebuilds tasks from the database with queued tasks first, then finished ones. The list object
     * is kept because the adapter holds it.
     */
    public void reloadTasks( ) {
        tasks.clear();
        tasks.addAll(taskStore.getQueuedTasks(false));
        tasks.addAll(taskStore.getFinishedTasks(false));
        // onResume calls this before the asynchronous bind completes, so this method usually
        // creates the adapter.
        if (taskAdapter == null) {
            taskAdapter = new TaskListAdapter(this, tasks,this);
            listView.setAdapter(taskAdapter);

        } else {
            taskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Kept as a field so that clearAllListener can dismiss it; each menu click builds a new popup.
     */
    PopupWindow popupMenu;
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            popupMenu = new PopupWindow(RecentActivity.this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.recent_activity_popup_menu, null);
            layout.findViewById(R.id.txtMenuTitle).setOnClickListener(clearAllListener);
            popupMenu.setFocusable(true);
            popupMenu.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            popupMenu.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupMenu.setContentView(layout);
            popupMenu.showAsDropDown(getPopupMenuImage());
        }
    };

    View.OnClickListener clearAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popupMenu.dismiss();
            // Empties the task table, shows the empty list, then stops the service.
            taskStore.clearTasks(false);
            reloadTasks();
            taskService.stopSelf();
        }
    };

}
