/*
 * Base class for the app's screens: it binds a shared toolbar, turns on analytics, loads the
 * signed-in user's token and drives a passcode lock. setContentView does the binding, toolbar
 * setup and analytics, then loads the token on every screen except the splash and interactive-help
 * ones. onStop sets the shared MyApplication.passcodeLockPending flag when another package is in
 * front. onRestart then opens CheckPasscodeActivity with request code 1000 if a passcode is set;
 * otherwise it clears the flag and reloads the token. The toolbar views are bound as optional, but
 * several helpers use them without a null check, so their layouts must contain those views.
 */
package tech.belnetro.abrino.sync.general.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.fileExplorer.activity.MainActivity;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.dialogs.MessageDialog;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.general.utils.CustomToast;
import tech.belnetro.abrino.sync.general.utils.ErrorHandler;
import tech.belnetro.abrino.sync.general.utils.UserTokenMAnager;
import tech.belnetro.abrino.sync.interactiveHelp.activity.InteractivePageActivity;
import tech.belnetro.abrino.sync.passCode.CheckPasscodeActivity;
import tech.belnetro.abrino.sync.passCode.PassCodeActivity;
import tech.belnetro.abrino.sync.passCode.SetPasscodeActivity;
import tech.belnetro.abrino.sync.splash.SplashActivity;
import tech.belnetro.scs_sdk.account.AccountManager;

