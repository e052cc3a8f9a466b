/*
 * Builds the request and web URLs the client needs from books, subscriptions, search terms and
 * configuration, and answers whether a MIME type is one the app can open. Search URLs come from a
 * configured template whose {searchTerms} placeholder is replaced by the encoded key, optionally
 * tagged with an engine name. MIME checks come in three forms: against the registry's handler
 * rules, against a JSON capability list kept in preferences, and by substring against a type list
 * chosen by SDK level.
 */
package com.netease.pris.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.netease.framework.http.BaseRequest;
import com.netease.mime.BookMimeRegistry;
import com.netease.pris.atom.PRISBaoYue;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.MimeHandlerEntry;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.DeviceUtils;
import com.netease.settings.AppPrefs;
import com.netease.util.UrlEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolUrls {

    public static String buildBookSearchUrl(Subscribe subscribe, String key,
            String value) {
        StringBuilder builder = new StringBuilder();
        // The result is a relative path with a fixed category; value becomes the query and key
        // names the field, each encoded, and the subscription id is sent as fromId.
        builder.append("/searchbook.atom").append("?");
        builder.append("category=book%2Bmag");
        builder.append("&");
        builder.append("query=").append(UrlEncoder.encode(value));
        builder.append("&");
        builder.append("field=").append(UrlEncoder.encode(key));
        builder.append("&");
        builder.append("fromId=").append(
                UrlEncoder.encode(subscribe.getId()));

        return builder.toString();
    }

    /**
     * 包月详情
     */
    public static String buildBaoYueUrl(PRISBaoYue yue) {
        return "http://m.books.example/baoyue/package.do?id="
                + yue.getId();
    }

    public static String buildSubscribeUrl(Subscribe subscribe) {
        // Local books have no page of their own, so they get the site root.
        if (!subscribe.isLocalBook()) {
            return "http://books.example/source/"
                    + subscribe.getId();
        } else {
            return "http://books.example";
        }
    }

    /**
     * 序列化具体某本书的分享链接
     */
    public static String buildBookShareUrl(Subscribe subscribe) {
        // Only non-local books whose isBookStatus is true get a share link; the id fills the %1$s
        // slot of SHARE_URL_FORMAT.
        if (!subscribe.isLocalBook() && subscribe.isBookStatus()) {
            return String.format(UrlConstants.SHARE_URL_FORMAT,
                    subscribe.getId());
        } else {
            return "http://books.example";
        }
    }

    private static String getSearchEngineName(int engine) {
        String from = null;
        // Engine codes 1 to 4 map to the name sent as the from parameter; any other code leaves
        // the result null.
        switch (engine) {
            case 1:
                from = "baidu";
                break;
            case 2:
                from = "wikipedia";
                break;
            case 3:
                from = "youdao";
                break;
            case 4:
                from = "baidubaike";
                break;
            default:
                break;
        }
        return from;
    }

    /**
     * 构造搜索URL
     * 
     * @param key 搜索关键字
     * @return 搜索URL
     */
    public static String buildSearchUrl(String key) {
        return ProtocolUrls.buildSearchUrlWithEngine(key, 0);
    }

    /**
     * 根据指定搜索引擎/，构造搜索URL
     * 
     * @param key 搜索关键字
     * @param engine 搜索引擎代码
     * @return 搜索URL
     */
    public static String buildSearchUrlWithEngine(String key, int engine) {
        String searchEngineUrl = PrisConfig.getSearchEngineUrl();
        // If either the template or the key is null, the template is returned as it is, which is
        // null when none is configured.
        if (searchEngineUrl == null || key == null) {
            return searchEngineUrl;
        }
        String url;
        if (searchEngineUrl.startsWith("/")) {
            url = UrlConstants.EASYREAD_URL + searchEngineUrl;
        } else if (!searchEngineUrl.startsWith("http://")) {
            url = "http://" + searchEngineUrl;
        } else {
            url = searchEngineUrl;
        }
        url = url.replace("{searchTerms}", UrlEncoder.encodeWithCharset(key, "utf-8"));
        // Engine 0, as buildSearchUrl passes, or any negative code adds nothing. Otherwise from is
        // joined with ? or & depending on whether a query already exists: a template
        // /s?q={searchTerms} with engine 3 becomes EASYREAD_URL + /s?q=<encoded key>&from=youdao.
        if (engine > 0) {
            String from = getSearchEngineName(engine);
            int c = url.indexOf('?');
            if (c >= 0) {
                url += "&";
            } else {
                url += "?";
            }
            url += "from=" + from;
        }
        return url;
    }

    /**
     * 有道翻译
     */
    public static String buildYoudaoTranslateUrl(Context ctx, String text) {
        // Null or empty text gives null instead of a URL. The text and the device identifiers
        // (device id or MAC, mid and model) are added as query parameters, buildQueryUrl assembles
        // them, and the full URL is read last.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        BaseRequest r = new BaseRequest("http://dict.youdao.com/dp/fy");
        r.addQueryParam("i", text);
        r.addQueryParam("keyfrom", "YOUR_KEYFROM");
        r.addQueryParam("vendor", "YOUR_VENDOR");
        r.addQueryParam("imei", DeviceUtils.getDeviceIdOrMac(ctx));
        r.addQueryParam("mid", PrisDeviceInfo.getMid());
        r.addQueryParam("model", DeviceUtils.getDeviceModel());
        r.buildQueryUrl();
        return r.getFullUrl();
    }

    /**
     * 有道词典
     */
    public static String buildYoudaoDictUrl(Context ctx, String text) {
        // Same shape as the translate URL, with the text sent as q and an empty le parameter.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        BaseRequest r = new BaseRequest("http://dict.youdao.com/dp/dp");
        r.addQueryParam("q", text);
        r.addQueryParam("le", "");
        r.addQueryParam("keyfrom", "YOUR_KEYFROM");
        r.addQueryParam("vendor", "YOUR_VENDOR");
        r.addQueryParam("imei", DeviceUtils.getDeviceIdOrMac(ctx));
        r.addQueryParam("mid", PrisDeviceInfo.getMid());
        r.addQueryParam("model", DeviceUtils.getDeviceModel());
        r.buildQueryUrl();
        return r.getFullUrl();
    }

    public static boolean matchesMimeType(String type, String subType) {
        for (MimeHandlerEntry rule : BookMimeRegistry.rules) {
            // A rule matches when its input type's text equals type and its output type is either
            // null, which accepts any subType, or equal to subType; with no matching rule the
            // result is false.
            if (rule.inputType.toString().equals(type)) {
                if (rule.outputType == null
                        || rule.outputType.toString().equals(subType)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean matchesConfiguredMime(String type, String subType) {
        if (type != null) {
            // The stored value is a JSON array of objects with mime and submime fields, each pair
            // compared through DensityUtil.matches; optString gives an empty string for a missing
            // field. A null type, no stored list, or any JSON error, such as bad text or an
            // element that is not an object, gives false even if a later element would have
            // matched.
            String caps = AppPrefs.getBookCapability();
            if (caps != null) {
                try {
                    JSONArray arr = new JSONArray(caps);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        String cType = obj.optString("mime");
                        String cSubType = obj.optString("submime");
                        if (DensityUtil.matches(cType, type)
                                && (cSubType == null || DensityUtil.matches(
                                        cSubType, subType))) {
                            return true;
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
        return false;
    }

    public static boolean isKnownMimeType(String mimeType) {
        if (mimeType != null) {
            MimeType[] mimeTypes = getMimeTypes();
            for (int i = 0; i < mimeTypes.length; i++) {
                // Substring test, so a value with extra text around a known type, such as appended
                // parameters, still counts as known.
                if (mimeType.indexOf(mimeTypes[i].toString()) != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    public static MimeType[] getMimeTypes() {
        MimeType[] mimeTypes;
        // Below SDK level 8 only textMimeTypes is offered; from level 8 on, supportedMimeTypes is
        // used.
        if (PrisDeviceInfo.getSdkVersion() < 8) {
            mimeTypes = BookMimeRegistry.textMimeTypes;
        } else {
            mimeTypes = BookMimeRegistry.supportedMimeTypes;
        }
        return mimeTypes;
    }
}
