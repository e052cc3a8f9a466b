/*
 * Builds Yixin share requests and sends them through an IYXAPI, such as one made by createApi. The
 * share methods default null titles to empty strings, cut text to its first 512 characters and
 * wrap the payload in a YXMessage. Every share method tags its request with a transaction id from
 * newMessageId and returns that id after sendRequest. Bitmaps become thumbnail bytes through
 * compressThumb, which center-crops to a 200-pixel edge and encodes as PNG or JPEG. The shorter
 * shareBook overloads all funnel into the nine-argument form, filling the missing flags with false
 * and the share URL with null.
 */
package com.netease.pris.yxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.BitmapUtils;
import com.netease.pris.protocol.ProtocolUrls;

import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 易信分享消息辅助类
 *
 */
public class YXMessageHelper {
    
    /**
     * 创建易信分享使用的e对象
     */
    public static IYXAPI createApi(Context ctx) {
        // The object is returned already registered, and it uses the same app id string that
        // AppRegister returns.
        IYXAPI api = YXAPIFactory.createYXAPI(ctx, "YOUR_YIXIN_APP_ID");
        api.registerApp();
        return api;
    }

    //文本分享
    public static String shareText(IYXAPI api, String title, String text,
            boolean shareToTimeline) {
        // Null title and text become empty strings, and text longer than 512 characters keeps only
        // its first 512; for example, a 600-character text is cut to characters 0 to 511.
        title = (title == null ? "" : title);
        text = (text == null ? "" : (text.length() > 512 ? text.substring(0,
                512) : text));
        YXTextMessageData textObj = new YXTextMessageData();
        textObj.text = text;

        YXMessage msg = new YXMessage();
        msg.title = title;
        msg.messageData = textObj;
        // The trimmed text serves as both the payload and the message description.
        msg.description = text;
        SendMessageToYX.Req req = new SendMessageToYX.Req();
        req.transaction = YXMessageHelper.newMessageId("text");
        req.message = msg;
        // true gives scene 1 and false gives scene 0, so this method can send no other scene.
        req.scene = shareToTimeline ? 1 : 0;
        api.sendRequest(req);
        // The returned id is the one generated for this request: the word text followed by the
        // current milliseconds.
        return req.transaction;
    }
    
    /**
     * 按场景分享文本
     */
    public static String shareTextWithScene(IYXAPI api, String title, String text, int scene) {
        // The null and 512-character rules are the same as in shareText; only the scene handling
        // differs.
        title = title == null ? "" : title;
        text = text == null ? "" : (text.length() > 512 ? text.substring(0, 512) : text);
        YXTextMessageData textObj = new YXTextMessageData();
        textObj.text = text;

        YXMessage msg = new YXMessage();
        msg.title = title;
        msg.messageData = textObj;
        msg.description = text;
        SendMessageToYX.Req req = new SendMessageToYX.Req();
        req.transaction = YXMessageHelper.newMessageId("text");
        req.message = msg;
        // Only scenes 0, 1 and 2 set req.scene. Any other value leaves req.scene unassigned here.
        switch (scene) {
            case 0:
                req.scene = 0;
                break;
            case 1:
                req.scene = 1;
                break;
            case 2:
                req.scene = 2;
                break;
        }
        api.sendRequest(req);
        return req.transaction;
    }
    
    /**
     * 图片分享
     */
    public static String shareImage(IYXAPI api,
                                  String title,
                                  String imagePath,
                                  String imageUrl,
                                  Bitmap thumb,
                                  int scene) {
        // Only the title is defaulted, and imagePath and imageUrl are copied even when null.
        title = title == null ? "" : title;
        YXImageMessageData imageObj = new YXImageMessageData();
        imageObj.imagePath = imagePath;
        imageObj.imageUrl = imageUrl;
        YXWebPageMessageData yxWebPageMessageData = new YXWebPageMessageData();
        YXMessage msg = new YXMessage(yxWebPageMessageData);
        msg.title = title;
        // This replaces whatever the constructor put in messageData with the image payload built
        // above.
        msg.messageData = imageObj;
        if (thumb != null) {
            // A null thumb leaves thumbData unset; otherwise the thumb is cropped with its ratio
            // kept, and needRecycle is passed as false.
            msg.thumbData = compressThumb(thumb, false, true);
        }
        SendMessageToYX.Req req = new SendMessageToYX.Req();
        req.transaction = YXMessageHelper.newMessageId("image");
        req.message = msg;
        switch (scene) {
        case 0:
            req.scene = 0;
            break;
        case 1:
            req.scene = 1;
            break;
        case 2:
            req.scene = 2;
            break;
        }
        api.sendRequest(req);
        return req.transaction;
    }
    
