/*
 * Routes the app at launch. onCreate logs an open event, then shows the blocked-device dialog, the
 * forced update dialog for the running version, the passcode screen, or after a delay either the
 * introduction or a username and token fetch. That fetch reports back to onSuccessful or
 * onFailure, which open the main screen, offer an update or hand the error on. showToast also
 * reveals the try-again view, whose click reruns the same fetch.
 */
package tech.belnetro.abrino.sync.splash;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.google.firebase.analytics.FirebaseAnalytics;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.fileExplorer.activity.MainActivity;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.dialogs.MessageDialog;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.general.utils.ErrorHandler;
import tech.belnetro.abrino.sync.general.utils.UserTokenMAnager;
import tech.belnetro.abrino.sync.introduction.activity.IntroductionPageActivity;
import tech.belnetro.abrino.sync.passCode.CheckPasscodeActivity;
import tech.belnetro.abrino.sync.recenttask.services.TaskServices;

public class SplashActivity extends BaseActivity implements UserTokenMAnager.OnTokenCreationComplete {

    @BindView (R.id.txt_try_again)
    TextView txtTryAgain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mFirebaseAnalytics.logEvent("abrino_sync_open_app",new Bundle());
        // Checks run in priority order: a blocked device stops everything, then a forced update
        // stored for the running version, whose number is turned into text to serve as the key,
        // and only then the normal start.
        if (AppPreferences.getInstance(this).isDeviceBlock())
            showUserBlockedDialog();
        else if (AppPreferences.getInstance(this).isForceUpdateForVersion(AppInfoProvider.getAppVersion(this)+""))
            showUpdateDialog(true);
        else {
            // With a passcode set, nothing else runs until CheckPasscodeActivity returns to
            // onActivityResult under request code 1000.
            if (AppPreferences.getInstance(this).isPasscodeSet()) {
                Intent intent = new Intent(this, CheckPasscodeActivity.class);
                startActivityForResult(intent, 1000);
            }else {
                // Without a passcode the splash stays up for 2000 ms before choosing between the
                // introduction and the token fetch.
                new Handler().postDelayed(new Runnable() {
                    public  void run(){
                        if (!AppPreferences.getInstance(SplashActivity.this).isUserSeeFirstIntroPage()){
                            startActivity(IntroductionPageActivity.createIntent(SplashActivity.this ,true));
                            finish();
                        }else {
                           new UserTokenMAnager().getUsernamrAndToken(SplashActivity.this,true,true,SplashActivity.this);
                        }
                    }
                }, 2000L);

            }
            // The retry listener is attached only on this start path; the blocked and
            // forced-update branches never reach it.
            txtTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new UserTokenMAnager().getUsernamrAndToken(SplashActivity.this,true,true,
                            SplashActivity.this);
                }
            });
        }
    }



    @Override
    public void onSuccessful(String username, String token) {
        // A non-null, non-empty download link for the running version means an update is offered,
        // forced or not per the stored flag, and the main screen is not opened here; otherwise
        // TaskServices starts before MainActivity and the splash finishes.
        if (AppPreferences.getInstance(this).getDownloadLink(AppInfoProvider.getAppVersion(this)+"")!=null && AppPreferences.getInstance(this).getDownloadLink(AppInfoProvider.getAppVersion(this)+"").length() > 0)
            showUpdateDialog(AppPreferences.getInstance(this).isForceUpdateForVersion(AppInfoProvider.getAppVersion(this)+""));
        else {
            startService(new Intent(this , TaskServices.class));
            startActivity(MainActivity.newIntent(this));
            finish();
        }
    }

    @Override
    public void onFailure(Exception exception) {
        // The error goes to ErrorHandler with this activity; if that calls showToast, the
        // try-again view appears.
        ErrorHandler.handleError(exception ,this);
    }


    @Override
    public void showUpdateDialog(final boolean isForced){
        // The text is the stored update message for the forced or optional case, a platform line
        // separator, then the download link for the running version.
        final MessageDialog dialog = new MessageDialog(this ,AppPreferences.getInstance(this).getUpdateMessage(isForced)+System.getProperty("line.separator")+AppPreferences.getInstance(this).getDownloadLink(AppInfoProvider.getAppVersion(this)+"") ,R.string.updateApp ,R.string.cancel);
        dialog.setButtonClickListener(new MessageDialog.ButtonClickListener() {
            @Override
            public void AcceptButtonClicked() {
                String link = AppPreferences.getInstance(SplashActivity.this).getDownloadLink(AppInfoProvider.getAppVersion(SplashActivity.this)+"");
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse( link));
                startActivity( browse );
                dialog.dismiss();
                finish();
            }

            @Override
            public void CancleButtonClicked() {
                dialog.dismiss();
                // Cancelling a forced update exits; an optional one continues to MainActivity,
                // without starting TaskServices as onSuccessful does.
                if (isForced)
                    finish();
                else {
                    startActivity(MainActivity.newIntent(SplashActivity.this));
                    finish();
                }
            }
        });
        // Cancelling the dialog closes the splash whether or not the update is forced.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        if (!isFinishing())
            dialog.show();
    }
    @Override
    public void showUserBlockedDialog(){
        final MessageDialog dialog = new MessageDialog(this ,getString(R.string.userIsBlock));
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

        if (!isFinishing())
            dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves the splash showing with nothing scheduled. After a successful
        // check the wait is 1000 ms, half the 2000 ms used without a passcode.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            new Handler().postDelayed(new Runnable() {
                public  void run(){
                    if (!AppPreferences.getInstance(SplashActivity.this).isUserSeeFirstIntroPage()){
                        startActivity(IntroductionPageActivity.createIntent(SplashActivity.this ,true));
                        finish();
                    }else
                        new UserTokenMAnager().getUsernamrAndToken(SplashActivity.this,true,true,SplashActivity.this);
                }
            }, 1000L);

        }
    }

    @Override
    public void showToast(String message) {
        txtTryAgain.setVisibility(View.VISIBLE);
        super.showToast(message);
    }
}
