/*
 * Builds and sends WeChat SDK requests for API creation, login, payment and sharing of text,
 * images, subscriptions and web pages. Each share method fills a WXMediaMessage, picks the chat or
 * timeline scene from isCircleFriends, sends it and returns its transaction id. WXEntryActivity
 * later hands that id to WXSendCallback, so callers can match results to requests. Descriptions
 * are cut to 512 characters, and thumbnails go through compressThumbnail, which scales, encodes
 * and may recycle the bitmap.
 */
package com.netease.pris.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.BitmapUtils;
import com.netease.pris.image.ShareTextBuilder;
import com.netease.pris.protocol.ProtocolUrls;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class WXShareHelper {

    public static IWXAPI createApi(Context context) {
        String appKey = "YOUR_WX_APP_ID";
        // The third argument turns on signature checking; a registerApp failure is swallowed, so
        // the api is returned even if registration threw.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appKey, true);
        try {
            api.registerApp(appKey);
        } catch (Exception e) {
            //Do Nothing
        }
        return api;
    }

    public static boolean supportsTimeline(IWXAPI api) {
        // Compares the API level reported by the installed app with a fixed minimum.
        return api.getWXAppSupportAPI() >= 0x21020001;
    }

    public static boolean sendLogin(IWXAPI api) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "yuedulogin";
        // Returns the SDK's send result; the authorisation reply arrives later through
        // WXEntryActivity.onResp.
        return api.sendReq(req);
    }

    public static boolean sendPay(IWXAPI api, Map<String, String> param) {

        // A null or empty map returns false without sending anything.
        if (param == null || param.size() == 0) {
            return false;
        }

        // Each field comes from the key of the same name, and a missing key leaves that field
        // null.
        PayReq req = new PayReq();
        req.appId = param.get("appId");
        req.partnerId = param.get("partnerId");
        req.prepayId = param.get("prepayId");
        req.packageValue = param.get("packageValue");
        req.nonceStr = param.get("nonceStr");
        req.timeStamp = param.get("timeStamp");
        req.sign = param.get("sign");

        api.sendReq(req);
        // Returns true once sent, whatever sendReq reported.
        return true;
    }

    public static String shareText(IWXAPI api, String title, String text, boolean isCircleFriends) {
        if (title == null) {
            title = "";
        }

        if (text == null) {
            text = "";
        } else if (text.length() > 512) {
            text = text.substring(0, 512);
        }

        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.mediaObject = textObj;
        // The same text also serves as the message description.
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransaction("text");
        req.message = msg;
        req.scene = isCircleFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
        return req.transaction;
    }

    public static String shareImage(IWXAPI api, String title, String url, String linkurl, Bitmap thumbBmp, boolean isCircleFriends) {
        if (title == null) {
            title = "";
        }

        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = url;

        WXWebpageObject webpage = new WXWebpageObject();

        // The webpage object only seeds the constructor; mediaObject is then replaced, so the
        // message carries the image path.
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.mediaObject = imgObj;

        if (thumbBmp != null) {
            // cropY true keeps the aspect ratio, and shareCache false leaves the caller's bitmap
            // unrecycled.
            msg.thumbData = compressThumbnail(thumbBmp, false, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransaction("image");
        req.message = msg;
        req.scene = isCircleFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        return req.transaction;
    }

    /**
     * Its isTop parameter is forwarded as shareURL with isTop false, so when it is true and url is
     * non-null, url replaces the subscribe link.
     */
    public static String shareSubscribe(IWXAPI api, Subscribe subscribe, String description, Bitmap thumbnail, boolean shareCache, boolean isCircleFriends,
            boolean isTop, String url) {
        return shareSubscription(api, subscribe, description, thumbnail, shareCache, isCircleFriends, false, isTop, url);
    }

    /**
     * Same as the seven-argument overload with isTop false.
     */
    public static String shareSubscribe(IWXAPI api, Subscribe subscribe, String description, Bitmap thumbnail, boolean shareCache, boolean isCircleFriends) {
        return shareSubscribe(api, subscribe, description, thumbnail, shareCache, isCircleFriends, false);
    }

    /**
     * Passes isTop through and never uses a custom url.
     */
    public static String shareSubscribe(IWXAPI api, Subscribe subscribe, String description, Bitmap thumbnail, boolean shareCache, boolean isCircleFriends, boolean isTop) {
        return shareSubscription(api, subscribe, description, thumbnail, shareCache, isCircleFriends, isTop, false, null);
    }

    public static String shareSubscription(IWXAPI api, Subscribe subscribe, String description, Bitmap thumbnail, boolean shareCache, boolean isCircleFriends,
            boolean isTop, boolean shareURL, String url) {
        String title = null;
        // Only a top share to a chat uses the resource title; without a context it falls back to
        // the subscribe title.
        if (isTop && !isCircleFriends) {
            Context context = ShareTextHelper.getContext();
            if (null != context) {
                title = context.getString(R.string.str_share_book_free_read_title);
            } else {
                title = subscribe.getTitle();
            }
        } else {
            title = subscribe.getTitle();
            if (title == null) {
                title = "";
            } else if (subscribe.isBookStatus()) {
                title = ShareTextBuilder.buildBookTitle(subscribe, 15);
            }
        }

        if (description == null) {
            description = "";
        } else if (description.length() > 512) {
            description = description.substring(0, 512);
        }

        // Top shares link to the book share URL and others to the subscribe URL. Example: shareURL
        // true with url "x" sends "x", while shareURL true with url null keeps the built link.
        String linkUrl = isTop ? ProtocolUrls.buildBookShareUrl(subscribe) : ProtocolUrls.buildSubscribeUrl(subscribe);
        linkUrl = shareURL && url != null ? url : linkUrl;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = linkUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // A null thumbnail leaves thumbData null; otherwise the thumbnail is scaled with its
        // aspect ratio kept.
        msg.thumbData = compressThumbnail(thumbnail, shareCache, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransaction("source");
        req.message = msg;
        req.scene = isCircleFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
        return req.transaction;
    }

    // On the timeline the description is shown as the title
    public static String shareArticle(IWXAPI api, String link_Url, String title, String description,
            Bitmap thumbnail, boolean shareCache, boolean isCircleFriends) {
        return isCircleFriends
                ? shareWebpage(api, link_Url, description, "", thumbnail, shareCache, isCircleFriends)
                : shareWebpage(api, link_Url, title, description, thumbnail, shareCache, isCircleFriends);
    }
    
    public static String shareWebpage(IWXAPI api, String link_Url, String title, String description,
            Bitmap thumbnail, boolean shareCache, boolean isCircleFriends){
        if (title == null) {
            title = "";
        }
        if (description == null) {
            description = "";
        } else if (description.length() > 512) {
            description = description.substring(0, 512);
        }

        // Falls back to the share icon in resources; shareCache is forced false so
        // compressThumbnail does not recycle the bitmap the drawable still owns.
        if (thumbnail == null) {
            BitmapDrawable dr = (BitmapDrawable) ShareTextHelper.getContext().getResources().getDrawable(R.drawable.ic_share_yuedu);
            thumbnail = dr.getBitmap();
            shareCache = false;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = link_Url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        // Html.fromHtml turns the markup into plain text; the 512 cut above counts the raw HTML,
        // so the plain text can be shorter.
        msg.description = Html.fromHtml(description).toString();
        
        
        // cropY false center-crops any larger image to a 160x160 square.
        msg.thumbData = compressThumbnail(thumbnail, shareCache, false);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransaction("article");
        req.message = msg;
        req.scene = isCircleFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
        return req.transaction;
    }

    private static String makeTransaction(String type) {
        // Prefixes the type to the current milliseconds, e.g. "text" at 1234 ms gives "text1234";
        // two calls of one type in the same millisecond get the same id.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type+System.currentTimeMillis();
    }

    private static byte[] compressThumbnail(Bitmap bmp, boolean shareCache, boolean cropY) {
        if (bmp == null) {
            return null;
        }

        byte[] thumbData = null;

        // Shrink to at most max pixels per side; cropY keeps the aspect ratio
        int max = 160;
        // Worked example with cropY: 320x200 becomes 160x100 (160*200/320), and 200x400 becomes
        // 80x160; integer division rounds down. An image no larger than 160 on either side is left
        // as it is.
        if (bmp.getWidth() > max || bmp.getHeight() > max) {
            if (cropY) {
                if (bmp.getWidth() > bmp.getHeight()) {
                    bmp = BitmapUtils.centerCropBitmap(bmp, max, max * bmp.getHeight() / bmp.getWidth());
                } else {
                    bmp = BitmapUtils.centerCropBitmap(bmp, max * bmp.getWidth() / bmp.getHeight(), max);
                }
            } else {
                bmp = BitmapUtils.centerCropBitmap(bmp, max, max);
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG keeps transparency and ignores the quality value; opaque images use JPEG at quality
        // 75.
        if (bmp.hasAlpha()) {
            bmp.compress(Bitmap.CompressFormat.PNG, 75, out);
        } else {
            bmp.compress(Bitmap.CompressFormat.JPEG, 75, out);
        }

        // Recycles whatever bmp holds now: the centerCropBitmap result when scaling ran, or the
        // bitmap passed in otherwise.
        if (shareCache) {
            bmp.recycle();
        }

        thumbData = out.toByteArray();
        // Closing a ByteArrayOutputStream has no effect on the bytes, which were already copied
        // out by toByteArray.
        try {
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbData;
    }
}