    /**
     * 书籍分享
     */
    public static String shareBook(IYXAPI api, Subscribe subscribe, String message, Bitmap bmp, boolean needRecycle, int scene) {
        // This is a plain book share, with no free-read form and no custom URL.
        return shareBook(api, subscribe, message, bmp, needRecycle, scene, false);
    }
    
    public static String shareBook(IYXAPI api, Subscribe subscribe, String message, Bitmap bmp, boolean needRecycle, int scene, boolean shareFreeReadBook) {
        // useShareUrl is filled with false and shareUrl with null, so the URL is always built from
        // the subscribe.
        return shareBook(api, subscribe, message, bmp, needRecycle, scene, shareFreeReadBook, false, null);
    }
    public static String shareBook(IYXAPI api, Subscribe subscribe, String message, Bitmap bmp, boolean needRecycle, int scene, boolean useShareUrl, String shareUrl) {
        // A caller can supply its own URL here, while the normal title and URL rules stay in
        // place.
        return shareBook(api, subscribe, message, bmp, needRecycle, scene, false, useShareUrl, shareUrl);
    }
    public static String shareBook(IYXAPI api, Subscribe subscribe, String message, Bitmap bmp, boolean needRecycle, int scene, boolean shareFreeReadBook, boolean useShareUrl, String shareUrl) {
        String title = null;
        // Free-read shares take a fixed title from the string resource. Without a context, they
        // fall back to the subscribe's own title, which this branch does not default, so it can
        // stay null.
        if(shareFreeReadBook) {
            Context context = ShareTextHelper.getContext(); 
            if(context!=null) {
                title = context.getString(R.string.str_share_book_free_read_title);
            }
            if(title == null) {
                title = subscribe.getTitle();
            }
        }
        else {
            title = subscribe.getTitle();
            if (title == null) {
                title = "";
            }
            else {
                // Titles of subscribes whose isBookStatus is true are wrapped in book-title
                // brackets; for example, Foo becomes 《Foo》.
                if (subscribe.isBookStatus()) {
                    title = "《" + title + "》";
                }
            }
        }
        // The description gets the same 512-character cut as the text in shareText.
        message = (message == null ? "" : (message.length() > 512 ? message.substring(0,
                512) : message));
        
        // The free-read flag picks which ProtocolUrls builder makes the link. A non-null shareUrl
        // replaces that link only when useShareUrl is true, so passing true with null keeps the
        // built URL.
        String url = shareFreeReadBook ? ProtocolUrls.buildBookShareUrl(subscribe) : ProtocolUrls.buildSubscribeUrl(subscribe);
        if(useShareUrl && shareUrl!=null) {
            url = shareUrl;
        }
        YXWebPageMessageData yxWebPageMessageData = new YXWebPageMessageData();
        yxWebPageMessageData.webPageUrl = url;
        YXMessage msg = new YXMessage(yxWebPageMessageData);
        msg.title = title;
        msg.description = message;
        // thumbData is null when bmp is null; otherwise the thumb keeps its ratio, and needRecycle
        // is passed on to compressThumb.
        msg.thumbData = compressThumb(bmp, needRecycle, true);
        SendMessageToYX.Req req = new SendMessageToYX.Req();
        req.transaction = YXMessageHelper.newMessageId("source");
        req.message = msg;
        switch(scene) {
        case 0:
            req.scene = 0;
            break;
        case 1:
            req.scene = 1;
            break;
        case 2:
            req.scene = 2;
            break;
        }
        api.sendRequest(req);
        return req.transaction;
    }
    
