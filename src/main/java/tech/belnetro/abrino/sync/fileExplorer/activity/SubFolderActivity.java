/*
 * Shows the contents of a single folder, whose path arrives in the "currentPath" extra written by
 * createIntent. The folder is shown in a FragmentFileExplorer set to show subfolders and not to
 * read from the server. Search, refresh on restart and TaskServices binding work the same way as
 * on the top-level screen. The back key differs: after undoing fragment state and then search, it
 * falls through to the default behaviour. In onStop the screen reports RESULT_OK to its caller.
 * Opening a path under AppInfoProvider.IMAGE_ROOT_PATH logs an analytics event.
 */
package tech.belnetro.abrino.sync.fileExplorer.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.fileExplorer.fragment.FragmentFileExplorer;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.touch.PositionCallback;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.recenttask.services.TaskServices;

public class SubFolderActivity extends BaseActivity implements PositionCallback {
    private final static String CLASS_NAME = SubFolderActivity.class.getName();
    FragmentFileExplorer fileExplorerFragment;
    TaskServices taskService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subfolder);
        setActionIconsVisibility(View.GONE,View.VISIBLE,View.VISIBLE,View.VISIBLE);



        fileExplorerFragment = new FragmentFileExplorer();
        Bundle data = new Bundle();
        // getExtras() returns null when the intent carries no extras, and this line would then
        // throw. createIntent always adds the extra, though its value may be null.
        data.putString("currentPath", getIntent().getExtras().getString("currentPath"));
        fileExplorerFragment.setArguments(data);
        data.putBoolean("showSubFolder", true);
        data.putBoolean("ReadDataFromServer", false);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fileExplorerFragment)
                .commit();

        setSearchClickListener(toolbarClickListener);
        addSearchTextWatcher(searchWatcher);
        // The null check runs first so that contains is never called on a null path. Only paths
        // containing the image root log "abrino_sync_open_image_page".
        if (getIntent().getExtras().getString("currentPath")!=null && getIntent().getExtras().getString("currentPath").contains(AppInfoProvider.IMAGE_ROOT_PATH)){
            logEvent("abrino_sync_open_image_page",new Bundle());
        }
    }

    /**
     * Opens the search field and sets searchOpen, which both the text watcher and onBackPressed
     * read.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setSearchVisible(View.VISIBLE);
            searchOpen = true;
        }
    };
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            Log.i("TAGTAGATGAT", "s is null");
            // Text is passed to the fragment only while search is open.
            if (searchOpen == true)
                fileExplorerFragment.search(text.toString());
        }
    };

    @Override
    public void onBackPressed() {
        // The order of checks is fragment state first, then the open search, then the default back
        // action. One press undoes only one of these.
        if (fileExplorerFragment.isStateChanged() == true) {
            fileExplorerFragment.goBack();
        } else if (searchOpen == true) {
            fileExplorerFragment.clearSearch();
            setSearchVisible(View.GONE);
        } else {
            // The default action finishes this activity and returns to whichever screen started
            // it.
            super.onBackPressed();
        }
    }

    public static Intent createIntent(Context context, String url) {
        // The url is stored under "currentPath", the same key onCreate reads.
        Intent intent = new Intent(context, SubFolderActivity.class);
        intent.putExtra("currentPath", url);
        return intent;
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The result is set before unbinding so that a throwing unbindService cannot skip it.
            setResult(RESULT_OK);
            unbindService(serviceConnection);
        } catch (Exception e) {
            // The exception is printed and not rethrown, so onStop still completes.
            e.printStackTrace();
        }
    }

    @Override
    public void onToolbarVisibilityChanged(int visibility) {
        setToolbarVisibility(visibility);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the list when the activity comes back from the stopped state.
        fileExplorerFragment.refreshList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, TaskServices.class);
        // Binds on every resume and is paired with the unbind in onStop; BIND_AUTO_CREATE starts
        // the service if needed.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    boolean serviceBound = false;
    /**
     * taskService is null until the connection arrives; a disconnect resets only serviceBound.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceBound = true;
            TaskServices.LocalBinder localBinder = (TaskServices.LocalBinder) service;
            taskService = localBinder.service;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }

    };

    public TaskServices getTaskService() {
        return taskService;
    }
}
