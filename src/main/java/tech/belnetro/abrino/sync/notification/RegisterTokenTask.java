/*
 * Sends the push token to the server on a background thread and records whether the server
 * accepted it. onPreExecute first marks the token as unsent in AppPreferences, doInBackground
 * posts the request, and onPostExecute stores the outcome and moves the Firebase topic
 * subscription from "inActive" to "active". Callers pass three strings in order: the FCM token,
 * the username, and the value sent as token.
 */
package tech.belnetro.abrino.sync.notification;

import android.os.AsyncTask;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.HttpClient;
import org.json.JSONObject;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.network.NetworkChecker;

public class RegisterTokenTask extends AsyncTask<String, Void, Boolean> {
    private final String tokenUrl = "https://api.example/rest2/acm/token";

    @Override
    protected Boolean doInBackground(String... params) {
        return registerToken(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onTokenRegistered(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Because the flag is cleared first, a request that fails or never finishes leaves the
        // token counted as unsent until a success is stored.
        AppPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).setSendFcmTokenToServer(false);
    }

    protected Boolean registerToken(String... params) {
        // With no connection, no request is made and the result is false.
        if (NetworkChecker.isConnected()) {
            try {
                HttpClient client = new HttpClient();
                PostMethod request = new PostMethod(tokenUrl);
                request.addParameter("username", params[1]);
                request.addParameter("token", params[2]);
                request.addParameter("apikey", "YOUR_API_KEY");
                request.addParameter("fcmtoken", params[0]);
                request.addParameter("topicids", "general,inActive");

                // The HTTP status is not read; only the JSON body decides the result.
                client.executeMethod(request);

                byte[] result = request.getResponseBody();
                String str = new String(result);

                JSONObject resultObj = new JSONObject(str);

                // The result is true only when the body is a JSON object whose TOKEN value is the
                // string "OK": for example, {"TOKEN":"OK"} gives true, while {"TOKEN":"ok"} or a
                // body without TOKEN gives false.
                if (resultObj.has("TOKEN") && resultObj.get("TOKEN").equals("OK"))
                    return true;
                else
                    return false;

            } catch (Exception ex) {
                // Any exception becomes false, including a network error, a body that is not JSON,
                // or fewer than three params.
                return false;
            }
        } else {
            return false;
        }
    }

    protected void onTokenRegistered(Boolean result) {
        // Calls AsyncTask's own onPostExecute rather than this class's override, so
        // onTokenRegistered is not entered again.
        super.onPostExecute(result);
        AppPreferences.getInstance(MyApplication.getInstance()).setSendFcmTokenToServer(result);

        // The topics switch whatever the result was, since result is not checked before these
        // calls.
        com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic("inActive");
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("active");


    }
}
