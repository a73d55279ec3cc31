package com.welvivan.service;

import com.welvivan.ladooo.callback.CCallback;
import com.welvivan.ladooo.callback.CancelableCallback;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMoment;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * Retrofit 1 endpoint declarations for the offers backend. Every method is asynchronous: it
 * returns void and delivers the parsed result or the failure to the trailing callback argument,
 * which must stay last. Most calls carry the same apiKey, signature and salt triple, sent as query
 * parameters unless stated otherwise.
 */
public interface AdService {

    @POST("/welvivan/offers/v1/user/contacts")
    void sendContacts(@Body List contacts, @Query("apiKey") String apiKey,
                      @Query("signature") String signature, @Query("salt")String salt,
                      CancelableCallback<APIResponseMessage> cCallback);


    @POST("/welvivan/offers/v1/user/category")
    void sendCategoryInfo(@Body Map categoryInfo, @Query("apiKey") String apiKey,
                      @Query("signature") String signature, @Query("salt")String salt,
                      CancelableCallback<APIResponseMessage> cCallback);

    /**
     * The JSON Content-Type header is set explicitly even though a GET carries no body.
     */
    @GET("/welvivan/offers/v1/user/data")
    @Headers("Content-Type: application/json")
    void getUserInfo(@Query("apiKey") String apiKey,
                     @Query("signature") String signature, @Query("salt")String salt,
                     CancelableCallback<List> cCallback);

    @POST("/welvivan/offers/v1/user/data")
    void updateUserInfo(@Body Map data, @Query("apiKey") String apiKey,
                        @Query("signature") String signature, @Query("salt")String salt,
                      CancelableCallback<APIResponseMessage> cCallback);



    @POST("/welvivan/offers/v3/user/profile")
    void updateProfile(@Body Map data, @Query("apiKey") String apiKey,
                        @Query("signature") String signature, @Query("salt")String salt,
                        CancelableCallback<APIResponseMessage> cCallback);

    /**
     * Three methods post form data to this same v1 profile path. Each sends only the fields it
     * declares, which lets one field change without resending the rest.
     */
    @FormUrlEncoded
    @POST("/welvivan/offers/v1/user/profile")
    void sendProfile(@Field("dob") String dob, @Field("gender") String gender,
                             @Field("relStatus") String relStatus, @Field("job") String job,
                             @Field("income") String income, @Field("email") String email,
                             @Query("apiKey") String apiKey,
                             @Query("signature") String signature, @Query("salt")String salt,
                             CancelableCallback<APIResponseMessage> cCallback);


    /**
     * Takes a plain Retrofit Callback rather than CancelableCallback, so the cancel handling used
     * by the other calls does not apply.
     */
    @FormUrlEncoded
    @POST("/welvivan/offers/v1/user/profile")
    void updatePhoneNo(@Field("mobileNo") String phoneNo, @Query("apiKey") String apiKey,
                       @Query("signature") String signature, @Query("salt") String salt,
                       Callback<APIResponseMessage> cCallback);

    /**
     * Also uses a plain Callback, so it behaves like updatePhoneNo and not like the cancelable
     * calls.
     */
    @FormUrlEncoded
    @POST("/welvivan/offers/v1/user/profile")
    void updateEmail(@Field("email") String email, @Query("apiKey") String apiKey,
                       @Query("signature") String signature, @Query("salt") String salt,
                       Callback<APIResponseMessage> cCallback);

    @POST("/welvivan/offers/v1/user/apps")
    void sendAppInfo(@Body List appInfo, @Query("apiKey") String apiKey,
                     @Query("signature") String signature, @Query("salt")String salt,
                     CancelableCallback<APIResponseMessage> cCallback);

    /**
     * A GET that carries a Content-Type header and no body, matching getUserInfo.
     */
    @GET("/welvivan/offers/v1/unhide")
    @Headers("Content-Type: application/json")
    void unhideOffers(@Query("status") String status,
                      @Query("apiKey") String apiKey,
                      @Query("signature") String signature,
                      @Query("salt") String salt,
                      CancelableCallback<APIResponseMessage> cCallback);

