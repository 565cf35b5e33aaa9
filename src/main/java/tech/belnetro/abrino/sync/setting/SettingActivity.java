/*
 * Settings screen that shows the app version, the saved keep-files and upload-network choices and
 * the user's name, and sends taps to other screens. The two choice dialogs index the label arrays
 * with the integer stored in AppPreferences, so array order, stored value and the schedule switch
 * share one numbering. Clearing files deletes local folders directly, while logout hands cleanup
 * to ClearCacheService and returns a userLogout result to the caller. The update check requests
 * the username and token, then reads force-update and download-link values from AppPreferences to
 * choose between a forced dialog, an optional dialog or a toast. Returning from the passcode
 * screen clears MyApplication.passcodeLockPending.
 */
package tech.belnetro.abrino.sync.setting;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.account.ProfileActivity;
import tech.belnetro.abrino.sync.activeSession.ActiveSessionActivity;
import tech.belnetro.abrino.sync.faq.FaqActivity;
import tech.belnetro.abrino.sync.general.activity.ActivityWebView;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.general.network.NetworkChecker;
import tech.belnetro.abrino.sync.general.services.ClearCacheService;
import tech.belnetro.abrino.sync.general.utils.AlarmManager;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.general.utils.CustomToast;
import tech.belnetro.abrino.sync.general.utils.ErrorHandler;
import tech.belnetro.abrino.sync.general.utils.UserTokenMAnager;
import tech.belnetro.abrino.sync.introduction.activity.IntroductionPageActivity;
import tech.belnetro.abrino.sync.passCode.PassCodeActivity;

public class SettingActivity extends BaseActivity {
    /**
     * Labels in KeepFilesOption order: index 0 is never, 1 on logout, 2 weekly and 3 monthly. The
     * stored keep-file time, the dialog row and applyClearCacheSchedule all use this index, so a
     * stored value outside 0..3 would throw when indexing here.
     */
    String[] keepFileOptions = new String[]{
            KeepFilesOption.never.toString(),
            KeepFilesOption.LOGOUT.toString(),
            KeepFilesOption.EVERY_WEEK.toString(),
            KeepFilesOption.EVERY_MONTH.toString()
    };

    /**
     * Index 0 is Wi-Fi, 1 mobile and 2 both, matching the integer saved by
     * setAutoUploadNetworkMode; onCreate and the dialog use that integer directly as an index.
     */
    String[] uploadNetworkOptions = new String[]{
            UploadNetworkOption.WIFI.toString(),
            UploadNetworkOption.MOBILE.toString(),
            UploadNetworkOption.WIFI_MOBILE.toString()
    };

    @BindView(R.id.txtAppVersion)
    TextView txtAppVersion;

    @BindView(R.id.txtKeepFilesValue)
    TextView txtKeepFileUntile;

    @BindView(R.id.txtUplaodWhenValue)
    TextView txtAutoUploadValue;

    @BindView(R.id.txtUserName)
    TextView txtUserNameFamily;

    @BindView(R.id.fab_view_profile)
    FloatingActionButton fabViewProfile;

    @BindView(R.id.coordinateLayout_person)
    CoordinatorLayout coordinatorLayoutPerson;

