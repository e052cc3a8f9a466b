/*
 * Builds Tencent share requests for QQ friends or QQ zone and hands them to the app-wide Tencent
 * instance. Subscription shares turn a Subscribe into a page URL, cover image and title, then go
 * through the link path. Image shares send a path to a file on the device instead. Both paths end
 * in send, which wraps the optional QQShareCallback in an IUiListener and picks shareToQzone or
 * shareToQQ from the qzone flag. When the callback is null, the share still runs and its outcome
 * is simply not reported.
 */
package com.netease.pris.qqshare;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.ProtocolUrls;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 分享到 QQ 好友或 QQ 空间（Tencent 开放接口），结果经 QQShareCallback 返回。
 */
public class QQShare {

    /**
     * Read only by createTencent; send takes its Tencent from PrisApp rather than creating one
     * from this id.
     */
    private static final String APP_ID = "YOUR_QQ_APP_ID";
    private static final String APP_NAME = "pris";

    /**
     * Value of req_type for link shares; REQ_TYPE_IMAGE goes with local image shares.
     */
    private static final int REQ_TYPE_DEFAULT = 1;
    private static final int REQ_TYPE_IMAGE = 5;

    public static Tencent createTencent(Context context) {
        return Tencent.createInstance(APP_ID, context);
    }

    // ---- 书 / 订阅源 ----

    public static void share(Activity activity, Subscribe subscribe, String summary, boolean qzone,
            QQShareCallback callback) {
        shareSubscribeEx(activity, subscribe, summary, qzone, false, callback);
    }

    public static void share(Activity activity, Subscribe subscribe, String summary, boolean qzone,
            Subscribe source, String from) {
        shareSubscribeEx(activity, subscribe, summary, qzone, false, null);
    }

    public static void shareSubscribeToQQ(Activity activity, Subscribe subscribe, String summary, boolean qzone,
            Subscribe source, String from) {
        shareSubscribeEx(activity, subscribe, summary, qzone, false, null);
    }

    public static void shareSubscribeWithCallback(Activity activity, Subscribe subscribe, String summary,
            boolean qzone, QQShareCallback callback) {
        shareSubscribeEx(activity, subscribe, summary, qzone, false, callback);
    }

    /**
     * isTop 时链接为免费读书页，否则为书或订阅源页
     */
    public static void shareSubscribeEx(Activity activity, Subscribe subscribe, String summary, boolean qzone,
            boolean isTop, QQShareCallback callback) {
        // The subscription's cover logo becomes the share image and its title the share title;
        // only the target URL depends on isTop.
        String url = isTop ? ProtocolUrls.buildBookShareUrl(subscribe) : ProtocolUrls.buildSubscribeUrl(subscribe);
        shareLinkWithCallback(activity, url, subscribe.getCoverLogo(), subscribe.getTitle(), summary, qzone, callback);
    }

    // ---- 链接 ----

    public static void shareLinkWithCallback(Activity activity, String url, String imageUrl, String title,
            String summary, boolean qzone, QQShareCallback callback) {
        Bundle params = new Bundle();
        params.putInt("req_type", REQ_TYPE_DEFAULT);
        // Null title and summary become empty strings, so these two keys always hold a string.
        params.putString("title", title == null ? "" : title);
        params.putString("summary", summary == null ? "" : summary);
        params.putString("targetUrl", url);
        params.putString("appName", APP_NAME);
        // QQ zone takes imageUrl as a string list and QQ as a single string. With a null imageUrl,
        // QQ zone still gets the key with an empty list, while a QQ share leaves the key out.
        if (qzone) {
            ArrayList<String> images = new ArrayList<String>();
            if (imageUrl != null) {
                images.add(imageUrl);
            }
            params.putStringArrayList("imageUrl", images);
        } else if (imageUrl != null) {
            params.putString("imageUrl", imageUrl);
        }
        send(activity, params, qzone, callback);
    }

    // ---- 图片 ----

    public static void shareImageToQQ(Activity activity, String title, String imagePath, boolean qzone,
            Subscribe source, String from) {
        shareImageWithCallback(activity, title, imagePath, qzone, null);
    }

    public static void shareImageWithCallback(Activity activity, String title, String imagePath, boolean qzone,
            QQShareCallback callback) {
        // An image share carries no targetUrl or summary; imageLocalUrl is the device path passed
        // in, unchecked.
        Bundle params = new Bundle();
        params.putInt("req_type", REQ_TYPE_IMAGE);
        params.putString("title", title == null ? "" : title);
        params.putString("imageLocalUrl", imagePath);
        params.putString("appName", APP_NAME);
        send(activity, params, qzone, callback);
    }

    /**
     * onComplete maps to onSuccess, onError to onFailure with the error message, and onCancel to
     * onFailure(null). A cancel therefore looks the same to the callback as an error that comes
     * with a null UiError.
     */
    private static void send(Activity activity, Bundle params, boolean qzone, final QQShareCallback callback) {
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(UiError error) {
                if (callback != null) {
                    callback.onFailure(error == null ? null : error.errorMessage);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onFailure(null);
                }
            }
        };
        // Uses the Tencent held by PrisApp, not one built by createTencent.
        Tencent tencent = PrisApp.getInstance().getTencentApi();
        if (qzone) {
            tencent.shareToQzone(activity, params, listener);
        } else {
            tencent.shareToQQ(activity, params, listener);
        }
    }
}
