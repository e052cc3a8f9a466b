/*
 * A single shared bridge object whose sendReports method pages can call from JavaScript; the
 * message and its tag-and-version string go straight to CrashHandler.sendReportsBridge, whose
 * result is returned to the page.
 */
package com.netease.nis.bugrpt.crash.JS;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.netease.nis.bugrpt.CrashHandler;

/**
 * The "exceptionUploader" object pages call with the errors the injected script caught.
 */
public class H5JavaScriptInterface {

    private static H5JavaScriptInterface instance;

    /**
     * Created lazily under the class lock; every WebView gets the same instance.
     */
    public static synchronized H5JavaScriptInterface getInstance(WebView webView) {
        if (instance == null) {
            instance = new H5JavaScriptInterface();
        }
        return instance;
    }

    @JavascriptInterface
    public boolean sendReports(String message, String tagAndVersion) {
        return CrashHandler.sendReportsBridge(message, tagAndVersion);
    }
}
