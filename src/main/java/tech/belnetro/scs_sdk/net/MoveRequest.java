package tech.belnetro.scs_sdk.net;

import java.io.UnsupportedEncodingException;

import org.apache.jackrabbit.webdav.client.methods.MoveMethod;

import tech.belnetro.scs_sdk.network.SdkConfig;
import tech.belnetro.scs_sdk.callback.RequestListener;
import tech.belnetro.scs_sdk.callback.Result;

public class MoveRequest extends BaseRequest {

    private String suffixPath;
    private boolean overwrite;
    private RequestListener listener;
    
    /**
     * destination forms destinationUrl. A non-null subPath is appended to it as one encoded
     * segment, where '/' becomes %2F. The request receives both the path URL and that URL, plus the
     * overwrite flag.
     */
    public MoveRequest(SdkConfig serverConfig, String path, String destination, String subPath, boolean overwrite, RequestListener listener) throws UnsupportedEncodingException {
        super(serverConfig, path, destination);
        this.overwrite = overwrite;
        this.listener = listener;
        this.suffixPath = urlEncode(subPath);
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        String correctUrl = suffixPath != null ? destinationUrl + "/" + this.suffixPath : this.destinationUrl;

        this.request = new MoveMethod(this.url, correctUrl, this.overwrite);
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
