/*
 * Asks the server for a shortened or alternative link for sharing url, with the factory method's
 * task id picking which ProtocolRequestFactory request execute builds. The text reply is scanned
 * with regular expressions rather than parsed. When neither wantNurl nor wantOurl is set, the
 * first shortUrl element's value is delivered as a String; otherwise a two-element array holds the
 * nurl and ourl values, either possibly null. No match, or a non-string body, fails with code 0.
 */
package com.netease.service.task;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.task.DeliveryTask;
import com.netease.pris.protocol.ProtocolRequestFactory;

public class ShortUrlRequest extends ProtocolRequest {
    protected ShortUrlRequest(int taskId, String url, int flag, boolean wantNUrl, boolean wantOUrl) {
        super(taskId);
        this.url = url;
        // The flag argument is kept as count and passed unchanged to each factory method.
        this.count = flag;
        this.wantNurl = wantNUrl;
        this.wantOurl = wantOUrl;
    }

    public static ShortUrlRequest newShortUrl(String url, int flag, boolean wantNUrl, boolean wantOUrl) {
        return new ShortUrlRequest(404, url, flag, wantNUrl, wantOUrl);
    }

    public static ShortUrlRequest newNUrl(String url, int flag, boolean wantNUrl, boolean wantOUrl) {
        return new ShortUrlRequest(402, url, flag, wantNUrl, wantOUrl);
    }
    
    public static ShortUrlRequest newOUrl(String url, int flag, boolean wantNUrl, boolean wantOUrl) {
        return new ShortUrlRequest(403, url, flag, wantNUrl, wantOUrl);
    }
    
    public static ShortUrlRequest newAltUrl(String url, int flag, boolean wantNUrl, boolean wantOUrl){
        return new ShortUrlRequest(2321, url, flag, wantNUrl, wantOUrl);
    }

    @Override
    public void execute() {
        BaseRequest request = null;
        // An id with no case leaves request null, so the task fails and finishes.
        switch (getTaskId()) {
        case 404:
            request = ProtocolRequestFactory.createShareRequest(url, count, wantNurl, wantOurl);
            break;
        case 402:
            request = ProtocolRequestFactory.createArticleShareRequest(url, count, wantNurl, wantOurl);
            break;
        case 403:
            request = ProtocolRequestFactory.createUrlShareRequest(url, count, wantNurl, wantOurl);
            break;
        case 2321:
            request = ProtocolRequestFactory.createBaoyueShareRequest(url, count, wantNurl, wantOurl);
            break;
        }
        if (request != null) {
            deliver(request);
        } else {
            notifyFailure(0, null);
            finish();
        }
    }

    @Override
    public DeliveryTask createDelivery(Object data, int priority, int group) {
        // A plain DeliveryTask replaces the inherited StreamProtocolTask, so the body is not run
        // through the XML parser.
        return new DeliveryTask(this, data, priority, group);
    }

    @Override
    protected void onBackgroundMessage(int statusCode, Object payload) {
        if (payload != null && payload instanceof String) {
            if (wantNurl || wantOurl) {
                String nUrl = null, oUrl = null;
                if (wantNurl) {
                    // The value is the first run of non-space characters between the tags, without
                    // surrounding whitespace; e.g. "<nurl> abc </nurl>" yields "abc".
                    Matcher matcher = Pattern.compile("<nurl>\\s*(\\S+)\\s*</nurl>").matcher((String) payload);
                    if (matcher.find()) {
                        nUrl = matcher.group(1);
                    }
                }
                if (wantOurl) {
                    Matcher matcher = Pattern.compile("<ourl>\\s*(\\S+)\\s*</ourl>").matcher((String) payload);
                    if (matcher.find()) {
                        oUrl = matcher.group(1);
                    }
                }
                // Success needs at least one requested value; with both wanted and only ourl
                // found, the array is {null, ourl}.
                if(nUrl != null || oUrl != null){
                    notifySuccess(statusCode, new String[] { nUrl, oUrl });
                    return;
                }
            } else {
                Matcher matcher = Pattern.compile("<shortUrl>\\s*(\\S+)\\s*</shortUrl>").matcher((String) payload);
                if (matcher.find()) {
                    notifySuccess(statusCode, matcher.group(1));
                    return;
                }
            }
        }
        notifyFailure(0, null);
    }

    String url;
    int count;
    boolean wantNurl;
    boolean wantOurl;

}
