package com.netease.service.mblog.oauth;

import com.netease.service.mblog.base.ApiTask;

/**
 * A QQ weibo post: its text and an optional picture (a file or an android_res:// resource).
 */
public abstract class ShareTask extends ApiTask {

    public String content;
    public String imagePath;

    protected ShareTask(int type) {
        super(type);
    }

    @Override
    public void onSuccess(String response) {
        notifySuccess(0, null);
    }

    @Override
    public void onError(int httpCode, String response) {
        notifyError(httpCode, QqService.getInstance().parseResponse(httpCode, response));
    }
}
