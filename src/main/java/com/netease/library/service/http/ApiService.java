/*
 * Retrofit interface declaring the service endpoints. getAppKey returns a Call that is executed
 * directly. Every other method returns an Observable, and its request runs on subscription. The
 * fixed paths start with a slash, so Retrofit resolves them from the root of the base URL's host.
 */
package com.netease.library.service.http;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiService {

    // sync api
    @GET("/app/key.json")
    Call<JSONObject> getAppKey();

    // async API
    @POST("/dailySign/signin.json")
    Observable<JSONObject> signIn(@Query("token") String deviceId);

    @GET("/book/present/fans.json")
    Observable<JSONObject> getFansRank(@Query("id") String bookId, @Query("rankType") int type);

    @GET("/getBonus.atom")
    Observable<JSONObject> getBonus(@Query("bonuscode") String bookId, @Query("bonustype") String type);

    @GET("/dailySign/init.json")
    Observable<JSONObject> getDailySignInit();

    @GET("/comment/getComments.json")
    Observable<JSONObject> getComments(@Query("bookId") String bookId);

    @GET("/comment/getComment.json")
    Observable<JSONObject> getComment(@Query("commentId") String commentId);

    /**
     * The String return and body rely on the scalars converter rather than JSON parsing.
     */
    @POST("/wapChannel.atom")
    Observable<String> postWapChannel(@Query("action") String action, @Body String body);

    @GET("/shelf/popUpRec.json")
    Observable<JSONObject> getPopUpRecommend();

    @GET("/book/present/simple.json")
    Observable<JSONObject> getGiftSimple(@Query("id") String id);

    @POST("/book/present/give.json")
    Observable<JSONObject> giveGift(@Query("key") String bookId, @Body String body);

    @GET("/book/present/page.json")
    Observable<JSONObject> getGiftPage(@Query("id") String bookId);

    /**
     * getUrlJson and getUrl have the same signature. Both take the URL at call time instead of a
     * fixed path.
     */
    @GET
    Observable<JSONObject> getUrlJson(@Url String url);

    @GET
    Observable<JSONObject> getUrl(@Url String url);

    /**
     * The body reaches the caller as a File only through the file converter registered in
     * ServiceClient.
     */
    @GET
    Observable<File> downloadFile(@Url String url);
}
