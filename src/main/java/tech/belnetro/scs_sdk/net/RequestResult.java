/*
 * Carries one request's outcome from the background step to onPostExecute. statusCode is set only
 * on failure and body only on success, so the other stays 0 or null.
 */
package tech.belnetro.scs_sdk.net;

class RequestResult {

    private byte[] body;
    private int statusCode;
    private boolean success;
    
    void setBody(byte[] body) {
        this.body = body;
    }
    
    byte[] getBody() {
        return body;
    }
    
    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
    
    int getStatusCode() {
        return statusCode;
    }
    
    void setSuccess(boolean success) {
        this.success = success;
    }
    
    boolean isSuccess() {
        return success;
    }
}
