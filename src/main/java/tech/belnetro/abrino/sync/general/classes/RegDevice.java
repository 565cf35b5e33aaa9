package tech.belnetro.abrino.sync.general.classes;

import com.google.gson.annotations.SerializedName;

/**
 * "data" of /rest/regdevice: the user's account state ("BASIC" or another level) and the update
 * message and link, which are null when no update is offered.
 */
public class RegDevice {
    @SerializedName("UserStatus")
    private String userStatus;
    @SerializedName("UpdateMessage")
    private String updateMessage;
    @SerializedName("DownloadLink")
    private String downloadLink;

    public String getUserStatus() {
        return userStatus;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getDownloadLink() {
        return downloadLink;
    }
}
