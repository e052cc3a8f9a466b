/*
 * Static share entry points for a book. The class decodes small thumbnails from local files or the
 * image cache, wires a SharePanel's menu actions to app-specific share helpers, the forward screen
 * or system intents, and logs most shares through ActionTracker. showShareDialog is the main path,
 * and each of its callbacks calls doShare, forwardShare or one of the intent builders. The static
 * lastShareUrl and lastShareCode hold the most recent share for later reading through the getters.
 * setShareCallback must be called before a QQShare share, because doShare passes that callback on.
 */
package com.netease.pris.ydnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.netease.cache.CacheEntry;
import com.netease.net.cache.CacheManager;
import com.netease.image.BitmapUtils;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.Log.Logger;
import com.netease.pris.activity.PRISActivityWBSetting;
import com.netease.pris.activity.PRISForwardActivity;
import com.netease.pris.activity.view.ShareMenuListener;
import com.netease.pris.activity.view.SharePanel;
import com.netease.pris.apshare.AlipayShareHelper;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.qqshare.QQShare;
import com.netease.pris.qqshare.QQShareCallback;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.wxapi.WXShareHelper;
import com.netease.pris.yxapi.YXMessageHelper;
import com.netease.service.task.ServiceFacade;

import java.io.File;
import java.net.URI;
import java.util.List;

public class ShareHelper {

    /**
     * Result message from doShare, stored only by the callbacks that assign it; the other
     * callbacks leave the previous value in place.
     */
    static String lastShareUrl = null;

    /**
     * Code of the last share target; each callback that sets it uses the same number it passes to
     * WeiboAccount.getSourceName for logging.
     */
    static int lastShareCode;

    public static String getLastShareUrl() {
        return lastShareUrl;
    }

    public static int getLastShareCode() {
        return lastShareCode;
    }

    /**
     * Passed to every QQShare call from doShare; it stays null until setShareCallback is called.
     */
    private static QQShareCallback shareCallback;

    public static void setShareCallback(QQShareCallback cb) {
        shareCallback = cb;
    }