    @GET("/welvivan/offers/v3/user/{appId}/{momentName}")
    void getMoments(@Path("appId") String appId, @Path("momentName") String momentName,
                       @Query("apiKey") String apiKey, @Query("signature") String signature,
                       @Query("salt")String salt, CancelableCallback<AppMoment> cCallback);

    @GET("/welvivan/offers/v3/user/moment/{momentName}")
    void getDailyAppMoments(@Path("momentName") String momentName,
                    @Query("apiKey") String apiKey, @Query("signature") String signature,
                    @Query("salt")String salt, CancelableCallback<AppMoment> cCallback);

    /**
     * Every parameter besides the path goes in the query string. A null query value is left out
     * rather than sent empty.
     */
    @POST("/welvivan/offers/v3/user/{appId}/{momentName}")
    void updateMoment(@Path("appId") String appId, @Path("momentName") String momentName,
                              @Query("startAt") String startAt, @Query("endAt") String endAt,
                              @Query("rewardDay") String rewardDay, @Query("usedData") String usedData,
                              @Query("apiKey") String apiKey, @Query("signature") String signature,
                              @Query("salt")String salt, CancelableCallback<APIResponseMessage> cCallback);


    @GET("/welvivan/offers/v3/user/profile")
    void getProfile(@Query("apiKey") String apiKey, @Query("signature") String signature,
                      @Query("salt")String salt, CancelableCallback<Map> cCallback);

    @GET("/welvivan/offers/v3/claim/{offerId}")
    void claim(@Path("offerId") String offerId,@Query("apiKey") String apiKey, @Query("signature") String signature,
               @Query("salt")String salt,
               CancelableCallback<APIResponseMessage> cCallback);

    /**
     * The paired claim call uses GET on a similar path, while reject is a POST with no body.
     */
    @POST("/welvivan/offers/v3/reject/{offerId}")
    void reject(@Path("offerId") String offerId,@Query("apiKey") String apiKey, @Query("signature") String signature,
               @Query("salt")String salt,
               CancelableCallback<APIResponseMessage> cCallback);


    /**
     * The answer goes in the form body while offerId fills the path. Argument order does not
     * decide where each value goes; the annotations do.
     */
    @FormUrlEncoded
    @POST("/welvivan/offers/v3/complete/{offerId}")
    void complete(@Field("ans") String ans, @Path("offerId") String offerId, @Query("apiKey") String apiKey,
               @Query("signature") String signature,
               @Query("salt")String salt,
               CancelableCallback<APIResponseMessage> cCallback);




    /**
     * Uses CCallback instead of CancelableCallback, unlike the other calls in this interface.
     */
    @GET("/welvivan/offers/v1/eventconfig")
    void fetchEventList(@Query("apiKey") String apiKey, @Query("signature") String signature,
                    @Query("salt")String salt,  CCallback<Map> cCallback);

    /**
     * The path has no offers prefix and no signing parameters. The alert text goes in the form
     * body and the routing values go in the query string.
     */
    @FormUrlEncoded
    @POST("/1/push")
    void sendPushNotification(@Field("alert") String msg, @Query("refresh")String refresh,
                              @Query("nextAction") String nextAction,@Query("userId")String userId,
                              CancelableCallback<APIResponseMessage> cCallback);

    @GET("/welvivan/offers/v3/reward/refer/{shareCode}")
    void shareCode(@Path("shareCode") String shareCode,
                   @Query("apiKey") String apiKey, @Query("signature") String signature,
                   @Query("salt") String salt,
                   CancelableCallback<APIResponseMessage> cCallback);


    @FormUrlEncoded
    @POST("/welvivan/offers/v3/auth/mobile/send")
    void mobileAuthSend(@Field("mobileNo") String mobileNo,
                        @Field("email") String email,
                        @Field("override") String override,
                        @Field("countryCode") String countryCode,
                        @Query("apiKey") String apiKey,
                        @Query("signature") String signature,
                        @Query("salt") String salt,
                        CancelableCallback<APIResponseMessage> cCallback);

