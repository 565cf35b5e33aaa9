/*
 * Gives the app one entry point to its sync server. Because the constructor is private, every
 * instance comes from getInstance, which builds everything once: an OkHttp client with a basic
 * logging interceptor, a Gson that skips final, transient and static fields, a Retrofit pointed at
 * the server, and the ApiService proxy that the instance methods need. Most methods enqueue one
 * ApiService call with the caller's callback and return the Call so the caller can cancel it.
 * uploadThumbnail instead builds a multipart request by hand on an AsyncTask and parses the JSON
 * reply itself.
 */
package tech.belnetro.abrino.sync.general.network;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tech.belnetro.abrino.sync.account.ResultResponse;

public class ApiClient {
    /**
     * Static state written only inside getInstance while INSTANCE is still null; later calls reuse
     * it.
     */
    private static Retrofit retrofit;
    private static ApiService service = null;
    private static ApiClient INSTANCE = null;

    private ApiClient() {


    }

    public static ApiClient getInstance() {
        if (INSTANCE == null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();

            // request bodies carry user tokens, so only the request and response lines are logged
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);


            OkHttpClient.Builder client = new OkHttpClient.Builder();

            client.addInterceptor(interceptor);
            // This replaces Gson's default set of excluded modifiers, so final fields are also
            // skipped when writing and when parsing.
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                    .create();


            INSTANCE = new ApiClient();

            // Paths in ApiService that start with a slash resolve against the root of this host,
            // and absolute URLs there override it.
            retrofit = new Retrofit.Builder()
                    .client(client.build())
                    .baseUrl("https://sync.example")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();

            service = retrofit.create(ApiService.class);
        }
        return INSTANCE;
    }

    /**
     * Both methods run on the main thread, from onPostExecute. onSuccess gets whatever resultcode
     * the server sent, so callers must still check it; onFailed gets the exception message.
     */
    public interface UploadCallback {
        void onSuccess(BaseResponse response);

        void onFailed(String error);
    }

    /**
     * Returns at once: the upload runs in doInBackground and the callback fires later on the main
     * thread. Pass filename without an extension, since ".jpg" is added to it.
     */
    public void uploadThumbnail(final String username, final String token, final String path, final String filename, final File thumbnailFile, final String appName, final UploadCallback callback) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    // This is a fresh client without the logging interceptor, so this request is
                    // not logged by it.
                    OkHttpClient httpClient = new OkHttpClient();
                    String[] s = path.split("/");


                    // URL-encode every path segment, spaces as %20
                    StringBuilder encodedPath = new StringBuilder();
                    // Empty segments are skipped, and no slash follows the last one. Example: "/My
                    // Photos/a b" splits into "", "My Photos" and "a b", and becomes
                    // "My%20Photos/a%20b". Java's split drops trailing empty strings, so a
                    // trailing slash adds nothing.
                    for (int i = 0; i < s.length; i++) {
                        if (s[i].length() > 0) {
                            if (i == s.length - 1) {
                                encodedPath.append(URLEncoder.encode(s[i], "utf-8").replace("+", "%20"));
                            } else {
                                encodedPath.append(URLEncoder.encode(s[i], "utf-8").replace("+", "%20") + "/");
                            }


                        }
                    }


                    // The thumbnail goes in the "file" part under its own file name with type
                    // image/jpg. app_name is sent both as a form part and as a header.
                    RequestBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", thumbnailFile.getName(), RequestBody.create(MediaType.parse("image/jpg"), thumbnailFile))
                            .addFormDataPart("app_name", appName)
                            .build();

                    Request request = new Request.Builder()
                            .url("https://sync.example/rest/submitthumbnail")
                            .post(requestBody)
                            .addHeader("content-type", "multipart/form-data; boundary=---011000010111000001101001")
                            .addHeader("username", username)
                            .addHeader("token", token)
                            .addHeader("path", encodedPath.toString())
                            .addHeader("filename", filename + ".jpg")
                            .addHeader("app_name", appName)
                            .addHeader("cache-control", "no-cache")
                            .addHeader("postman-token", "344effe6-1733-93b4-737c-8788b53a6cdc")
                            .build();

                    // A synchronous execute is allowed here because doInBackground runs off the
                    // main thread. If the resultcode or message key is missing, JSONException is
                    // thrown, and the catch turns it into a failure.
                    String body = httpClient.newCall(request).execute().body().string().trim();
                    Log.i("TAGTAGTAGTAGAT", body + "********");
                    JSONObject jsonObject = new JSONObject(body);
                    return new BaseResponse(jsonObject.getInt("resultcode"), jsonObject.getString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                    return String.valueOf(e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(Object o) {

                // A BaseResponse means the JSON was parsed; anything else is the error text.
                if (o instanceof BaseResponse) {
                    callback.onSuccess((BaseResponse) o);
                } else {
                    callback.onFailed(o.toString());
                }
            }
        }.execute();

    }

    /**
     * The call is enqueued asynchronously, and Retrofit on Android delivers the callback on the
     * main thread. The returned Call lets the caller cancel it.
     */
    public Call<RegDeviceResponse> registerDevice(String username, String token, String version, String appName, Callback<RegDeviceResponse> callback) {
        Call<RegDeviceResponse> baseResponseCall = service.registerDevice(username, token, version, appName);
        baseResponseCall.enqueue(callback);
        return baseResponseCall;
    }

    /**
     * The path argument is sent in the "filename" form field.
     */
    public Call<BaseResponse> deleteThumbnail(String username, String token, String path, String appName, Callback<BaseResponse> callback) {
        Call<BaseResponse> baseResponseCall = service.deleteThumbnail(username, token, path, appName);
        baseResponseCall.enqueue(callback);
        return baseResponseCall;
    }

    public Call<UpdateResponse> sendInquiry(String username, String token, String email, String text, String subject, String deviceId, Callback<UpdateResponse> callback) {
        Call<UpdateResponse> baseResponseCall = service.sendInquiry("/rest/addinquery", username, token, email, text, subject, deviceId);

        baseResponseCall.enqueue(callback);
        return baseResponseCall;
    }

    public Call<QuestionListResponse> fetchFaqList(String appname, Callback<QuestionListResponse> callback) {

        Call<QuestionListResponse> questionListResponseCall = service.fetchFaqList(appname);

        questionListResponseCall.enqueue(callback);

        return questionListResponseCall;
    }


    public Call<SessionResponse> fetchActiveSession(String username, String token, Callback<SessionResponse> callback) {

        Call<SessionResponse> sessionResponseCall = service.fetchActiveSession(username, token);

        sessionResponseCall.enqueue(callback);

        return sessionResponseCall;
    }

    /**
     * The boolean is sent as the form field "set".
     */
    public Call<UpdateResponse> setBlock(String username, String token, boolean isBlock, String deviceId, Callback<UpdateResponse> callback) {
        Call<UpdateResponse> updateResponseCall = service.setBlock(username, token, isBlock, deviceId);
        updateResponseCall.enqueue(callback);
        return updateResponseCall;
    }

    /**
     * As with sendInquiry, the endpoint path is given on each call.
     */
    public Call<ResultResponse> checkCafeSubscription(String packageName, String subscriptionId, String purchaseToken, String username, String token, String deviceId, Callback<ResultResponse> callback) {
        Call<ResultResponse> call = service.checkCafeSubscription("/rest/cafesubscriptions", packageName, subscriptionId, purchaseToken, username, token, deviceId);
        call.enqueue(callback);
        return call;
    }


}