    @BindView(R.id.rel_person)
    RelativeLayout relPerson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up every @BindView field in
        // it and fails if an id is missing.
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);

        setActionIconsVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);

        txtAppVersion.setText(getString(R.string.version) + AppInfoProvider.getAppVersionName(this));
        // Shows the label for the saved index; for example, a stored 2 shows the every-week text.
        txtKeepFileUntile.setText(keepFileOptions[AppPreferences.getInstance(this).getKeepFileTime()]);
        txtAutoUploadValue.setText(uploadNetworkOptions[AppPreferences.getInstance(this).getAutoUploadNetworkMode()]);

        fabViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(ProfileActivity.createIntent(SettingActivity.this));
            }
        });


        // Size the header so the profile button overlaps half of its height
        fabViewProfile.post(new Runnable() {
            @Override
            public void run() {


                // Posting defers this until after layout, when getHeight returns measured sizes
                // instead of 0. The cast requires the coordinator's parent to be a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) coordinatorLayoutPerson.getLayoutParams();
                // Example: a 200 px header and a 56 px button give 200 + 28 = 228 px.
                layoutParams.height = relPerson.getHeight() + (fabViewProfile.getHeight() / 2);
                coordinatorLayoutPerson.setLayoutParams(layoutParams);

            }
        });

        // username is not declared in this class and is inherited.
        txtUserNameFamily.setText(username);
    }

    public void showFaqPage(View view) {
        startActivity(FaqActivity.createIntent(this));
    }

    public void showPassCodePage(View view) {
        Intent changePasscodeIntent = new Intent(this, PassCodeActivity.class);
        // onActivityResult checks request code 1000 to reset the passcode-lock flag.
        startActivityForResult(changePasscodeIntent, 1000);
    }

    public void clearCache(View view) {
        // Runtime permission checks exist only from Android M; below it the else branch runs the
        // same deletions without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED ||
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_DENIED) {

                // If either storage permission is missing, both are requested with code 1001, and
                // nothing is deleted on this tap.
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        1001);

            } else {

                // Deletes the abrino folder under the external storage path, then the cache, files
                // and databases folders. An exception from any step skips the remaining ones, and
                // its message is toasted.
                try {
                    org.apache.commons.io.FileUtils.deleteDirectory(new File(AppInfoProvider.SDCARD_PATH + "abrino"));
                    org.apache.commons.io.FileUtils.deleteDirectory(getCacheDir());
                    org.apache.commons.io.FileUtils.deleteDirectory(getFilesDir());
                    org.apache.commons.io.FileUtils.deleteDirectory(new File("data/data/" + getPackageName() + "/databases"));

                } catch (Exception e) {
                    CustomToast.show(e.getMessage());
                }
                CustomToast.show(getString(R.string.cacheClearSuccess));
            }
        } else {

            // Same deletions in the same order as the permission-granted branch.
            try {
                org.apache.commons.io.FileUtils.deleteDirectory(new File(AppInfoProvider.SDCARD_PATH + "abrino"));
                org.apache.commons.io.FileUtils.deleteDirectory(getCacheDir());
                org.apache.commons.io.FileUtils.deleteDirectory(getFilesDir());
                org.apache.commons.io.FileUtils.deleteDirectory(new File("data/data/" + getPackageName() + "/databases"));

            } catch (Exception e) {
                CustomToast.show(e.getMessage());
            }
            CustomToast.show(getString(R.string.cacheClearSuccess));
        }
    }

    public void showClearCacheTimeDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setSingleChoiceItems marks the saved index as checked and turns on single-choice mode,
        // while setAdapter supplies the rows and the tap listener.
        builder.setSingleChoiceItems(keepFileOptions, AppPreferences.getInstance(this).getKeepFileTime(), null)
                .setAdapter(new ArrayAdapter<>(this, R.layout.dialog_select_single, keepFileOptions), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // In single-choice mode the dialog does not close by itself on a tap, so
                        // it is dismissed here.
                        dialogInterface.dismiss();
                        txtKeepFileUntile.setText(keepFileOptions[which]);
                        // which is the tapped row and equals the option index; for example, 1 (on
                        // logout) is saved and removes any clear-cache alarm.
                        AppPreferences.getInstance(SettingActivity.this).setKeepFileTime(which);
                        applyClearCacheSchedule(which);
                    }
                })
                .setCancelable(true)
                .show();
    }

    public void showPrivatePolicyPage(View view) {
        startActivity(ActivityWebView.createIntent(this, "https://cloudsync.example/privacy.php"));
    }

    /**
     * Created on the first update check and reused after that; both token callbacks dismiss it.
     */
    ProgressDialog progressDialog = null;

    public void showCheckUpdatePage(View view) {
        // Without a connection only a toast is shown, and no request is made.
        if (NetworkChecker.isConnected()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getInfoWait));
            }
            // The register-token flag is cleared for this request; onFailure restores the saved
            // value, while on success it stays false.
            boolean previousRegisterToken = AppPreferences.getInstance(SettingActivity.this).isRegisterToken();
            AppPreferences.getInstance(SettingActivity.this).setRegisterToken(false);
            UserTokenMAnager userTokenMAnager = new UserTokenMAnager();
            userTokenMAnager.getUsernamrAndToken(SettingActivity.this, false, true, new UserTokenMAnager.OnTokenCreationComplete() {
                @Override
                public void onSuccessful(String userName, String token) {
                    progressDialog.dismiss();

                    // The version code becomes a string key, so version 12 looks up "12". A forced
                    // update is checked before the optional one.
                    if (AppPreferences.getInstance(SettingActivity.this).isForceUpdateForVersion("" + AppInfoProvider.getAppVersion(SettingActivity.this))) {
                        showUpdateDialog(true);
                    } else {
                        // A non-null, non-empty download link for this version offers an optional
                        // update; otherwise the app is reported as the latest version.
                        if (AppPreferences.getInstance(SettingActivity.this).getDownloadLink("" + AppInfoProvider.getAppVersion(SettingActivity.this)) != null
                                && AppPreferences.getInstance(SettingActivity.this).getDownloadLink("" + AppInfoProvider.getAppVersion(SettingActivity.this)).length() > 0) {
                            showUpdateDialog(false);
                        } else {
                            CustomToast.show(getString(R.string.appIsLastVersion));
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    progressDialog.dismiss();
                    AppPreferences.getInstance(SettingActivity.this).setRegisterToken(previousRegisterToken);
                    ErrorHandler.handleError(e, SettingActivity.this);
                }
            });
            progressDialog.show();
        } else {
            CustomToast.show(getString(R.string.internet_connection_toast));
        }
    }

    public void showHelpPage(View view) {
        startActivity(IntroductionPageActivity.createIntent(this, false));
    }

    public void logout(View view) {
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.logout_description_1) + "\n\n" + getString(R.string.logout_description_2))
                .setCancelable(true)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // The result tells the caller the user logged out. It is set before finish
                        // so it is delivered when this activity closes.
                        Intent intent = new Intent();
                        intent.putExtra("userLogout", true);
                        setResult(RESULT_OK, intent);
                        // File cleanup runs in ClearCacheService, then the local sync items are
                        // cleared and the default-folder flag is reset.
                        startService(new Intent(SettingActivity.this, ClearCacheService.class));
                        SyncDatabase.getInstance(SettingActivity.this).clearItems();
                        AppPreferences.getInstance(SettingActivity.this).setDefaultFolderAdded(false);
                        finish();

                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            // This runs whatever the result code is, so returning from the passcode screen always
            // resets passcodeLockPending.
            MyApplication.passcodeLockPending = false;
        }
    }

    // Never and on-logout need no periodic alarm; the others repeat weekly or monthly
    private void applyClearCacheSchedule(int index) {
        switch (index) {
            // Indexes 0 and 1 cancel the periodic alarm; 2 sets 604,800,000 ms, which is 7 days.
            case 0:
            case 1:
                AlarmManager.removeClearCache(this);
                break;
            case 2:
                AlarmManager.setClearCacheAlarm(this, 7 * 24 * 60 * 60 * 1000L);
                break;
            // Index 3 and any other value get 30 days, 2,592,000,000 ms. The L on the last factor
            // makes that multiply long, since the product exceeds the int maximum of
            // 2,147,483,647.
            default:
                AlarmManager.setClearCacheAlarm(this, 30 * 24 * 60 * 60 * 1000L);
        }
    }

    public void showActiveDevicePage(View view) {
        startActivity(ActiveSessionActivity.createIntent(SettingActivity.this));
    }

    public void showUploadWhenBox(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The saved choice is preselected.
        builder.setSingleChoiceItems(uploadNetworkOptions, AppPreferences.getInstance(this).getAutoUploadNetworkMode(), null)
                .setAdapter(new ArrayAdapter<>(this, R.layout.dialog_select_single, uploadNetworkOptions), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // which is the row index 0..2. It is saved as the upload network mode
                        // before the label is updated.
                        AppPreferences.getInstance(SettingActivity.this).setAutoUploadNetworkMode(which);
                        txtAutoUploadValue.setText(uploadNetworkOptions[which]);
                    }
                })
                .setCancelable(true)
                .show();
    }

}
