package tech.belnetro.scs_sdk.net;

import java.io.UnsupportedEncodingException;

import tech.belnetro.scs_sdk.network.SdkConfig;
import tech.belnetro.scs_sdk.callback.RequestListener;
import tech.belnetro.scs_sdk.callback.Result;

public class DirectoryRequest extends BaseRequest {
    
    private String suffixPath;
    private boolean recursive;
    private boolean includeHidden;
    private RequestListener listener;
    
    /**
     * serviceName becomes the suffix URL, and suffix, when given, is appended to it as one more
     * segment.
     */
    public DirectoryRequest(SdkConfig serverConfig, String path, String serviceName, String suffix, boolean recursive, boolean includeHidden, RequestListener listener) throws UnsupportedEncodingException {
        super(serverConfig, path, serviceName);
        this.listener = listener;
        this.recursive = recursive;
        this.includeHidden = includeHidden;
        // The suffix is encoded as a single segment, so a '/' inside it is sent as %2F. A null
        // suffix leaves suffixUrl unchanged.
        this.suffixPath = urlEncode(suffix);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    
        String correctUrl = suffixPath != null ? suffixUrl + "/" + this.suffixPath : this.suffixUrl;
        this.request = new org.apache.jackrabbit.webdav.client.methods.CopyMethod(this.url, correctUrl, this.recursive, this.includeHidden);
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
