/*
 * Receives one outcome per request: a result on success, otherwise a numeric failure code.
 */
package tech.belnetro.scs_sdk.callback;

public interface RequestListener {

    public void onRequestSucceed(Result<?> result);
    public void onRequestFailed(int statusCode);
}