    public static String shareArticle(IYXAPI api, String url, String title, String message, Bitmap bmp, boolean needRecycle, int scene) {
        title = (title == null ? "" : title);
        message = (message == null ? "" : (message.length() > 512 ? message.substring(0, 512) : message));
        if (bmp == null) { //如果没传则取默认分享图标
            bmp = ((BitmapDrawable)ShareTextHelper.getContext().getResources().getDrawable(R.drawable.ic_share_yuedu)).getBitmap();
            // needRecycle is forced to false for the fallback icon, whatever the caller passed.
            needRecycle = false;
        }
        YXWebPageMessageData yxWebPageMessageData = new YXWebPageMessageData();
        yxWebPageMessageData.webPageUrl = url;
        YXMessage msg = new YXMessage(yxWebPageMessageData);
        msg.title = title;
        // HTML markup is stripped after the 512-character cut, so the description can end up
        // shorter than 512 characters when the cut text held tags.
        msg.description = Html.fromHtml(message).toString();
        // With ratioFixed false, article thumbnails are always cropped to a 200x200 square.
        msg.thumbData = compressThumb(bmp, needRecycle, false);
        SendMessageToYX.Req req = new SendMessageToYX.Req();
        req.transaction = YXMessageHelper.newMessageId("article");
        req.message = msg;
        switch(scene) {
        case 0:
            req.scene = 0;
            break;
        case 1:
            req.scene = 1;
            break;
        case 2:
            req.scene = 2;
            break;
        }
        api.sendRequest(req);
        return req.transaction;
    }
    
    /**
     * 给请求包生成一个新的请求id
     */
    private static String newMessageId(String header) {
        // The id is the header followed by the current time in milliseconds; for example, header
        // image at 1234 ms gives image1234. A null header gives only the digits, and two calls
        // with the same header in the same millisecond give equal ids.
        return header == null ? String.valueOf(System.currentTimeMillis()) : header + System.currentTimeMillis();
    }
    
    /**
     * 将图片裁剪缩放为200像素边长的缩略图并压缩
     */
    private static byte[] compressThumb(Bitmap thumb, boolean needRecycle, boolean ratioFixed) {
        // Returns null for a null bitmap; otherwise it returns the encoded bytes of the cropped
        // bitmap.
        byte[] thumbData = null;
        if (thumb != null) {
            Bitmap tmpB = null;
            // With ratioFixed, the short side becomes 200 and the long side is scaled in
            // proportion, capped at 320, using integer division. For example, 800x400 gives
            // min(800*200/400, 320) = 320, so 320x200, and 300x600 gives 200x320. A 500x500 square
            // takes the else branch and gives 200x200.
            if (ratioFixed) {
            if (thumb.getWidth() > thumb.getHeight()) {
                tmpB = BitmapUtils.centerCropBitmap(thumb, 
                        Math.min(thumb.getWidth() * 200 / thumb.getHeight(), 320), 200); //保持比例
            } else {
                tmpB = BitmapUtils.centerCropBitmap(thumb, 200, 
                        Math.min(thumb.getHeight() * 200 / thumb.getWidth(), 320)); //保持比例
            }
            } else {
                tmpB = BitmapUtils.centerCropBitmap(thumb, 200, 200); //强制为200x200的正方形
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            
            // Bitmaps with an alpha channel are encoded as PNG so transparency is kept; all others
            // become JPEG at quality 75.
            if (tmpB.hasAlpha()) {
                tmpB.compress(Bitmap.CompressFormat.PNG, 75, output);
            } else {
                tmpB.compress(Bitmap.CompressFormat.JPEG, 75, output); 
            }
            
            // needRecycle applies to the cropped bitmap tmpB, after its bytes have been written.
            if (needRecycle) {
                tmpB.recycle();
            }
            // The bytes are taken before close, and a failure in close is only printed, so the
            // thumbnail is still returned.
            thumbData = output.toByteArray();
            try {
                output.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return thumbData;
    }
}
