/*
 * Sends a user's editable profile fields as a form POST to the profile update endpoint and maps
 * the reply for the listener. onPreExecute adds the credentials, then one parameter per field,
 * substituting "N/A" whenever a value is null or fails its check. A 2xx or 3xx reply whose body
 * mentions an error is still reported as a failure.
 */
package tech.belnetro.scs_sdk.net;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.methods.PostMethod;

import tech.belnetro.scs_sdk.account.credentials.CredentialStore;
import tech.belnetro.scs_sdk.network.SdkConfig;
import tech.belnetro.scs_sdk.callback.RequestListener;
import tech.belnetro.scs_sdk.callback.Result;
import tech.belnetro.scs_sdk.model.UserProfile;

public class ProfileUpdateRequest extends BaseRequest {

    private final static Pattern EMAIL_PATTERN = Pattern.compile(
        "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
        Pattern.CASE_INSENSITIVE);
    
    private UserProfile profile;
    private RequestListener listener;
    
    public ProfileUpdateRequest(SdkConfig serverConfig, UserProfile profile, RequestListener listener) throws UnsupportedEncodingException {
        super(serverConfig, "/rest2/profile/update");
        // This check runs after super(), so a null profile still goes through URL setup before it
        // is rejected.
        if (profile == null)
            throw new IllegalArgumentException("Profile must not be NULL!");
            
        this.profile = profile;
        this.listener = listener;
    }
    
     private boolean isValidEmail(String email) {
         Matcher matcher = EMAIL_PATTERN.matcher(email);
         return matcher.find();
     }
    
    /**
     * The phone is sent only as 6 to 10 digits. "0612345678" goes as is, while "+31612345" does
     * not match. In that case the username is used if it is 6 to 10 digits, and "N/A" otherwise.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.request = new PostMethod(this.url);
        ((PostMethod)this.request).addParameter("username", CredentialStore.getUsername());
        ((PostMethod)this.request).addParameter("token", CredentialStore.getToken());
        ((PostMethod)this.request).addParameter("device", CredentialStore.getDeviceId());
        ((PostMethod)this.request).addParameter("apikey", this.serverConfig.getAppKey());
        
		if (profile.getFirstName() != null)
			((PostMethod)this.request).addParameter("fname", profile.getFirstName());
		else
			((PostMethod)this.request).addParameter("fname", "N/A");
		if (profile.getLastName() != null)
			((PostMethod)this.request).addParameter("lname", profile.getLastName());
		else
			((PostMethod)this.request).addParameter("lname", "N/A");
		
		// An email that fails the pattern is sent as "N/A" rather than rejected.
		if (profile.getEmail() != null && isValidEmail(profile.getEmail()))
			((PostMethod)this.request).addParameter("email", profile.getEmail());
		else
			((PostMethod)this.request).addParameter("email", "N/A");
		
		if (profile.getGender() != null)
			((PostMethod)this.request).addParameter("gender",
					profile.getGender() == UserProfile.Gender.MALE ? "true" : "false");
		else
			((PostMethod)this.request).addParameter("gender", "N/A");
		
		// fall back to the username when it looks like a phone number
		if (profile.getPhone() != null && profile.getPhone().matches("\\d{6,10}"))
			((PostMethod)this.request).addParameter("tel", profile.getPhone());
		else if (CredentialStore.getUsername().matches("\\d{6,10}"))
			((PostMethod)this.request).addParameter("tel", CredentialStore.getUsername());
		else
			((PostMethod)this.request).addParameter("tel", "N/A");
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        if (result.isSuccess()) {
            String body = new String(result.getBody());
            // An error body that mentions a token or a device is reported as 401; any other error
            // body is reported as 125.
            if (body.toLowerCase().contains("error"))
                if (body.toLowerCase().contains("token") || body.toLowerCase().contains("device"))
                    listener.onRequestFailed(401);
                else
                    listener.onRequestFailed(125);
            else
                listener.onRequestSucceed(new Result<Integer>(this.request.getStatusCode()));
        } else {
            listener.onRequestFailed(result.getStatusCode());
        }
    }
    
}
