/*
 * Creates one HTTP stack per process for service calls. An OkHttp client gets a 10-second connect
 * timeout, the digest authenticator, the header interceptor and a cookie jar backed by one
 * CookieManager. Retrofit wraps that client with file, scalar and JSON converters and RxJava call
 * adapters. The singleton and its ServiceApi wrapper are both created lazily, using double-checked
 * locking on volatile fields. clearCookies empties the same cookie store the jar uses, so later
 * requests go out without stored cookies.
 */
package com.netease.library.service;

import com.netease.library.service.api.ServiceApi;
import com.netease.library.service.http.ApiService;
import com.netease.library.service.http.DigestAuthenticator;
import com.netease.library.service.http.HeaderInterceptor;
import com.netease.library.service.file.FileConverterFactory;
import com.netease.library.service.json.JsonResultConverterFactory;
import com.netease.pris.protocol.UrlConstants;

import java.net.CookieManager;
import java.util.concurrent.TimeUnit;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ServiceClient {

    private static volatile ServiceClient instance;

    private final ApiService apiService;
    private final CookieManager cookieManager = new CookieManager();

    private volatile ServiceApi dataService;

    public static ServiceClient getInstance() {
        if (instance == null) {
            synchronized (ServiceClient.class) {
                if (instance == null) {
                    instance = new ServiceClient();
                }
            }
        }
        return instance;
    }

    private ServiceClient() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .authenticator(new DigestAuthenticator())
                .addInterceptor(new HeaderInterceptor())
                .cookieJar(new JavaNetCookieJar(cookieManager))
                .build();

        // Retrofit tries converter factories in the order they are added: the file converter gets
        // the first chance at each type, then scalars, then the JSON result converter.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlConstants.YUEDU_URL)
                .addConverterFactory(FileConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(JsonResultConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .build();

        apiService = retrofit.create(ApiService.class);
    }

    public void clearCookies() {
        if (cookieManager != null) {
            cookieManager.getCookieStore().removeAll();
        }
    }

    public ServiceApi getDataService() {
        if (dataService == null) {
            // Locks the same class monitor as getInstance, so the two lazy initialisations never
            // run at the same time.
            synchronized (ServiceClient.class) {
                if (dataService == null) {
                    dataService = new ServiceApi(apiService);
                }
            }
        }
        return dataService;
    }

}