    /**
     * Returns a thumbnail decoded to about 128 by 128, or null when the URL is empty, decoding
     * fails or no valid cache entry exists.
     */
    public static Bitmap loadShareBitmap(String url) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            if (!URLUtil.isNetworkUrl(url)) {
                try {
                    File fromFile = new File(URI.create("file://" + url));
                    String filePath = fromFile.getPath();
                    bitmap = BitmapUtils.decodeSampledFile(filePath, 128, 128);
                } catch (Exception e) {
                    bitmap = null;
                }
            } else {
                // Network images are looked up in the cache by encoded key, first the low-quality
                // local variant and then the full URL, so a thumbnail is decoded only if one of
                // them was downloaded earlier.
                CacheEntry entry = CacheManager.getEntry(
                        AuthEncoder.encode(ImageLoader.toLocalLowQuality(url)), false);
                if (entry != null && entry.isValid()) {
                    bitmap = BitmapUtils.decodeSampledFile(entry.getFilePath(), 128, 128);
                } else {
                    entry = CacheManager.getEntry(AuthEncoder.encode(url), false);
                    if (entry != null && entry.isValid()) {
                        bitmap = BitmapUtils.decodeSampledFile(entry.getFilePath(), 128, 128);
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Fills the panel with the given target ids and installs a listener whose callbacks each start
     * one kind of share for the book; book must be non-null, because the logging callbacks read
     * its id.
     */
    public static void showShareDialog(final Activity activity, final SharePanel sharePanel,
            final List<Integer> source, final Subscribe book, final String desc,
            final String localUrl, final String pageType) {

        // Fills the panel with its pages before the listener is attached.
        sharePanel.fillPages(source);
        sharePanel.setActionListener(new ShareMenuListener() {
            // The friend-feed, SMS, email, copy-link and friend-message actions do nothing in this
            // listener.
            @Override
            public void shareToFriendFeed() {
            }

            @Override
            public void shareToWeb() {
                // Sends the page through shareToYoudaoNote and logs it under source -1.
                shareToYoudaoNote(activity, book, desc, localUrl, pageType);
                // 分享统计
                ActionTracker.logShare(book.getId(), WeiboAccount
                        .getSourceName(-1), 1, 1, pageType);
            }

            @Override
            public void shareToAlipay() {
                // 分享支付宝
                lastShareUrl = doShare(activity, book, false, desc, 4, 0);
                // Only the Alipay, Weixin and Yixin callbacks store doShare's result message in
                // lastShareUrl; each then records its own code.
                lastShareCode = 32;
                // 分享统计
                ActionTracker.logShare(book.getId(), WeiboAccount
                        .getSourceName(32), 1, 1, pageType);
            }

            @Override
            public void shareToWeixin() {
                // 分享微信
                lastShareUrl = doShare(activity, book, false, desc, 0, 0);
                lastShareCode = 15;
                // 分享统计
                ActionTracker.logShare(book.getId(), WeiboAccount
                        .getSourceName(15), 1, 1, pageType);
            }

            @Override
            public void shareToMicroBlogType2() {
                // Microblog targets open the forward screen with their type as the app id; of
                // these, only types 2 and 3 are logged.
                forwardShare(activity, book, 2, desc, localUrl, pageType);
                // 分享统计
                ActionTracker.logShare(book.getId(), WeiboAccount
                        .getSourceName(2), 1, 1, pageType);
            }

            @Override
            public void shareToMicroBlogType4() {
                forwardShare(activity, book, 4, desc, localUrl, pageType);
            }

            @Override
            public void shareBySms() {
            }

            @Override
            public void shareToMicroBlogType3() {
                forwardShare(activity, book, 3, desc, localUrl, pageType);
                // 分享统计
                ActionTracker.logShare(book.getId(), WeiboAccount
                        .getSourceName(3), 1, 1, pageType);
            }

            @Override
            public void shareToMicroBlogType5() {
                forwardShare(activity, book, 5, desc, localUrl, pageType);
            }

            @Override
            public void shareToQzone() {
                // The QQ-based callbacks set the code before sharing and ignore doShare's result,
                // which is always null for type 2.
                lastShareCode = 8;
                doShare(activity, book, true, desc, 2, 0);
                // 分享统计
                ActionTracker.logShare(book.getId(), WeiboAccount
                        .getSourceName(8), 1, 1, pageType);
            }

            @Override
            public void shareToMicroBlogType1() {
                forwardShare(activity, book, 1, desc, localUrl, pageType);
            }

            @Override
            public void showMoreShareTargets() {
                // Opens the system chooser with the local image and logs the share under code 24.
                shareImageWithChooser(activity, desc, localUrl);
                // 分享统计
                ActionTracker.logShare(book.getId(), WeiboAccount
                        .getSourceName(24), 1, 1, pageType);

            }

            @Override
            public void shareByEmail() {
            }

            @Override
            public void copyShareLink() {
            }

            @Override
            public void shareToMicroBlogType7() {
                forwardShare(activity, book, 7, desc, localUrl, pageType);
            }

            @Override
            public void shareToWeixinTimeline() {
                // 分享微信朋友圈
                lastShareUrl = doShare(activity, book, true, desc, 0, 0);
                lastShareCode = 16;
                // 分享统计
                ActionTracker.logShare(book.getId(), WeiboAccount
                        .getSourceName(16), 1, 1, pageType);
            }

            @Override
            public void shareToMicroBlogType6() {
                forwardShare(activity, book, 6, desc, localUrl, pageType);
            }

            @Override
            public void shareToFriendMessage() {
            }

            @Override
            public void shareToYixin() {
                // 分享易信好友
                lastShareUrl = doShare(activity, book, false, desc, 1, 0);
                lastShareCode = 27;
                // 分享统计
                ActionTracker.logShare(book.getId(), WeiboAccount
                        .getSourceName(27), 1, 1, pageType);
            }

            @Override
            public void shareToYixinTimeline() {
                // 分享易信朋友圈
                lastShareUrl = doShare(activity, book, true, desc, 1, 1);
                // Scene 1 is passed through to YXMessageHelper, while the Yixin friend share
                // passes scene 0 and the favorite share passes scene 2.
                lastShareCode = 28;
                // 分享统计
                ActionTracker.logShare(book.getId(), WeiboAccount
                        .getSourceName(28), 1, 1, pageType);
            }

            @Override
            public void shareToEvernote() {
                shareImageToEvernote(activity, desc, localUrl);
                // 分享统计
                ActionTracker.logShare(book.getId(), WeiboAccount
                        .getSourceName(20), 1, 1, pageType);
            }

            @Override
            public void shareToYixinFavorite() {
                // The favorite share neither stores a result nor updates lastShareCode, so both
                // keep the previous share's values.
                doShare(activity, book, false, desc, 1, 2);
                // 分享统计
                ActionTracker.logShare(book.getId(), WeiboAccount
                        .getSourceName(29), 1, 1, pageType);
            }

            @Override
            public void shareToQq() {
                // 分享QQ
                lastShareCode = 14;
                doShare(activity, book, false, desc, 2, 0);
                // 分享统计
                ActionTracker.logShare(book.getId(), WeiboAccount
                        .getSourceName(14), 1, 1, pageType);
            }

        });
    }

    /**
     * Shares the book through the helper chosen by type: 0 uses WXShareHelper, 1 uses
     * YXMessageHelper with scene, 2 uses QQShare with shareCallback, and 4 uses AlipayShareHelper.
     * Any other type, or a null book, shares nothing. Returns the helper's message, which is null
     * for type 2, for an unknown type, or when the helper throws, since exceptions are only
     * logged.
     */
    private static String doShare(Activity activity, Subscribe mCurrentBook, boolean timeLine, String articleUrl,
            int type, int scene) {
        // A protocol-relative link such as //host/page loses its two leading slashes before it is
        // sent.
        if (articleUrl.indexOf("//") == 0) {
            articleUrl = articleUrl.substring(2);
        }
        Bitmap bitmap = null;
        String resultMsg = null;
        boolean hasThumb = false;
        if (mCurrentBook != null) {
            if (!TextUtils.isEmpty(mCurrentBook.getSourceCoverImage())) {
                // The thumbnail is the cached cover image decoded to about 128 by 128; without a
                // valid cache entry the launcher icon is used instead and hasThumb stays false.
                CacheEntry entry = CacheManager.getEntry(AuthEncoder.encode(mCurrentBook
                        .getSourceCoverImage()), false);
                if (entry != null && entry.isValid()) {
                    bitmap = BitmapUtils.decodeSampledFile(entry.getFilePath(), 128, 128);
                }
            }

            if (bitmap == null) {
                bitmap = ((BitmapDrawable) activity
                        .getResources().getDrawable(R.drawable.ic_launcher_yuedu))
                        .getBitmap();
            } else {
                hasThumb = true;
            }

            switch (type) {
            case 0: {
                // share to wxserver
                try {
                    resultMsg = WXShareHelper.shareSubscribe(PrisApp.getInstance().getWxApi(),
                            mCurrentBook, articleUrl, bitmap, hasThumb, timeLine);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
                break;

            case 1: {

                // share to yixinserver
                try {
                    resultMsg = YXMessageHelper.shareBook(PrisApp.getInstance().getYixinApi(),
                            mCurrentBook, articleUrl, bitmap, hasThumb, scene);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
                break;

            case 2: {
                // share to QQ
                try {
                    QQShare.shareSubscribeWithCallback(activity, mCurrentBook, articleUrl, timeLine,
                            shareCallback);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
                break;

            case 4: {
                // share to Alipay
                try {
                    resultMsg = AlipayShareHelper.shareBook(PrisApp.getInstance().getAlipayApi(),
                            mCurrentBook, articleUrl, bitmap, hasThumb, timeLine);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
            default:
                break;
            }
        }
        return resultMsg;
    }

    private static void forwardShare(Activity activity, Subscribe book, int appid, String desc,
            String url, String source) {

        if (url == null) {
            PRISForwardActivity.startShareSourceSimple(activity, desc, null, appid, book, source);
        } else {
            PRISForwardActivity.startShareSourceSimple(activity, desc, "file://" + url, appid,
                    book, source);
        }
    }

    /**
     * Sends desc as both subject and text through the system chooser. The stream points at url
     * with .jpg appended, while the image extra keeps the bare path, so receivers that read the
     * stream need the file under the suffixed name.
     */
    static void shareImageWithChooser(Activity activity, String desc, String url) {

        // desc must be non-null; a leading // is removed, as in doShare.
        if (desc.indexOf("//") == 0) {
            desc = desc.substring(2);
        }
        String title = activity.getString(R.string.subs_item_share);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, desc);
        intent.putExtra(Intent.EXTRA_TEXT, desc);
        Uri uri = Uri.fromFile(new File(url + ".jpg"));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra("image", url);

        activity.startActivity(Intent.createChooser(intent, title));

    }

    /**
     * Plain-text share through the chooser: title fills both the title and subject extras, desc is
     * the text, and sms_body carries the share label rather than desc.
     */
    public static void shareText(final Context context, final String title, final String desc) {
        String share = context.getString(R.string.subs_item_share);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        intent.putExtra("sms_body", share);
        intent.putExtra(Intent.EXTRA_TEXT, desc);
        context.startActivity(Intent.createChooser(intent,
                context.getString(R.string.subs_item_share)));
    }

    /**
     * Sends desc and the image at url directly to the Evernote app, using the com.evernote package
     * when it is installed and com.evernote.world otherwise.
     */
    static void shareImageToEvernote(Activity activity, String desc, String url) {

        if (desc.indexOf("//") == 0) {
            desc = desc.substring(2);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        if (PrisApp.getInstance().isPackageInstalled("com.evernote")){
            intent.setPackage("com.evernote");
        }else {
            intent.setPackage("com.evernote.world");
        }
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setAction("com.google.android.gm.action.AUTO_SEND");
        intent.putExtra(Intent.EXTRA_SUBJECT, desc);
        intent.putExtra(Intent.EXTRA_TEXT, desc);
        Uri uri = Uri.fromFile(new File(url));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra("image", url);
        activity.startActivity(intent);
    }

    /**
     * Calls PRISActivityWBSetting.bindAccount and sends the subscribe-info request only when that
     * call returns false. desc is passed twice, after a leading // is removed, and a
     * FavoriteYdNoteListener receives the result.
     */
    static void shareToYoudaoNote(Activity activity, Subscribe book, String desc, String localUrl,
            String pageType) {

        boolean isAuth = PRISActivityWBSetting.bindAccount(activity, BlogSource.YoudaoNote);
        if (!isAuth) {
            if (desc.indexOf("//") == 0) {
                desc = desc.substring(2);
            }
            ServiceFacade.getInstance().sendSubscribeInfoRequest(book, desc, desc, localUrl,
              pageType, new FavoriteYdNoteListener());
        }
    }
}
