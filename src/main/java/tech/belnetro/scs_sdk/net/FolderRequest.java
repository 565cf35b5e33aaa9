/*
 * Creates a remote folder with a WebDAV MKCOL request and passes either the status code or the
 * failure code to the listener.
 */
package tech.belnetro.scs_sdk.net;

import java.io.UnsupportedEncodingException;

import org.apache.jackrabbit.webdav.client.methods.MkColMethod;

import tech.belnetro.scs_sdk.network.SdkConfig;
import tech.belnetro.scs_sdk.callback.RequestListener;
import tech.belnetro.scs_sdk.callback.Result;

public class FolderRequest extends BaseRequest {

    private String subPath;
    private RequestListener listener;
    
    public FolderRequest(SdkConfig serverConfig, String path, String subPath, RequestListener listener) throws UnsupportedEncodingException {
        super(serverConfig, path);
        this.listener = listener;
        // subPath is encoded as a single segment, so a '/' inside it becomes %2F rather than a
        // nested level.
        this.subPath = urlEncode(subPath);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A null subPath creates the folder at path itself; otherwise the new name is appended to
        // path.
        String correctUrl = subPath != null ? this.url + "/" + this.subPath : this.url;
        this.request = new MkColMethod(correctUrl);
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
