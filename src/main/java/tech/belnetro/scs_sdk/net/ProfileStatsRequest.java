/*
 * Fetches the signed-in user's storage and plan details. onPreExecute builds a POST to the fixed
 * stats endpoint with the stored username, token and device id plus the app key. onPostExecute
 * hands the reply to parseStats, which reads the JSON body into a UserProfile for the listener. A
 * body containing "error" is reported as 401 when it also mentions token or device, and as 125
 * otherwise. A non-success HTTP result passes its status code on.
 */
package tech.belnetro.scs_sdk.net;

import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONException;
import org.json.JSONObject;

import tech.belnetro.scs_sdk.account.credentials.CredentialStore;
import tech.belnetro.scs_sdk.network.SdkConfig;
import tech.belnetro.scs_sdk.callback.RequestListener;
import tech.belnetro.scs_sdk.callback.Result;
import tech.belnetro.scs_sdk.model.UserProfile;

public class ProfileStatsRequest extends BaseRequest {

	private RequestListener listener;

	@Override
	protected void onPostExecute(RequestResult result) {
        parseStats(result);
    }
	
	/**
	 * Takes no path; the endpoint is fixed.
	 */
	public ProfileStatsRequest(SdkConfig config, RequestListener listener) throws UnsupportedEncodingException {
		super(config, "/rest2/profile/stats");
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Credentials are read from the static CredentialStore when the task runs, not when it is
		// constructed.
		request = new PostMethod(url);
		((PostMethod) request).addParameter("username", CredentialStore.getUsername());
		((PostMethod) request).addParameter("token", CredentialStore.getToken());
		((PostMethod) request).addParameter("device", CredentialStore.getDeviceId());
		((PostMethod) request).addParameter("apikey", serverConfig.getAppKey());
	}

	protected void parseStats(RequestResult requestResult) {
		// Runs the base post-execute step first, since this override replaces it.
		super.onPostExecute(requestResult);
		if (requestResult.isSuccess()) {
			String stats = new String(requestResult.getBody());
			// Matching is a case-insensitive substring test, so a body like {"error":"invalid
			// token"} gives 401 and {"error":"quota"} gives 125.
			if (stats.toLowerCase().contains("error")) {
				// Token or device errors mean the session is no longer authorized
				if (stats.toLowerCase().contains(
						"token")
						|| stats.toLowerCase().contains(
								"device")) {
					listener.onRequestFailed(401);
				}
				else {
					listener.onRequestFailed(125);
				}
			}
			else {
				try {
					JSONObject jDetails = new JSONObject(stats);
					// Numeric fields are sent as strings and parsed here. A missing key or a value
					// that is not a number ends in code 125.
					long TOTAL_SPACE = Long.valueOf(jDetails
							.getString("TOTAL_SPACE"));
					long FREE_SPACE = Long.valueOf(jDetails
							.getString("FREE_SPACE"));
					long USED_SPACE = Long.valueOf(jDetails
							.getString("USED_SPACE"));
					long PLAN_START_DATE = Long.valueOf(jDetails
							.getString("PLAN_START_DATE"));
					long PLAN_END_DATE = Long.valueOf(jDetails
							.getString("PLAN_END_DATE"));
					String LAST_NAME = jDetails.getString("LAST_NAME");
					String FIRST_NAME = jDetails.getString("FIRST_NAME");
					String PLAN_DESCRIPTION = jDetails
							.getString("PLAN_DESCRIPTION");
					// Only the string "true", in any case, maps to MALE; any other value,
					// including "false", maps to FEMALE.
					boolean GENDER = Boolean.valueOf(jDetails
							.getString("GENDER").toLowerCase());
					String TEL = jDetails.getString("TEL");
					// The percentage arrives as a string such as "42.5" and is parsed as a float.
					float USED_SPACE_PERCENT = Float.valueOf(jDetails
							.getString("USED_SPACE_PERCENT"));
					String EMAIL = jDetails.getString("EMAIL");
					String ACCOUNT_LEVEL = jDetails.getString("ACCOUNT_LEVEL");

					UserProfile profile = new UserProfile(TOTAL_SPACE,
							FREE_SPACE, USED_SPACE, PLAN_START_DATE,
							PLAN_END_DATE, FIRST_NAME, LAST_NAME,
							PLAN_DESCRIPTION, TEL, (GENDER) ? UserProfile.Gender.MALE
									: UserProfile.Gender.FEMALE, USED_SPACE_PERCENT, EMAIL,
							ACCOUNT_LEVEL);

					listener.onRequestSucceed(new Result<UserProfile>(profile));
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
					listener.onRequestFailed(125);
				}
				
			}
		} else {
			// A failed HTTP result passes its status code to the listener unchanged.
			listener.onRequestFailed(requestResult.getStatusCode());
		}
	}

}
