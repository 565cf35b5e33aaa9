/*
 * Asks the server for the SHA-1 it stores for a downloaded file, compares it with the SHA-1 of the
 * local bytes, and reports one ChecksumStatus through the callback. The POST form carries the
 * credentials, API key and device id, plus the file's storage type and relative path, both cut out
 * of the encoded path.
 */
package tech.belnetro.scs_sdk.net;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONObject;

import tech.belnetro.scs_sdk.account.credentials.CredentialStore;
import tech.belnetro.scs_sdk.network.SdkConfig;

class FileChecksumRequest extends BaseRequest {

    interface Callback {
        public void onResult(ChecksumStatus status);
    }
    
    /**
     * TOKEN_FAILED is chosen when an error body mentions a token or a device; FAILED covers every
     * other error, bad response or mismatch.
     */
    enum ChecksumStatus { OK, FAILED, TOKEN_FAILED};   
    
    private Callback callback;
    private String filePath;
    private byte[] fileContent;
    
    FileChecksumRequest(SdkConfig serverConfig, String filePath, byte[] localFileBytes,  Callback callback) throws UnsupportedEncodingException {
        super(serverConfig, "/rest2/common/filechecksum");
        this.filePath = filePath;
        this.fileContent = localFileBytes;
        this.callback = callback;
        System.out.println(filePath);
    }
    
    /**
     * filePath is expected in the form "/webdav/<type>/<rest>". For example, "/webdav/t/dir/a%20b"
     * gives type "t" and file "dir/a%20b", and the file stays percent-encoded as encodePath built
     * it.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.request = new PostMethod(this.url);
        System.out.println(this.url);
        ((PostMethod)this.request).addParameter("username", CredentialStore.getUsername());
        ((PostMethod)this.request).addParameter("token", CredentialStore.getToken());
        ((PostMethod)this.request).addParameter("apikey", this.serverConfig.getAppKey());
        ((PostMethod)this.request).addParameter("device", CredentialStore.getDeviceId());
        // the first segment after /webdav/ names the storage type, the rest is the file
        String type = filePath.replace("/webdav/", "").split("/")[0];
        
        System.out.println(type);
        
        ((PostMethod)this.request).addParameter("file", filePath.replace("/webdav/"+type+"/", ""));
        System.out.println(filePath.replace("/webdav/"+type+"/", ""));
        ((PostMethod)this.request).addParameter("type", type);
    }
        
    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        if (result.isSuccess()) {
            String body = new String(result.getBody());
            // These are substring tests on the lowercased body, so any reply containing "error"
            // counts as an error, even when it is otherwise valid JSON.
            if (body.toLowerCase().contains("error"))
                if (body.toLowerCase().contains("token") || body.toLowerCase().contains("device"))
                callback.onResult(ChecksumStatus.TOKEN_FAILED);
                else
                callback.onResult(ChecksumStatus.FAILED);
            else
                try {
                    System.out.println(new String(result.getBody()));
                    JSONObject json = new JSONObject(new String(result.getBody()));
                     String serverSha1 = json.getString("SHA1");
                      System.out.println(DigestUtils.shaHex(fileContent));
                     // shaHex yields lowercase hexadecimal and equals compares exactly, so only an
                     // identical string in the server's "SHA1" field gives OK.
                     String localSha1 = DigestUtils.shaHex(fileContent);
        
                      if (localSha1.equals(serverSha1))
                          callback.onResult(ChecksumStatus.OK);
                      else
                          callback.onResult(ChecksumStatus.FAILED);
                } catch (Exception e) {
                    // A body that is not JSON, or that lacks "SHA1", throws here and is reported
                    // as FAILED.
                    e.printStackTrace();
                      callback.onResult(ChecksumStatus.FAILED);
                }
            } else {
                callback.onResult(ChecksumStatus.FAILED);
            }
        }
}
