package com.netease.pris.config;

import com.netease.pris.protocol.UrlConstants;

/**
 * The servers the client talks to: the protocol base, the image CDNs, the push service and its
 * link servers. init() takes the protocol base from UrlConstants, which the settings may change.
 */
public class ServerConfig {

    private static String baseUrl = UrlConstants.EASYREAD_URL;

    private static String streamingUrl = "http://stream.reader.example";

    private static String cdnHost = "http://cdn.example";

    private static String otherCdnHost = "http://images.example";

    private static String pushServiceUrl = "http://push.example";

    private static String[] pushServers = new String[] {"pushclient2.example", "pushclient4.example"};

    public static void init() {
        baseUrl = UrlConstants.EASYREAD_URL;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getCdnHost() {
        return cdnHost;
    }

    public static String getOtherCdnHost() {
        return otherCdnHost;
    }

    public static String getPushServiceUrl() {
        return pushServiceUrl;
    }

    public static String getPushServerUrl() {
        return pushServiceUrl;
    }

    public static String[] getPushServers() {
        return pushServers.clone();
    }

    /**
     * A request on the protocol base goes to the streaming host instead; other URLs are kept.
     */
    public static String toStreamingUrl(String url) {
        if (url != null && url.startsWith(baseUrl)) {
            return streamingUrl + url.substring(baseUrl.length());
        }
        return url;
    }

    /**
     * Asks the CDN for a picture at the given quality (percent), off Wi-Fi. Only CDN URLs take the
     * parameter, and only when canUsePriv allows the request to be changed; a rate of 0 or less,
     * or 100 and more, keeps the URL.
     */
    public static String applyRate(String url, int rate, boolean canUsePriv) {
        if (!canUsePriv || url == null || rate <= 0 || rate >= 100) {
            return url;
        }
        if (!url.startsWith(cdnHost) && !url.startsWith(otherCdnHost)) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? '?' : '&') + "quality=" + rate;
    }
}
