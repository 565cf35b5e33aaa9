/*
 * Like SessionResponse, but its "data" holds only UpdateMessage and DownloadLink; sendInquiry and
 * setBlock return it.
 */
package tech.belnetro.abrino.sync.general.network;

import com.google.gson.annotations.SerializedName;

public class UpdateResponse extends BaseResponse {
    @SerializedName("data")
    private UpdateData data;

    public UpdateData getData() {
        return data;
    }

    /**
     * Static nested, so Gson can build it directly; missing keys leave the strings null.
     */
    public static class UpdateData {
        @SerializedName("UpdateMessage")
        String updateMessage;
        @SerializedName("DownloadLink")
        String downloadLink;

        public String getUpdateMessage() {
            return updateMessage;
        }

        public String getDownloadLink() {
            return downloadLink;
        }
    }

}