public class BaseActivity extends AppCompatActivity {
    @BindView(R.id.linFakeSpace)
    LinearLayout linFakeSpace;
    @BindView(R.id.txtTitle)
    CustomTextView txtTitle;
    @BindView(R.id.imgBack)
    ImageView imgBack;
    @BindView(R.id.imgMenu)
    ImageView imgMenu;
    @BindView(R.id.imgSearch)
    ImageView imgSearch;
    @BindView(R.id.imgPopupMenu)
    ImageView imgPopupMenu;
    @BindView(R.id.edtSearch)
    EditText edtSearch;
    @BindView(R.id.txtParentFolder)
    TextView txtParentFolderName;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Only resetSearch writes this, and it sets it to false.
     */
    public boolean searchOpen = false;
    /**
     * Both stay null until the success callback of loadUserToken fills them in, which happens
     * asynchronously after setContentView.
     */
    protected String username, token;
    private FirebaseAnalytics analytics;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding here, right after inflation, fills the toolbar fields for every subclass before
        // initToolbar reads them.
        ButterKnife.bind(this);
        initToolbar();
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setAnalyticsCollectionEnabled(true);
        if (null != txtParentFolderName)
            txtParentFolderName.setText("");
        // Splash and interactive-help screens skip the token load; every other screen starts it
        // each time it sets a layout.
        if (!(this instanceof SplashActivity) && !(this instanceof InteractivePageActivity)) {
            loadUserToken();
        }
    }

    public void initToolbar() {
        // Layouts without a toolbar skip this setup; when a toolbar is present, imgBack is assumed
        // to exist too.
        if (null != toolbar) {
            setSupportActionBar(toolbar);
            // The built-in title is hidden because titles go to txtTitle through the setTitle
            // overrides.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setContentInsetsAbsolute(0, 0);
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }


    @Override
    public void setTitle(CharSequence title) {
        // Writes the title into the custom txtTitle view rather than the action bar, so the layout
        // must have txtTitle.
        txtTitle.setText(title);
    }

    protected void setTitleVisibility(int visibility) {
        txtTitle.setVisibility(visibility);
    }

    /**
     * @param menuVisibility imgMenu
     * @param searchVisibility imgSearch
     * @param backVisibility imgBack
     * @param popupMenuVisibility imgPopupMenu
     */
    protected void setActionIconsVisibility(int menuVisibility, int searchVisibility, int backVisibility, int popupMenuVisibility) {
        // Unlike the other three icons, imgBack is not null-checked, so it must exist in the
        // layout.
        imgBack.setVisibility(backVisibility);
        if (null != imgMenu)
            imgMenu.setVisibility(menuVisibility);
        if (null != imgSearch)
            imgSearch.setVisibility(searchVisibility);
        if (null != imgPopupMenu)
            imgPopupMenu.setVisibility(popupMenuVisibility);


    }

    /**
     * VISIBLE clears the query and hides the spacer, menu, popup icon and title to make room for
     * the search field. Any other value puts them back, and the menu icon returns only on
     * MainActivity. Every view used here must exist in the layout.
     */
    public void setSearchVisible(int visibility) {
        edtSearch.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            edtSearch.setText("");
            linFakeSpace.setVisibility(View.GONE);
            imgMenu.setVisibility(View.GONE);
            imgPopupMenu.setVisibility(View.GONE);
            txtTitle.setVisibility(View.GONE);
        } else {
            linFakeSpace.setVisibility(View.VISIBLE);
            if (this instanceof MainActivity)
                imgMenu.setVisibility(View.VISIBLE);
            imgPopupMenu.setVisibility(View.VISIBLE);
            txtTitle.setVisibility(View.VISIBLE);
        }
    }


    public void setPopupMenuClickListener(View.OnClickListener clickListener) {
        imgPopupMenu.setOnClickListener(clickListener);
    }

    protected void setSearchClickListener(View.OnClickListener clickListener) {
        imgSearch.setOnClickListener(clickListener);
    }


    public ImageView getPopupMenuImage() {
        return imgPopupMenu;
    }

    public void setToolbarVisibility(int visibility) {
        toolbar.setVisibility(visibility);
    }

    public void addSearchTextWatcher(TextWatcher textWatcher) {

        edtSearch.addTextChangedListener(textWatcher);
    }


    public Toolbar getToolbar() {
        return toolbar;
    }


    /**
     * passcodeLockPending is set in onStop when another package is in front. When a passcode is
     * set, that flag means returning from outside the app shows the lock screen once. Every other
     * restart only clears the flag and reloads the token.
     */
    @Override
    protected void onRestart() {

        // CheckPasscodeActivity is excluded so the lock screen cannot stack on top of itself.
        // Request code 1000 must match the check in onActivityResult.
        if (!(BaseActivity.this instanceof CheckPasscodeActivity) && AppPreferences.getInstance(this).isPasscodeSet()
                && MyApplication.passcodeLockPending) {
            Intent intent = new Intent(this, CheckPasscodeActivity.class);
            startActivityForResult(intent, 1000);
            // The flag is cleared as soon as the lock screen is launched, so a second restart
            // before unlocking does not launch it again.
            MyApplication.passcodeLockPending = false;
        } else {
            MyApplication.passcodeLockPending = false;
            if (!(this instanceof SplashActivity) && !(this instanceof InteractivePageActivity)) {
                loadUserToken();
            }

        }

        // The lock decision and the token reload run before the superclass restart.
        super.onRestart();

    }

    @Override
    protected void onStop() {
        Log.i("STOPSTOPSTOP", "stop:" + getRunningPackageName());
        super.onStop();
        // The passcode screens never arm the lock themselves, so leaving one of them does not
        // trigger another lock.
        if (!(BaseActivity.this instanceof CheckPasscodeActivity) && !(BaseActivity.this instanceof SetPasscodeActivity)) {
            // For example, after the Home button getRunningPackageName returns "" on newer
            // versions, which differs from this package and arms the lock. A switch to another
            // screen of this app keeps the foreground process name, so no lock is armed.
            if (!getPackageName().equals(getRunningPackageName())) {
                Log.i("STOPSTOPSTOP", "lock:true");
                MyApplication.passcodeLockPending = true;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful unlock clears the flag; any other result leaves it as it is.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            MyApplication.passcodeLockPending = false;
        }
    }


    @Override
    public void onBackPressed() {
        // Back navigation clears any pending lock, except on PassCodeActivity screens.
        if (!(BaseActivity.this instanceof PassCodeActivity)) {
            MyApplication.passcodeLockPending = false;
        }
        super.onBackPressed();
    }

    public void showUpdateDialog(final boolean isFinishable) {
        // The message is the stored update text for this case, then a line separator, then the
        // download link for the installed version.
        final MessageDialog dialog = new MessageDialog(this, AppPreferences.getInstance(this).getUpdateMessage(isFinishable) + System.getProperty("line.separator") + AppPreferences.getInstance(this).getDownloadLink(AppInfoProvider.getAppVersion(this) + ""), R.string.updateApp, R.string.cancel);

        dialog.setButtonClickListener(new MessageDialog.ButtonClickListener() {
            @Override
            public void AcceptButtonClicked() {
                String url = AppPreferences.getInstance(BaseActivity.this).getDownloadLink(AppInfoProvider.getAppVersion(BaseActivity.this) + "");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                dialog.dismiss();
                finish();
            }

            @Override
            public void CancleButtonClicked() {
                dialog.dismiss();
                if (isFinishable)
                    finish();
            }
        });

        // Dismissing the dialog another way, such as with back, always finishes the screen, even
        // when isFinishable is false.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    public void showUserBlockedDialog() {
        final MessageDialog dialog = new MessageDialog(this, getString(R.string.userIsBlock));
        // Only the accept button is shown, and accepting closes the dialog and finishes the
        // screen.
        dialog.setButtonMode(MessageDialog.MODE_ACCEPT_ONLY);
        dialog.setButtonClickListener(new MessageDialog.ButtonClickListener() {
            @Override
            public void AcceptButtonClicked() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void CancleButtonClicked() {

            }
        });
        dialog.show();


    }

    private void loadUserToken() {
        // On success the credentials are stored; on failure the exception goes to ErrorHandler
        // along with this activity.
        new UserTokenMAnager().getUsernamrAndToken(this, true, true, new UserTokenMAnager.OnTokenCreationComplete() {
            @Override
            public void onSuccessful(String username, String token) {
                BaseActivity.this.username = username;
                BaseActivity.this.token = token;
                // A forced update for the installed version takes priority: the finishable update
                // dialog opens and the drawer username is not set.
                if (AppPreferences.getInstance(BaseActivity.this).isForceUpdateForVersion(AppInfoProvider.getAppVersion(BaseActivity.this) + ""))
                    showUpdateDialog(true);
                else
                if (BaseActivity.this instanceof BaseDrawerActivity) {
                    ((BaseDrawerActivity) BaseActivity.this).setUserName(username);
                }
            }

            @Override
            public void onFailure(Exception e) {
                ErrorHandler.handleError(e, BaseActivity.this);
            }
        });
    }

    public void resetSearch() {
        searchOpen = false;
        // The query is cleared before the field is hidden, so a reopened search starts empty.
        edtSearch.setText("");
        setSearchVisible(View.GONE);
    }

    public String getSearchText() {
        return edtSearch.getText().toString();
    }

    public void setPopupMenuVisibility(int visibility) {
        imgPopupMenu.setVisibility(visibility);
    }

    public void logEvent(String name, Bundle bundle) {
        // analytics is created in setContentView, so calling this before a layout is set throws a
        // NullPointerException.
        analytics.logEvent(name, bundle);
    }

    public void setParentFolderName(String name) {
        // The parent-folder label is optional, so a layout without it simply ignores the name.
        if (null != txtParentFolderName)
            txtParentFolderName.setText(name);
    }

    @Override
    public void setTitle(int title) {
        txtTitle.setText(title);
    }


    public void showDialog(Dialog dialog) {
        dialog.show();
    }

    public void showToast(String message) {
        CustomToast.show(message);
    }


    public void logout() {
        AccountManager.logout(this);
    }

    /**
     * Above KITKAT_WATCH this reads the first running app process: its name while it is in the
     * foreground, else "" (since Android 5.1 the list holds only this app's own processes, and
     * after Home this one is no longer in the foreground). On older versions it reads the package
     * of the top task's top activity. Either way it assumes the list is not empty.
     */
    public String getRunningPackageName() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            ActivityManager.RunningAppProcessInfo process = activityManager.getRunningAppProcesses().get(0);
            return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? process.processName : "";
        }
        return activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
    }
}
