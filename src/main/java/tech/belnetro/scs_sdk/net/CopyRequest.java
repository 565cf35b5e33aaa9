package tech.belnetro.scs_sdk.net;

import java.io.UnsupportedEncodingException;

import org.apache.jackrabbit.webdav.client.methods.CopyMethod;

import tech.belnetro.scs_sdk.network.SdkConfig;
import tech.belnetro.scs_sdk.callback.RequestListener;
import tech.belnetro.scs_sdk.callback.Result;

public class CopyRequest extends BaseRequest {
    
    private String suffixPath;
    private boolean overwrite;
    private boolean shallow;
    private RequestListener listener;
    
    /**
     * destination becomes the destination URL, and suffix, when given, is appended to it as one
     * more segment.
     */
    public CopyRequest(SdkConfig serverConfig, String path, String destination, String suffix, boolean overwrite, boolean shallow, RequestListener listener) throws UnsupportedEncodingException {
        super(serverConfig, path, destination);
        this.listener = listener;
        this.overwrite = overwrite;
        this.shallow = shallow;
        // The suffix is encoded as a single segment, so a '/' inside it is sent as %2F. A null
        // suffix leaves destinationUrl unchanged.
        this.suffixPath = urlEncode(suffix);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    
        String correctUrl = suffixPath != null ? destinationUrl + "/" + this.suffixPath : this.destinationUrl;
        this.request = new CopyMethod(this.url, correctUrl, this.overwrite, this.shallow);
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
