/*
 * Builds Alipay share messages for images and web pages, fills in the title, description and
 * thumbnail, and sends them to a chat session or the timeline. Each public share path ends in
 * send, which tags the request with a transaction string and returns it so the caller can match
 * the later result. Book and subscription shares only choose a link and then go through
 * shareWebPage.
 */
package com.netease.pris.apshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.APImageObject;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.BitmapUtils;
import com.netease.pris.protocol.ProtocolUrls;

import java.io.ByteArrayOutputStream;

/**
 * 分享到支付宝（好友或生活圈），返回请求的 transaction，结果经 ShareEntryActivity 回到 ShareResultListener。
 */
public class AlipayShareHelper {

    public static IAPApi createApi(Context context) {
        return APAPIFactory.createZFBApi(context, "YOUR_ALIPAY_APP_ID", false);
    }

    public static String shareImage(IAPApi api, String title, String imagePath, String imageUrl, Bitmap thumb,
            boolean timeline) {
        APImageObject imageObj = new APImageObject();
        imageObj.imagePath = imagePath;
        imageObj.imageUrl = imageUrl;

        APMediaMessage msg = new APMediaMessage(imageObj);
        msg.title = title == null ? "" : title;
        if (thumb != null) {
            // shareCache is passed as false here, so an image share never recycles the caller's
            // thumbnail.
            msg.thumbData = compressThumbnail(thumb, false);
        }
        return send(api, msg, "image", timeline);
    }

    public static String share(IAPApi api, Subscribe subscribe, String description, Bitmap thumb, boolean shareCache,
            boolean timeline) {
        return shareBookDetail(api, subscribe, description, thumb, shareCache, timeline, false);
    }

    public static String shareBook(IAPApi api, Subscribe subscribe, String description, Bitmap thumb,
            boolean shareCache, boolean timeline) {
        return shareBookDetail(api, subscribe, description, thumb, shareCache, timeline, false);
    }

    /**
     * 书或订阅源；isTop 时链接为免费读书页
     */
    public static String shareBookDetail(IAPApi api, Subscribe subscribe, String description, Bitmap thumb,
            boolean shareCache, boolean timeline, boolean isTop) {
        // isTop selects the book share link; otherwise the subscription link is used. share and
        // shareBook both pass false.
        String link = isTop ? ProtocolUrls.buildBookShareUrl(subscribe) : ProtocolUrls.buildSubscribeUrl(subscribe);
        return shareWebPage(api, link, subscribe.getTitle(), description, thumb, shareCache, timeline);
    }

    public static String shareArticle(IAPApi api, String url, String title, String description, Bitmap thumb,
            boolean shareCache, boolean timeline) {
        return shareWebPage(api, url, title, description, thumb, shareCache, timeline);
    }

    public static String sendWebPage(IAPApi api, String url, String title, String description, Bitmap thumb,
            boolean shareCache, boolean timeline) {
        return shareWebPage(api, url, title, description, thumb, shareCache, timeline);
    }

    public static String shareWebPage(IAPApi api, String url, String title, String description, Bitmap thumb,
            boolean shareCache, boolean timeline) {
        if (title == null) {
            title = "";
        }
        if (description == null) {
            description = "";
        } else if (description.length() > 512) {
            description = description.substring(0, 512);
        }
        // Falls back to the app's share icon. shareCache is cleared so that this resource bitmap
        // is not recycled after compressing.
        if (thumb == null) {
            BitmapDrawable dr = (BitmapDrawable) ShareTextHelper.getContext().getResources()
                    .getDrawable(R.drawable.ic_share_yuedu);
            thumb = dr.getBitmap();
            shareCache = false;
        }

        APWebPageObject webpage = new APWebPageObject();
        webpage.webpageUrl = url;

        APMediaMessage msg = new APMediaMessage(webpage);
        msg.title = title;
        msg.description = Html.fromHtml(description).toString();
        msg.thumbData = compressThumbnail(thumb, shareCache);
        return send(api, msg, "webpage", timeline);
    }

    private static String send(IAPApi api, APMediaMessage msg, String type, boolean timeline) {
        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
        // The transaction is the message type followed by the millisecond clock, for example
        // webpage plus the current time. Listeners compare their results against this value.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        // When timeline is true the message goes to the timeline scene; otherwise it goes to a
        // chat session.
        req.scene = timeline ? SendMessageToZFB.Req.ZFBSceneTimeLine : SendMessageToZFB.Req.ZFBSceneSession;
        api.sendReq(req);
        return req.transaction;
    }

    /**
     * 缩到 160 像素以内并压缩；shareCache 时回收压缩过的图
     */
    private static byte[] compressThumbnail(Bitmap bmp, boolean shareCache) {
        if (bmp == null) {
            return null;
        }
        int max = 160;
        // Scaling happens only when a side is over 160 px, and it keeps the aspect ratio using
        // integer division. For example, 400×200 becomes 160×(160·200/400) = 160×80, and 300×500
        // becomes (160·300/500)×160 = 96×160.
        if (bmp.getWidth() > max || bmp.getHeight() > max) {
            if (bmp.getWidth() > bmp.getHeight()) {
                bmp = BitmapUtils.centerCropBitmap(bmp, max, max * bmp.getHeight() / bmp.getWidth());
            } else {
                bmp = BitmapUtils.centerCropBitmap(bmp, max * bmp.getWidth() / bmp.getHeight(), max);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bitmaps with alpha are sent as PNG, which ignores the quality value; all others are sent
        // as JPEG at quality 75.
        bmp.compress(bmp.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 75, out);
        // With shareCache set, the bitmap just compressed is recycled. When no scaling was needed
        // this is the caller's own bitmap, so the caller must not use it afterwards.
        if (shareCache) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
