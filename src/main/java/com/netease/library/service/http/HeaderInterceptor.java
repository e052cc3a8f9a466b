/*
 * OkHttp interceptor that adds five identifying headers to every request and retries once when the
 * server answers 452. Each header value is built on first use from ShareTextHelper's context, then
 * cached in a volatile field for the life of the interceptor. Two threads may both build a value
 * at first use; the last write is kept.
 */
package com.netease.library.service.http;

import android.content.Context;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.library.service.ServiceClient;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ScreenUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    private volatile String userAgent;
    private volatile String appUserAgent;
    private volatile String pid;
    private volatile String version;
    private volatile String mnt;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        Request.Builder builder = originalRequest.newBuilder()
                .addHeader("User-Agent", getUserAgent())
                .addHeader("X-User-Agent", getAppUserAgent())
                .addHeader("X-Pid", getPid())
                .addHeader("X-Ver", getVersion())
                .addHeader("X-Mnt", getMnt());

        Request request = builder.build();
        Response originalResponse = chain.proceed(request);
        // Only 452 is handled; every other code passes through unchanged.
        switch (originalResponse.code()) {
            case 452:
                // 452时重新检查后重发一次请求
                boolean connected = ServiceClient.getInstance().getDataService().checkConnection();
                if (connected) {
                    // The first response is closed before proceeding again, since leaving it open
                    // keeps its connection and body in use.
                    originalResponse.close();
                    // The retry reuses the same request with its headers, and its result is
                    // returned whatever its code, so at most two attempts are made.
                    originalResponse = chain.proceed(request);
                }
                break;
        }

        return originalResponse;
    }

    private String getUserAgent() {
        if (userAgent == null) {
            userAgent = "Pris/" + ScreenUtils.getAppVersionName(ShareTextHelper.getContext());
        }
        return userAgent;
    }

    private String getAppUserAgent() {
        if (appUserAgent == null) {
            Context context = ShareTextHelper.getContext();
            // The template fills in version name, screen resolution, system version and locale;
            // the trailing 1.4.1 is fixed text.
            appUserAgent = String.format("PRIS/%s (%s; android; %s; %s; android) 1.4.1",
                    ScreenUtils.getAppVersionName(context),
                    DeviceUtils.getScreenResolution(context),
                    PrisDeviceInfo.getSystemVersion(),
                    DeviceUtils.getLocale(context)
            );
        }
        return appUserAgent;
    }

    private String getPid() {
        if (pid == null) {
            Context context = ShareTextHelper.getContext();
            String sn = DeviceUtils.getDeviceIdOrMac(context);
            String mac = DeviceUtils.getWifiMacLowerCase(context);
            String density = DensityUtil.getDensity(context);
            // Null parts become empty strings. The MAC passes through AuthEncoder, and the three
            // parts are joined by semicolons inside parentheses.
            pid = String.format("(%s;%s;%s)", sn == null ? "" : sn,
                    AuthEncoder.encode(mac == null ? "" : mac),
                    density == null ? "" : density);
        }
        return pid;
    }

    private String getVersion() {
        if (version == null) {
            version = String.valueOf(ScreenUtils.getVersionCode(ShareTextHelper.getContext()));
        }
        return version;
    }

    private String getMnt() {
        if (mnt == null) {
            mnt = String.valueOf(ScreenUtils.getMntCode(ShareTextHelper.getContext()));
        }
        return mnt;
    }

}
