/*
 * Runs one authenticated HTTPS request against the configured host as an Android AsyncTask and
 * hands the outcome to subclasses as a RequestResult. The constructors turn the given paths into
 * percent-encoded URLs. onPreExecute builds a fresh HttpClient with credentials from
 * CredentialStore, and each subclass must create its HttpMethod in its own onPreExecute after
 * calling super. doInBackground then runs performRequest, which adds the headers, executes the
 * method and records either success or the failing status for the subclass's onPostExecute.
 */
package tech.belnetro.scs_sdk.net;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

import tech.belnetro.scs_sdk.account.credentials.CredentialStore;
import tech.belnetro.scs_sdk.network.SdkConfig;

public class BaseRequest extends AsyncTask<Void, Void, RequestResult> {

    protected HttpClient client;
    /**
     * Created by each subclass's onPreExecute; performRequest and onCancelled dereference it, so
     * it must be set before the background step starts.
     */
    protected HttpMethod request;
    protected Credentials credentials;
    protected String url;
    /**
     * Stays null unless the three-argument constructor ran.
     */
    protected String destinationUrl;
    /**
     * DownloadRequest passes this to its checksum request and splits it to get a default file
     * name.
     */
    protected String encodedPath;
    protected SdkConfig serverConfig;
    
    
    private String baseUrl;
    private String encodedDestination;
    
    /**
     * Because this constructor is private, subclasses must call one of the path constructors.
     */
    private BaseRequest() {
        
    }
    
    protected BaseRequest(SdkConfig serverConfig, String path) throws UnsupportedEncodingException {
    	super();
        this.serverConfig = serverConfig;
        this.encodedPath = encodePath(path);
        this.baseUrl = toHttpsBase(serverConfig.getHost());
        this.url = baseUrl.concat(encodedPath);
    }
    
    protected BaseRequest(SdkConfig serverConfig, String path, String destination) throws UnsupportedEncodingException {
        this(serverConfig, path);
        this.encodedDestination = encodePath(destination);
        this.destinationUrl = baseUrl.concat(encodedDestination);    
    }
    
    private String toHttpsBase(String host) {
        return "https://".concat(host);
    }
    
    /**
     * Each segment is encoded on its own so the '/' separators survive. For example, "/a b/c+d/"
     * trims to "a b/c+d", encodes to "/a+b/c%2Bd", and after the replace becomes "/a%20b/c%2Bd". A
     * literal '+' is already %2B by that point, so only encoded spaces change.
     */
    private String encodePath(String path) throws UnsupportedEncodingException {
        
        path = trimSlashes(path);
        String [] pathNames = path.split("/");
        StringBuilder builder = new StringBuilder();
        
        for (int i = 0; i < pathNames.length; i ++) {
            pathNames[i] = URLEncoder.encode(pathNames[i], "UTF-8");
            builder.append("/" + pathNames[i]);
        }
        
        // spaces are sent as %20 rather than the form-style '+'
        return builder.toString().replaceAll("\\+", "%20");
    }
    
    /**
     * Removes at most one slash at each end, so "//x" keeps one. The path must be non-empty,
     * because charAt(0) is read unconditionally.
     */
    private String trimSlashes(String path) {
        int last = path.length() - 1;
        int startIndex = path.charAt(0) == '/' ? 1 : 0;
        int endIndex = path.charAt(last) != '/' ? last + 1 : last;
        return path.substring(startIndex, endIndex);
    }
    
    protected String urlEncode(String toEncode) throws UnsupportedEncodingException {
        return toEncode != null ? URLEncoder.encode(toEncode, "UTF-8") : null;
    }
    
    protected String urlDecode(String toDecode) throws UnsupportedEncodingException {
        return toDecode != null ? URLDecoder.decode(toDecode, "UTF-8") : null;
}
    
    /**
     * Runs on every execution, so each request gets its own connection manager and reads the
     * username and token current at that moment rather than at construction.
     */
    private void setUpHttpClient() {
        HostConfiguration hostConfig = new HostConfiguration();
        hostConfig.setHost(serverConfig.getHost(), 443, "https"); 

        HttpConnectionManager cm = new MultiThreadedHttpConnectionManager();
        
        HttpConnectionManagerParams cp = new HttpConnectionManagerParams();
        cp.setMaxConnectionsPerHost(hostConfig, 20);
        cm.setParams(cp);
        
        HttpClientParams hps = new HttpClientParams();
        hps.setParameter("http.protocol.credential-charset", "UTF-8");
        hps.setParameter("http.protocol.version",HttpVersion.HTTP_1_1);
        
        this.client = new HttpClient(hps, cm);
        
        this.credentials = new UsernamePasswordCredentials(CredentialStore.getUsername(), CredentialStore.getToken());
        this.client.getState()
            .setCredentials(AuthScope.ANY,
                credentials);
        
        this.client.setHostConfiguration(hostConfig);
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        setUpHttpClient();
    }
    
    @Override
    protected RequestResult doInBackground(Void... params) {
        return performRequest(params);
    }
    
    protected RequestResult performRequest(Void... params) {
        
    	// The header value is the Base64 of the credentials object's toString(). It is sent
    	// together with the token flag and the app key from SdkConfig.
    	this.request.setRequestHeader("authorization", "basic "+ new String(Base64.encodeBase64(credentials.toString().getBytes())));
    	this.request.setRequestHeader("token-base", "true");
    	this.request.setRequestHeader("Api_Key", this.serverConfig.getAppKey());
    	
        RequestResult result = new RequestResult();
        
        try {
            client.executeMethod(this.request);
        
            // Any status from 200 to 399 counts as success and keeps the body. Other statuses are
            // recorded without a body, so getBody() stays null.
            if (request.getStatusCode() >= 200 && request.getStatusCode() < 400) {
                result.setBody(request.getResponseBody());
                result.setSuccess(true);
                
            } else {
                    result.setStatusCode(this.request.getStatusCode());
                    result.setSuccess(false);
            }
            
        } catch (IOException e) {
            e.printStackTrace();
            // A transport failure has no HTTP status, so the fixed code 123 is recorded instead.
            result.setStatusCode(123);
            result.setSuccess(false);
        }
        
        this.request.releaseConnection();
        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Aborting first stops an execution that is still in flight, before its connection is
        // released.
        this.request.abort();
        this.request.releaseConnection();
    }
}
