/*
 * Declares the sync server's endpoints for Retrofit. Each method is a form-urlencoded POST whose
 * @Field parameters become body fields under the given keys. Each returns an unstarted Call typed
 * to the response class that Gson fills in. Two methods take the endpoint through a @Url parameter
 * instead of the annotation, so the caller chooses the path.
 */
package tech.belnetro.abrino.sync.general.network;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

import tech.belnetro.abrino.sync.account.ResultResponse;

public interface ApiService {


    /**
     * This absolute URL overrides the Retrofit base URL.
     */
    @FormUrlEncoded
    @POST("https://sync.example/rest/regdevice")
    Call<RegDeviceResponse> registerDevice(@Field("username") String username, @Field("token") String token, @Field("version") String version, @Field("app_name") String appName);

    @FormUrlEncoded
    @POST("/rest/deletethumbnail")
    Call<BaseResponse> deleteThumbnail(@Field("username") String username, @Field("token") String token, @Field("filename") String filename, @Field("app_name") String appName);

    @FormUrlEncoded
    @POST
    Call<UpdateResponse> sendInquiry(@Url String url, @Field("username") String username, @Field("token") String token,
                                     @Field("") String email,
                                     @Field("body") String text,
                                     @Field("subject") String subject, @Field("deviceid") String deviceId);

    /**
     * This endpoint uses the key "appname", not the "app_name" used elsewhere.
     */
    @FormUrlEncoded
    @POST("/rest/faqlist")
    Call<QuestionListResponse> fetchFaqList(@Field("appname") String appname);


    @FormUrlEncoded
    @POST("/rest/activesession")
    Call<SessionResponse> fetchActiveSession(@Field("username") String username, @Field("token") String token);

    /**
     * Retrofit writes the boolean as "true" or "false".
     */
    @FormUrlEncoded
    @POST("/rest/setblock")
    Call<UpdateResponse> setBlock(@Field("username") String username, @Field("token") String token,
                                  @Field("set") boolean isSet,
                                  @Field("deviceid") String deviceId);

    @FormUrlEncoded
    @POST
    Call<ResultResponse> checkCafeSubscription(@Url String url, @Field("package_name") String packageName,
                                               @Field("subscription_id") String subscriptionId,
                                               @Field("purchase_token") String purchaseToken,
                                               @Field("username") String username,
                                               @Field("token") String token,
                                               @Field("deviceid") String deviceId);


}
