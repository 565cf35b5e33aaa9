/*
 * Adds the reply's "data" object as a RegDevice for ApiClient.registerDevice; it is null when the
 * key is absent.
 */
package tech.belnetro.abrino.sync.general.network;

import com.google.gson.annotations.SerializedName;

import tech.belnetro.abrino.sync.general.classes.RegDevice;

public class RegDeviceResponse extends BaseResponse {
    @SerializedName("data")
    private RegDevice device;


    public RegDevice getDevice() {
        return device;
    }


}
