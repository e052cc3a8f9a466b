/*
 * Requests a short form of a long URL. execute sends it as query parameter q to the shortening
 * endpoint. The background handler reports success with the reply when it is a String and failure
 * otherwise, and foreground messages are reported as failures.
 */
package com.netease.service.task;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.task.CallbackTask;

public class ShortUrlTask extends CallbackTask {
    String longUrl;

    protected ShortUrlTask(String longUrl) {
        super(6);
        this.longUrl = longUrl;
    }

    public static ShortUrlTask create(String longUrl) {
        return new ShortUrlTask(longUrl);
    }

    @Override
    protected void onMessage(int what, Object obj) {
        notifyFailure(what, obj);
    }

    @Override
    protected void onBackgroundMessage(int what, Object obj) {
        if (obj != null && obj instanceof String) {
            String shortUrl = (String) obj;
            notifySuccess(0, shortUrl);
        } else {
            notifyFailure(0, null);
        }
    }

    @Override
    public void execute() {
        BaseRequest request = new BaseRequest(
                "http://shorturl.example/generateOShort");
        request.addQueryParam("q", longUrl);
        this.deliver(request);
    }
}
