/*
 * Common JSON envelope mapping resultcode and message. Gson uses the no-argument constructor,
 * while the hand-parsed reply in ApiClient.uploadThumbnail uses the two-argument one; subclasses
 * add a "data" field.
 */
package tech.belnetro.abrino.sync.general.network;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @SerializedName("resultcode")
    private int resultCode;
    @SerializedName("message")
    private String message;

    public BaseResponse() {
    }

    public BaseResponse( int resultCode, String message) {

        this.resultCode = resultCode;
        this.message = message;
    }

    public int getResultCode() {
        return resultCode;
    }


    public String getMessage() {
        return message;
    }

}
