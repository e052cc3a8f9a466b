package com.netease.pris.qqshare;

/**
 * QQ / QQ 空间分享的结果
 */
public interface QQShareCallback {

    void onSuccess();

    void onFailure(String errorMessage);
}
