package tech.belnetro.abrino.sync.general.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.general.database.AppPreferences;

public class NetworkChecker {

    /**
     * True when the active network is connected. Safe to call from any thread.
     */
    public static boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when the active network is connected and the saved upload-network option allows it
     * (0 Wi-Fi only, 1 mobile data only, i.e. any network but Wi-Fi, 2 both, as UploadNetworkOption).
     */
    public static boolean isAutoUploadAllowed() {
        NetworkInfo networkInfo = ((ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        int mode = AppPreferences.getInstance(MyApplication.getInstance()).getAutoUploadNetworkMode();
        return networkInfo != null && networkInfo.isConnected()
                && (mode == 2 || (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) == (mode == 0));
    }
}
