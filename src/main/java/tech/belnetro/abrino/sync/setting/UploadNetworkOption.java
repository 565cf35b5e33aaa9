/*
 * Defines the three upload-network choices (Wi-Fi, mobile or both). Each label is read from string
 * resources once when the enum loads, and toString returns it for lists.
 */
package tech.belnetro.abrino.sync.setting;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;

public enum UploadNetworkOption {

    WIFI(MyApplication.getInstance().getString(R.string.wifi),0),
    MOBILE(MyApplication.getInstance().getString(R.string.mobile),1),
    WIFI_MOBILE(MyApplication.getInstance().getString(R.string.wifiMobile),2);

    private int value;
    private String label;


    UploadNetworkOption(String title, int value) {
        this.label = title;
        this.value = value;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
