/*
 * Hands every WebView download request to IntentUtils.openDownloadUrl, using the URL and the
 * context held by ShareTextHelper; the user agent, disposition, MIME type and length are ignored.
 */
package com.netease.pris.activity.view.WebViews;

import android.webkit.DownloadListener;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.image.IntentUtils;

public class PrisDownloadListener implements DownloadListener {

    @Override
    public void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype, long contentLength) {
        IntentUtils.openDownloadUrl(ShareTextHelper.getContext(), url);
    }

}
