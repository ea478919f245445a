/*
 * Declares the app's HTTP endpoints as Retrofit methods. EvrorexService turns this interface into
 * the client, and the callers shown run each returned Call with execute() on a background thread.
 * Path parameters fill the {…} segment of the URL, and Query parameters go into the query string.
 * Field parameters go into the form body, which is why every POST also carries FormUrlEncoded.
 * Gson turns each JSON answer into the declared return type, and a Call object can be run only
 * once.
 */
package com.dci.evrorex.retrofit;

import com.garvalix.model.Banners;
import com.garvalix.model.Clippings;
import com.garvalix.model.Flag;
import com.garvalix.model.Forex;
import com.garvalix.model.GetArticle;
import com.garvalix.model.GetDetailedArticles;
import com.garvalix.model.GetMagazineData;
import com.garvalix.model.Issues;
import com.garvalix.model.PublisherOtherMagazine;
import com.garvalix.model.UserDetails;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The magazine platform's API. Reads are GETs answering JSON; writes are form POSTs answering a
 * Flag ("1" is success).
 */
public interface ApiServices {

    /**
     * The magazine id fills {magId}, so api/magazine/<id>/metadata is requested and parsed into
     * one GetMagazineData.
     */
    @GET("api/magazine/{magId}/metadata")
    Call<GetMagazineData> getMagazineMetadata(@Path("magId") String magazineId);

    /**
     * The next page of issues, newest first, published before the given date ("" for the first
     * page).
     */
    @GET("api/magazine/{magId}/issues")
    Call<List<Issues>> getMagazineIssues(@Path("magId") String magazineId, @Query("before") String before,
                                         @Query("cdn") String cdnVersion);

    /**
     * Special issues come as one unpaged list: unlike getMagazineIssues, there is no before cursor
     * or cdn parameter.
     */
    @GET("api/magazine/{magId}/special_issues")
    Call<List<Issues>> getMagazineSpecialIssues(@Path("magId") String magazineId);

    /**
     * Exchange rates belong to no magazine, so the path takes no id.
     */
    @GET("api/forex")
    Call<List<Forex>> getForex();

    /**
     * USD price of each single-issue price identifier.
     */
    @GET("api/magazine/{magId}/prices")
    Call<Map<String, String>> getIssuePrices(@Path("magId") String magazineId);

    /**
     * Subscription offers, each with "duration" ("2", "4", "5", "6"), "usd_price" and "identifier".
     */
    @GET("api/magazine/{magId}/subscription_prices")
    Call<List<Map<String, String>>> getSubscriptionPrices(@Path("magId") String magazineId);

    /**
     * The magazine's banners come back as one list, parsed into Banners items.
     */
    @GET("api/magazine/{magId}/banners")
    Call<List<Banners>> getBanners(@Path("magId") String magazineId);

    @GET("api/magazine/{magId}/articles")
    Call<GetDetailedArticles> getDetailedArticles(@Path("magId") String magazineId);

    /**
     * Looks up one article by three query parameters, e.g.
     * api/article?mag_id=5&issue_id=12&art_id=3; Retrofit leaves out any of them that is passed as
     * null.
     */
    @GET("api/article")
    Call<GetArticle> getDetailedArticleShare(@Query("mag_id") String magazineId, @Query("issue_id") String issueId,
                                             @Query("art_id") String articleId);

    @GET("api/magazine/{magId}/other_magazines")
    Call<List<PublisherOtherMagazine>> getOtherMagazines(@Path("magId") String magazineId);

    /**
     * Email and password travel in the form body, not the URL. LoginActivity reads a rejected
     * answer's error body as a Flag to get the API's message.
     */
    @FormUrlEncoded
    @POST("api/user/login")
    Call<UserDetails> login(@Field("email") String email, @Field("password") String password);

