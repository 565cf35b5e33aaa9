package tech.belnetro.abrino.sync.general.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import tech.belnetro.abrino.sync.MyApplication;

/**
 * Shows a short toast with the application context. Calls from other threads are posted to the
 * main thread.
 */
public class CustomToast {

    public static void show(final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(message);
                }
            });
        }
    }
}
