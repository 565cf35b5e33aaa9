/*
 * Adds a "data" object that carries an update message, a download link and a list of
 * ActiveSession, filled by Gson for fetchActiveSession.
 */
package tech.belnetro.abrino.sync.general.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tech.belnetro.abrino.sync.general.classes.ActiveSession;

public class SessionResponse extends BaseResponse {
    @SerializedName("data")
    private SessionData data;


    public SessionData getData() {
        return data;
    }


    /**
     * Static, so Gson can create it without an outer instance. JSON keys must match exactly:
     * capitalised for the two strings, lowercase for sessions.
     */
    public static class SessionData {
        @SerializedName("UpdateMessage")
        String updateMessage;
        @SerializedName("DownloadLink")
        String downloadLink;
        @SerializedName("sessions")
        private List<ActiveSession> sessions;

        public String getUpdateMessage() {
            return updateMessage;
        }

        public String getDownloadLink() {
            return downloadLink;
        }

        public List<ActiveSession> getSessions() {
            return sessions;
        }
    }

}
