package com.welvivan.service;

import com.welvivan.ladooo.callback.CCallback;
import com.welvivan.model.ConfigMessage;
import com.welvivan.model.MobileNumberInfo;
import com.welvivan.ladooo.recharge.Plans;
import com.welvivan.ladooo.recharge.RechargeModel;

import java.util.Map;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Operator, plan and redemption lookups. These calls report back through CCallback.
 */
public interface LookupService {

    /**
     * Takes no arguments and no signing parameters.
     */
    @GET("/lookup/operatorsCircles")
    void getCircles(CCallback<Map> cCallback);

    @GET("/lookup/operatorCircle/countryCode/{countryCode}/mobile/{mobileNo}/type/{type}")
    void getMobileNoInfo(@Path("countryCode") String countryCode, @Path("mobileNo") String mobileNo,
                         @Path("type") String type,
                         @Query("apiKey") String apiKey, @Query("signature") String signature,
                         @Query("salt")String salt, CCallback<MobileNumberInfo> cCallback);

    @GET("/lookup/providers/type/{type}/countryCode/{countryCode}")
    void getTopupInfo(@Path("countryCode") String countryCode, @Path("type") String type,
                      @Query("apiKey") String apiKey, @Query("signature") String signature,
                      @Query("salt") String salt, CCallback<Map> cCallback);


    @GET("/lookup/plans/countryCode/{countryCode}/operatorId/{operatorId}/circleId/{circleId}/balance/{balance}")
    void getPlans(@Path("countryCode")String countryCode, @Path("circleId")String circleId,
                      @Path("operatorId")String operatorId,
                      @Path("balance") String balance,
                      @Query("apiKey") String apiKey, @Query("signature") String signature,
                      @Query("salt") String salt, CCallback<Plans> cCallback);
    /**
     * Unlike getPlans, balance goes in the query string here instead of the path.
     */
    @GET("/lookup/redemptions/countryCode/{countryCode}")
    void getRedemption(@Path("countryCode")String countryCode,
                      @Query("balance") String balance,
                      @Query("apiKey") String apiKey, @Query("signature") String signature,
                      @Query("salt") String salt, CCallback<RechargeModel> cCallback);

    /**
     * Retrofit 1 requires an asynchronous void method to have a Callback as its last argument.
     */
    @GET("/lab/{userId}/config")
    void getLabConfig(@Path("userId") String userId, CCallback<ConfigMessage> cCallback);

}