    @FormUrlEncoded
    @POST("/welvivan/offers/v3/auth/mobile/verify")
    void mobileAuthVerify(@Field("code") String code,
                          @Field("mobileNo") String mobileNo,
                          @Field("manual") String manual,
                          @Query("apiKey") String apiKey,
                          @Query("signature") String signature,
                          @Query("salt") String salt,
                          CancelableCallback<APIResponseMessage> cCallback);

    /**
     * The page and size values are strings and go in the query string. The response is a list of
     * maps with no fixed model class.
     */
    @GET("/welvivan/offers/v1/user/txns")
    void getTransaction(@Query("apiKey") String apiKey,
                        @Query("signature") String signature,
                        @Query("salt") String salt, @Query("page") String page,
                        @Query("size") String size,
                        CancelableCallback<List<Map>> cc);

    @GET("/welvivan/offers/v1/user/notify")
    void sendNotify(@Query("status") String status, @Query("apiKey") String apiKey,
                              @Query("signature") String signature,
                              @Query("salt")String salt,
                              CancelableCallback<APIResponseMessage> cCallback);

    @FormUrlEncoded
    @POST("/welvivan/offers/v1/locale/update")
    void updateLocale(@Field("locale") String locale, @Query("apiKey") String apiKey,
                      @Query("signature") String signature,
                      @Query("salt")String salt,
                      CancelableCallback<APIResponseMessage> cCallback);


    /**
     * The token is part of the URL path, so any characters in it become part of the path.
     */
    @GET("/welvivan/offers/v3/login/{fbAccessToken}")
    void loginWithFb(@Path("fbAccessToken") String fbAccessToken, @Query("apiKey") String apiKey,
                     @Query("signature") String signature,
                     @Query("salt")String salt,
                     CancelableCallback<APIResponseMessage> cCallback);

    @GET("/welvivan/offers/v1/update/fbt/{fbAccessToken}")
    void updateFbToken(@Path("fbAccessToken") String fbAccessToken, @Query("apiKey") String apiKey,
                     @Query("signature") String signature,
                     @Query("salt")String salt,
                     CancelableCallback<APIResponseMessage> cCallback);

    @FormUrlEncoded
    @POST("/welvivan/offers/v2/reward/refer/missing")
    void getRewardIssue(@Field("mobileNumber") String mobileNumber, @Field("shareCode") String shareCode,
                        @Query("apiKey") String apiKey,
                        @Query("signature") String signature,
                        @Query("salt") String salt,
                        CancelableCallback<APIResponseMessage> cc);

    @FormUrlEncoded
    @POST("/welvivan/offers/v1/assetshare/{offerId}")
    void shareToFacebook(@Path("offerId") String offerId, @Query("apiKey") String apiKey,
                             @Query("signature") String signature,
                             @Query("salt") String salt,
                             @Field("accessToken") String accessToken,
                             @Field("shareMessage") String shareMessage,
                             CancelableCallback<APIResponseMessage> cc);

    @GET("/welvivan/offers/v3/credit/status/{txnId}")
    void checkStatus(@Query("apiKey") String apiKey, @Query("signature") String signature,
                     @Query("salt") String salt,
                     @Path("txnId") String txnId,
                           CancelableCallback<APIResponseMessage> cc);


    @FormUrlEncoded
    @POST("/welvivan/offers/v3/redeem")
    void redeemPost(@Field("apiKey") String redeemKey, @Field("signature") String signature,
                     @Field("salt") String salt,
                     @Field("productId") String productId,
                     @Field("redeemType") String redeemType,
                     @Field("countryCode") String countryCode,
                     @Field("serviceId") String serviceId,
                     @Field("circleId") String circleId,
                     @Field("subscriberId") String subscriberId,
                     @Field("value") Double value,
                     CancelableCallback<APIResponseMessage> cc);

