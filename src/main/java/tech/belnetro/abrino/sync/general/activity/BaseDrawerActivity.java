/*
 * Adds an end-edge navigation drawer to BaseActivity screens: once the layout is set, it wires the
 * menu button, the side-menu list and the user header, then routes list taps by position to other
 * screens or to a backup dialog. Row positions must stay in step with the order of titles in
 * SideMenuAdapter, because onItemClick maps bare indices to destinations. Settings is started with
 * request code 2000, and that result is the one case handled in onActivityResult, where a logout
 * clears local data and fetches a new token whose name then appears in txtUserName.
 */
package tech.belnetro.abrino.sync.general.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.account.AccountStatusActivity;
import tech.belnetro.abrino.sync.account.ProfileActivity;
import tech.belnetro.abrino.sync.archive.ArchiveActivity;
import tech.belnetro.abrino.sync.autoUpload.AutoUploadActivity;
import tech.belnetro.abrino.sync.faq.AskQuestionActivity;
import tech.belnetro.abrino.sync.faq.FaqActivity;
import tech.belnetro.abrino.sync.fileExplorer.activity.SubFolderActivity;
import tech.belnetro.abrino.sync.general.adapters.SideMenuAdapter;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.general.dialogs.DialogGoToBackup;
import tech.belnetro.abrino.sync.general.services.ClearCacheService;
import tech.belnetro.abrino.sync.general.touch.RecyclerTouchListener;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.general.utils.ErrorHandler;
import tech.belnetro.abrino.sync.general.utils.UserTokenMAnager;
import tech.belnetro.abrino.sync.recenttask.RecentActivity;
import tech.belnetro.abrino.sync.setting.SettingActivity;
import tech.belnetro.scs_sdk.account.AccountManager;

/**
 * Subclasses must set a layout that contains all six bound view ids; the activity is also the
 * touch listener for the side-menu rows.
 */
public class BaseDrawerActivity extends BaseActivity implements RecyclerTouchListener.TouchActionListener {

    @BindView(R.id.txtUserName)
    protected CustomTextView txtUserName;
    @BindView(R.id.imgUser)
    protected ImageView imgUserImage;
    @BindView(R.id.imgMenu)
    protected ImageView imgMenu;
    @BindView(R.id.drawer)
    protected DrawerLayout drawer;
    @BindView(R.id.rclSideMenu)
    protected RecyclerView rclSideMenu;
    @BindView(R.id.rel_user_name)
    protected RelativeLayout relUserInfo;


    /**
     * Created on the first tap of position 6 and kept, so later taps show the same dialog instance
     * again.
     */
    DialogGoToBackup backupDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is initialised on each onCreate of any subclass that calls super.
        Fabric.with(this, new Crashlytics());
    }

    @Override
    public void setContentView(int layoutResID) {
        // The view fields used below are filled by BaseDrawerActivity_ViewBinding, not here, so
        // this code relies on that binding having happened during super.setContentView; otherwise
        // the listener calls hit null fields.
        super.setContentView(layoutResID);
        // Toggles the side menu
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(Gravity.END)) {
                    drawer.closeDrawer(Gravity.END);
                } else {
                    drawer.openDrawer(Gravity.END);
                }
            }
        });
        // Each layout set gets a fresh SideMenuAdapter with its fixed rows, and nested scrolling
        // is turned off so the list does not take part in nested scrolling with an enclosing
        // scrolling parent.
        rclSideMenu.setLayoutManager(new LinearLayoutManager(this));
        rclSideMenu.setAdapter(new SideMenuAdapter());
        rclSideMenu.setNestedScrollingEnabled(false);
        // Passing this activity as the listener sends row taps to onItemClick and long presses to
        // onItemLongClick.
        rclSideMenu.addOnItemTouchListener(new RecyclerTouchListener(this, this));

        relUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is closed after the profile screen starts, so it is shut when the
                // user comes back.
                startActivity(ProfileActivity.createIntent(BaseDrawerActivity.this));
                drawer.closeDrawer(Gravity.END);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position is the adapter index: 0 to 2 open the image, music and video roots in
        // SubFolderActivity with request code 5, which onActivityResult here does not act on and
        // only passes to super. For example, tapping the fourth row gives position 3 and opens
        // ArchiveActivity.
        if (position == 0) {
            startActivityForResult(SubFolderActivity.createIntent(this, AppInfoProvider.IMAGE_ROOT_PATH), 5);
        } else if (position == 1) {
            startActivityForResult(SubFolderActivity.createIntent(this, AppInfoProvider.MUSIC_ROOT_PATH), 5);
        } else if (position == 2) {
            startActivityForResult(SubFolderActivity.createIntent(this, AppInfoProvider.VIDEO_ROOT_PATH), 5);
        } else if (position == 3) {
            startActivity(ArchiveActivity.createIntent(this));
        } else if (position == 4) {
            startActivity(RecentActivity.createIntent(this));
        } else if (position == 5) {
            startActivity(AccountStatusActivity.createIntent(this));
        } else if (position == 6) {
            if (backupDialog == null) {
                backupDialog = new DialogGoToBackup(this);
            }
            backupDialog.show();

        } else if (position == 7) {
            startActivity(AutoUploadActivity.createIntent(this));
        } else if (position == 8) {
            // Request code 2000 is the one that onActivityResult checks for a logout result.
            startActivityForResult(SettingActivity.createIntent(this), 2000);

        } else if (position == 9) {
            startActivity(FaqActivity.createIntent(this));
        } else if (position == 10) {
            startActivity(AskQuestionActivity.createIntent(this));
        }
        // Runs after every position, including ones with no matching branch, so every tap closes
        // the drawer.
        drawer.closeDrawer(Gravity.END);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Settings reported a logout: clear local state and request a new user token
        if (requestCode == 2000 &&
                resultCode == Activity.RESULT_OK &&
                data != null &&
                data.hasExtra("userLogout")) {
            // These steps run in order: the SDK account is logged out, cache clearing starts in a
            // service, the sync database items are removed, the default-folder flag is reset to
            // false, and only then is a new token requested.
            AccountManager.logout(this);
            startService(new Intent(this, ClearCacheService.class));
            SyncDatabase.getInstance(this).clearItems();
            AppPreferences.getInstance(this).setDefaultFolderAdded(false);
            loadUserToken();
        }
        // super is called for every result, including a handled logout, so parent classes still
        // receive it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadUserToken() {
        // The two true flags are passed straight to UserTokenMAnager. On success only the returned
        // name is shown and the API key is not used here; failures go to ErrorHandler with this
        // activity.
        new UserTokenMAnager().getUsernamrAndToken(this, true, true, new UserTokenMAnager.OnTokenCreationComplete() {
            @Override
            public void onSuccessful(String name, String apiKey) {
                txtUserName.setText(name);
            }

            @Override
            public void onFailure(Exception e) {
                ErrorHandler.handleError(e, BaseDrawerActivity.this);
            }
        });
    }


    /**
     * Lets callers replace the name shown in the drawer header.
     */
    public void setUserName(String userName) {
        txtUserName.setText(userName);

    }
}
