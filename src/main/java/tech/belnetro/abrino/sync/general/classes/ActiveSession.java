/*
 * Holds one signed-in device as Gson reads it from JSON, with each field mapped from the key in
 * its SerializedName annotation.
 */
package tech.belnetro.abrino.sync.general.classes;

import com.google.gson.annotations.SerializedName;

/**
 * One signed-in device from /rest/activesession. lastActionDate reads "yyyy-MM-dd HH:mm:ss".
 */
public class ActiveSession {
    @SerializedName("ip")
    private String ip;
    @SerializedName("deviceName")
    private String deviceName;
    @SerializedName("lastActionDate")
    private String lastActionDate;
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("blocked")
    private boolean blocked;

    public String getIp() {
        return ip;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getLastActionDate() {
        return lastActionDate;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * This is the only setter. The other fields keep what the parsed JSON held, null for a missing
     * key, while blocked is false when its key is missing.
     */
    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