    /**
     * Same credential placement as redeemPost, in form fields. The amounts creditAmt and
     * rechargeAmt are strings while value is a Double, so each is formatted differently on the
     * wire.
     */
    @FormUrlEncoded
    @POST("/welvivan/offers/v3/credit/redeem")
    void redeemCredit(@Field("apiKey") String redeemKey, @Field("signature") String signature,
                    @Field("salt") String salt,
                    @Field("paymentCode") String paymentCode,
                    @Field("productId") String productId,
                    @Field("redeemType") String redeemType,
                    @Field("countryCode") String countryCode,
                    @Field("serviceId") String serviceId,
                    @Field("circleId") String circleId,
                    @Field("creditAmt") String creditAmt,
                    @Field("rechargeAmt") String rechargeAmt,
                    @Field("subscriberId") String subscriberId,
                    @Field("value") Double value,
                    CancelableCallback<APIResponseMessage> cc);




    /**
     * Credentials are form fields here too. Primitive int fields can never be null and are always
     * sent, while the boxed Double and String fields are left out when null, following Retrofit's
     * rule for null form fields.
     */
    @FormUrlEncoded
    @POST("/welvivan/offers/v3/signup")
    void registerPost(@Field("apiKey") String registerKey, @Field("signature") String signature,
                      @Field("salt") String salt, @Field("deviceName") String deviceId,
                      @Field("subscriberId") String subscriberId, @Field("imInfo") String imInfo,
                      @Field("height") int height, @Field("width") int width,
                      @Field("sdk") int sdk, @Field("versionName") String versionName,
                      @Field("versionCode") int versionCode, @Field("latitude") Double latitude,
                      @Field("longitude") Double longitude, @Field("address") String address,
                      @Field("city") String city,
                      @Field("state") String state, @Field("countryCode") String countryCode,
                      @Field("email") String email,@Field("installSource") String installSource,
                      @Field("locale") String locale,@Field("adId") String adId,
                      @Field("androidId") String androidId,@Field("operator") String operator,
                      @Field("apps") String apps,
                      CancelableCallback<APIResponseMessage> cc);

    /**
     * The device identifier field is named advertisingId here but adId in registerPost, so the two
     * form keys differ even though they are filled from similar values.
     */
    @FormUrlEncoded
    @POST("/welvivan/offers/v3/refresh")
    void refreshPost(@Field("apiKey") String registerKey, @Field("signature") String signature,
                      @Field("salt") String salt,  @Field("latitude") Double latitude,
                      @Field("longitude") Double longitude, @Field("address") String address,
                      @Field("city") String city,
                      @Field("state") String state, @Field("countryCode") String countryCode,
                      @Field("locale") String locale,@Field("advertisingId") String advertisingId,
                      @Field("androidId") String androidId,@Field("operator") String operator,
                      @Field("apps") String apps,
                      CancelableCallback<APIResponseMessage> cCallback);

    /**
     * Shares its form field list with refreshPost and differs only in the path. Keep the two in
     * step when a field is added.
     */
    @FormUrlEncoded
    @POST("/welvivan/offers/v3/update")
    void updateParams(@Field("apiKey") String registerKey, @Field("signature") String signature,
                    @Field("salt") String salt,  @Field("latitude") Double latitude,
                    @Field("longitude") Double longitude, @Field("address") String address,
                    @Field("city") String city,
                    @Field("state") String state, @Field("countryCode") String countryCode,
                    @Field("locale") String locale,@Field("advertisingId") String advertisingId,
                    @Field("androidId") String androidId,@Field("operator") String operator,
                    @Field("apps") String apps,
                    CancelableCallback<APIResponseMessage> cCallback);

    /**
     * extra1 is an optional query value; when it is null Retrofit leaves it out.
     */
    @POST("/welvivan/offers/v3/moment/{offerId}/{action}")
    void postMoment(@Path("offerId") String offerId,
                              @Path("action") String action,
                              @Query("extra1") String extra1,
                              @Query("apiKey") String apiKey,
                              @Query("signature") String signature,
                              @Query("salt") String salt,
                              CancelableCallback<APIResponseMessage> cc);

    @Multipart
    @POST("/welvivan/offers/v3/user/widget/offer/{offerId}/upload")
    void uploadFile(@Path("offerId") String offerId, @Part("image") TypedFile image ,
                              @Query("apiKey") String apiKey,
                              @Query("signature") String signature,
                              @Query("salt") String salt,
                              CancelableCallback<Map> cc);
}
