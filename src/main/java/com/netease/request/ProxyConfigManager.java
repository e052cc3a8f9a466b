package com.netease.request;

import android.content.Context;
import android.text.TextUtils;

/**
 * The HTTP proxy the device is set to use, as a LoadRequest whose key is the host and flags the
 * port; null when there is none.
 */
public class ProxyConfigManager {

    private static ProxyConfigManager instance;
    private final Context context;

    private ProxyConfigManager(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public static synchronized ProxyConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProxyConfigManager(context);
        }
        return instance;
    }

    public LoadRequest getProxy() {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        int port = 80;
        try {
            port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        } catch (NumberFormatException e) {
        }
        LoadRequest req = new LoadRequest(this);
        req.key = host;
        req.flags = port;
        return req;
    }

    /**
     * Drops the shared instance.
     */
    public void release() {
        synchronized (ProxyConfigManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
