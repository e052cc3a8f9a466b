package com.netease.library.service.http;

import com.a.a.e_2;

import java.io.File;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.d_2;

public interface ApiService {

    // sync api
    @GET("/app/key.json")
    Call<e_2> getAppKey();

    // async API
    @POST("/dailySign/signin.json")
    d_2<e_2> signIn(@Query("token") String deviceId);

    @GET("/book/present/fans.json")
    d_2<e_2> getFansRank(@Query("id") String bookId, @Query("rankType") int type);

    @GET("/getBonus.atom")
    d_2<e_2> getBonus(@Query("bonuscode") String bookId, @Query("bonustype") String type);

    @GET("/dailySign/init.json")
    d_2<e_2> getDailySignInit();

    @GET("/comment/getComments.json")
    d_2<e_2> getComments(@Query("bookId") String bookId);

    @POST("/wapChannel.atom")
    d_2<String> postWapChannel(@Query("action") String action, @Body String body);

    @GET("/shelf/popUpRec.json")
    d_2<e_2> getPopUpRecommend();

    @GET("/book/present/simple.json")
    d_2<e_2> getGiftSimple(@Query("id") String id);

    @POST("/book/present/give.json")
    d_2<e_2> giveGift(@Query("key") String bookId, @Body String body);

    @GET("/book/present/page.json")
    d_2<e_2> getGiftPage(@Query("id") String bookId);

    @GET
    d_2<e_2> getUrlJson(@Url String url);

    @GET
    d_2<e_2> getUrl(@Url String url);

    @GET
    d_2<File> downloadFile(@Url String url);
}
