package tech.belnetro.abrino.sync.general.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import tech.belnetro.abrino.sync.MyApplication;

public class NetworkChecker {

    /**
     * True when the active network is connected. Safe to call from any thread.
     */
    public static boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
