/*
 * Sample startup for the SDK: builds an SdkConfig from an app key and creates the account through
 * AccountManager. On success it clears cached files in the copio folder on external storage; on
 * failure it prints the error code.
 */
package tech.belnetro.scs_sdk;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import tech.belnetro.scs_sdk.account.AccountManager;
import tech.belnetro.scs_sdk.account.callback.AccountListener;
import tech.belnetro.scs_sdk.network.SdkConfig;
import tech.belnetro.scs_sdk.network.SyncRequester;
import tech.belnetro.scs_sdk.storage.CacheCleaner;

public class MainActivity extends AppCompatActivity {

    SdkConfig sdkConfig ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.Layout.activity_main);

        sdkConfig = new SdkConfig("YOUR_APP_KEY") ;

        AccountManager.create(this , sdkConfig , new AccountListener() {
            @Override
            public void onAccountSucceed(String mobileNumber, String token, String deviceId) {
                System.out.println("account succeeded");
                clearCopioCache();
            }

            @Override
            public void onAccountFailed(int errorCode) {
                System.out.println(errorCode);
            }
        });



    }

    private void clearCopioCache(){

        // Builds or looks up the shared requester for this config; the returned instance is not
        // kept here.
        SyncRequester.getInstance(sdkConfig);

        String appFileDirPath = Environment.getExternalStorageDirectory() + "/copio" ;
        File dir = new File(appFileDirPath);
        Calendar calendar = Calendar.getInstance() ;
        Date dateTime = calendar.getTime();

        // Passes the copio directory and the current moment to CacheCleaner and prints whether it
        // reports success.
        boolean cleared = CacheCleaner.clearCache(dir, dateTime);
        System.out.println("clear result --------------- " +cleared);

    }
}
