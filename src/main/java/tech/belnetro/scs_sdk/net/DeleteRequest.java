package tech.belnetro.scs_sdk.net;

import java.io.UnsupportedEncodingException;

import org.apache.jackrabbit.webdav.client.methods.DeleteMethod;

import tech.belnetro.scs_sdk.network.SdkConfig;
import tech.belnetro.scs_sdk.callback.RequestListener;
import tech.belnetro.scs_sdk.callback.Result;

/**
 * Builds its request from the path URL alone. On success the listener gets the request's status
 * code; on failure it gets the status code from the result.
 */
public class DeleteRequest extends BaseRequest {

    private RequestListener listener;
    
    public DeleteRequest(SdkConfig serverConfig, String path, RequestListener listener) throws UnsupportedEncodingException {
        super(serverConfig, path);
        this.listener = listener;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.request = new DeleteMethod(this.url);
        System.out.println(this.url);
    }
    
    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        if (result.isSuccess()) {
            listener.onRequestSucceed(new Result<Integer>(this.request.getStatusCode()));
        } else {
            listener.onRequestFailed(result.getStatusCode());
        }
    }

}
