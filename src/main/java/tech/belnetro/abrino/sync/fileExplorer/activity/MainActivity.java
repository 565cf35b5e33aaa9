/*
 * Shows the top-level file list by adding a FragmentFileExplorer to the container. The fragment is
 * set to open "/webdav/syncs", to read from the server and to hide subfolder display. A toolbar
 * click opens the search field, and the search text is passed to the fragment only while
 * searchOpen is true. The back key undoes steps in order: fragment state first, then the open
 * search, then the end drawer, and only then a confirmation before finishing. TaskServices is
 * bound in onResume and unbound in onStop, and the bound instance is returned by getTaskService.
 */
package tech.belnetro.abrino.sync.fileExplorer.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatDelegate;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import butterknife.ButterKnife;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.fileExplorer.fragment.FragmentFileExplorer;
import tech.belnetro.abrino.sync.general.activity.BaseDrawerActivity;
import tech.belnetro.abrino.sync.general.dialogs.MessageDialog;
import tech.belnetro.abrino.sync.general.touch.PositionCallback;
import tech.belnetro.abrino.sync.recenttask.services.TaskServices;
import tech.belnetro.abrino.sync.splash.SplashActivity;

public class MainActivity extends BaseDrawerActivity implements PositionCallback {
    private final static String CLASS_NAME = MainActivity.class.getName();
    FragmentFileExplorer fileExplorerFragment;
    int screenHeight;
    int contentHeight;
    MessageDialog exitDialog;
    TaskServices taskService;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Of the base activity's four action icons, only the third is hidden on this screen.
        setActionIconsVisibility(View.VISIBLE,View.VISIBLE,View.GONE,View.VISIBLE);


        fileExplorerFragment = new FragmentFileExplorer();
        Bundle data = new Bundle();
        // The fragment reads these keys from its arguments, so they are all put into the bundle
        // before the transaction below adds the fragment.
        data.putString("currentPath", "/webdav/syncs");
        data.putBoolean("showSubFolder", false);
        data.putBoolean("ReadDataFromServer", true);
        fileExplorerFragment.setArguments(data);



        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fileExplorerFragment)
                .commit();

        setSearchClickListener(toolbarClickListener);
        addSearchTextWatcher(searchWatcher);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The default display's height in pixels is read once here and kept in screenHeight.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;

        // The post defers the read until after the first layout pass; calling getHeight directly
        // in onCreate would return 0 because the toolbar has not been measured yet.
        getToolbar().post(new Runnable() {
            @Override
            public void run() {


                contentHeight = getToolbar().getHeight();

            }
        });

    }

    /**
     * Shows the search field and sets searchOpen, the flag that gates both the text watcher and
     * the search branch of onBackPressed.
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
            // Text changes made while search is closed do not filter the fragment's list.
            if (searchOpen == true) {
                fileExplorerFragment.search(text.toString());
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The checks run in a fixed priority, so one back press undoes only one thing; the exit
        // dialog appears only when nothing else is open.
        if (fileExplorerFragment.isStateChanged() == true) {
            fileExplorerFragment.goBack();
        } else if (searchOpen == true) {
            fileExplorerFragment.clearSearch();
            setSearchVisible(View.GONE);
        } else if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        } else {
            // The dialog is built on the first exit attempt and reused afterwards. Both buttons
            // dismiss it, and only accept also finishes the activity.
            if (exitDialog == null) {
                exitDialog = new MessageDialog(this, getString(R.string.want_to_exit));
                exitDialog.setButtonClickListener(new MessageDialog.ButtonClickListener() {
                    @Override
                    public void AcceptButtonClicked() {
                        exitDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void CancleButtonClicked() {
                        exitDialog.dismiss();
                    }
                });
            }
            exitDialog.show();

        }
    }

    @Override
    public void onToolbarVisibilityChanged(int visibility) {
        setToolbarVisibility(visibility);
    }

    /**
     * Accepts only a SplashActivity as the launching context.
     */
    public static Intent newIntent(SplashActivity splashActivity) {
        return new Intent(splashActivity, MainActivity.class);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("TGATGATGATAGATAGA", "onRestart");
        // Coming back from the stopped state reloads the fragment's list, so changes made while
        // this screen was stopped are shown.
        fileExplorerFragment.refreshList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, TaskServices.class);
        // Binding on every resume is paired with the unbind in onStop. BIND_AUTO_CREATE starts the
        // service if it is not already running.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        Log.i("TGATGATGATAGATAGA", "onstop");
        super.onStop();
        // Any exception from unbindService is swallowed, so onStop always completes.
        try {
            unbindService(serviceConnection);
        }catch (Exception e){}

    }

    boolean serviceBound = false;
    /**
     * taskService stays null until onServiceConnected runs, so getTaskService can return null just
     * after resume. A disconnect clears only serviceBound and keeps the last service reference.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceBound = true;
            // The cast requires the service's binder to be a TaskServices.LocalBinder; any other
            // binder type throws ClassCastException here.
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
