/*
 * Builds the push-server endpoints once, from the configured base URL, when the class loads.
 */
package com.netease.pris.push.gcm;

import com.netease.pris.config.ServerConfig;

public final class GcmUrls {

    static final String baseUrl = ServerConfig.getBaseUrl();

    static final String unregisterUrl =
            baseUrl + "/pns/service/unregister?"
                    + "uid=%s&productId=%s&version=%s";
}