    /**
     * guest_id ties the new account to an existing guest; LoginActivity passes null for a
     * non-guest, and Retrofit then leaves that field out of the form.
     */
    @FormUrlEncoded
    @POST("api/user/register")
    Call<UserDetails> register(@Field("email") String email, @Field("password") String password,
                               @Field("name") String name, @Field("country") String countryCode,
                               @Field("guest_id") String guestId);

    /**
     * Answers with the same UserDetails type as login and register, so the result can be stored
     * the same way.
     */
    @FormUrlEncoded
    @POST("api/user/guest")
    Call<UserDetails> guestLogin(@Field("device_id") String deviceId, @Field("token") String token,
                                 @Field("language") String language, @Field("country") String countryCode,
                                 @Field("dev") String device, @Field("app_version") String appVersion,
                                 @Field("mag_id") String magazineId);

    /**
     * SettingsActivity shows the returned Flag's message either way, and only a flag of "1" starts
     * its subscription sync.
     */
    @FormUrlEncoded
    @POST("api/user/coupon")
    Call<Flag> redeemCoupon(@Field("user_id") String userId, @Field("mag_id") String magazineId,
                            @Field("coupon") String coupon);

    /**
     * The user's subscriptions to the magazine, each with "start" and "end" dates (yyyy-MM-dd).
     */
    @GET("api/user/{userId}/subscriptions")
    Call<List<Map<String, String>>> getUserSubscriptions(@Path("userId") String userId,
                                                         @Query("mag_id") String magazineId);

    /**
     * Edition ids of the single issues the user bought.
     */
    @GET("api/user/{userId}/purchases")
    Call<List<String>> getUserPurchases(@Path("userId") String userId, @Query("mag_id") String magazineId);

    /**
     * A single issue is recorded per user and issue id, with the store's purchase data and the
     * user's email.
     */
    @FormUrlEncoded
    @POST("api/purchase/single")
    Call<Flag> insertSingleIssuePurchase(@Field("user_id") String userId, @Field("issue_id") String issueId,
                                         @Field("purchase_data") String purchaseData, @Field("email") String email);

    /**
     * A subscription is recorded per user and magazine; duration is sent as a string, like the
     * duration values getSubscriptionPrices returns.
     */
    @FormUrlEncoded
    @POST("api/purchase/subscription")
    Call<Flag> insertSubscription(@Field("user_id") String userId, @Field("mag_id") String magazineId,
                                  @Field("duration") String duration, @Field("purchase_data") String purchaseData,
                                  @Field("email") String email);

    /**
     * Whether the user may download the edition; flag "1" yes, else message says why not.
     */
    @FormUrlEncoded
    @POST("api/download")
    Call<Flag> getUserDownload(@Field("user_id") String userId, @Field("mag_id") String magazineId,
                               @Field("issue_id") String issueId, @Field("device_id") String deviceId,
                               @Field("download_type") String downloadType, @Field("token") String token);

    /**
     * Clips are fetched for one user within one magazine.
     */
    @GET("api/user/{userId}/clips")
    Call<List<Clippings>> getClips(@Path("userId") String userId, @Query("mag_id") String magazineId);

    /**
     * A clip is deleted by its id, scoped by user and magazine.
     */
    @FormUrlEncoded
    @POST("api/clips/delete")
    Call<Flag> deleteClip(@Field("user_id") String userId, @Field("mag_id") String magazineId,
                          @Field("clip_id") String clipId);

    /**
     * Links a push token to the user, magazine and device.
     */
    @FormUrlEncoded
    @POST("api/token")
    Call<Flag> insertToken(@Field("user_id") String userId, @Field("mag_id") String magazineId,
                           @Field("device_id") String deviceId, @Field("token") String token);

    /**
     * The record sent by the usage class; every field is a plain string, time included, so the
     * caller does all formatting.
     */
    @FormUrlEncoded
    @POST("api/record")
    Call<Flag> putRecord(@Field("mag_id") String magazineId, @Field("user_id") String userId,
                         @Field("device") String device, @Field("os") String os, @Field("time") String dateTime,
                         @Field("country") String country, @Field("gender") String gender, @Field("age") String age);
}
