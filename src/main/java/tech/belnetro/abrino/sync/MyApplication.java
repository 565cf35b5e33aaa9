package tech.belnetro.abrino.sync;

import android.app.Application;

import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.scs_sdk.account.callback.AccountRegistry;
import tech.belnetro.scs_sdk.network.SdkConfig;

/**
 * The instance is set first in onCreate, because enums and AppInfoProvider read strings through
 * it when their classes load.
 */
public class MyApplication extends Application {

    /**
     * Passcode lock flag: set when the app goes to the background, cleared after unlocking.
     */
    public static boolean passcodeLockPending = false;
    /**
     * Sort flag of the file lists: true orders by date, false by title.
     */
    public static boolean sortByDate = false;

    private static MyApplication instance;
    private SdkConfig scsClient;

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        // The sign-in screen reads the config here, also when Android's account settings open it
        // before the app asked for a sign-in.
        AccountRegistry.setConfig(getScsClient());
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * One shared config, because SyncRequester keeps one instance per app key and host. The token
     * carries the version code, which the login sends as the app version.
     */
    public synchronized SdkConfig getScsClient() {
        if (scsClient == null) {
            scsClient = new SdkConfig("YOUR_API_KEY");
            scsClient.setAppVersion(AppInfoProvider.getAppVersion(this) + "");
        }
        return scsClient;
    }
}
