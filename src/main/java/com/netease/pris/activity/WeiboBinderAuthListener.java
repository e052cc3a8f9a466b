/*
 * Handles the result of the Weibo OAuth flow for SinaWeiBoBinderActivity. On success it stores the
 * token and binds the account; a cancel or an error closes the activity.
 */
package com.netease.pris.activity;

import android.os.Bundle;

import com.netease.b.subscribe.ToastUtils;
import com.netease.service.mblog.sina.MBlogAccountManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博授权监听器
 *
 */
class WeiboBinderAuthListener implements WeiboAuthListener {
    final SinaWeiBoBinderActivity activity;

    WeiboBinderAuthListener(SinaWeiBoBinderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Bundle values) {
        Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
        // If no token can be parsed from the bundle, nothing happens and the activity stays open.
        if (accessToken != null) {
            MBlogAccountManager.getInstance().saveCredentials(accessToken.getToken(), null);
            // The bind flag is the inverse of the activity's isLoginMode, and the outcome goes to
            // the activity's bindListener.
            MBlogAccountManager.getInstance().bindAccount(accessToken.getUid(),
                    !activity.isLoginMode, activity.bindListener);
        }
    }

    @Override
    public void onCancel() {
        activity.finish();
    }

    @Override
    public void onWeiboException(WeiboException e) {
        // The error message is shown as a toast before the activity closes.
        ToastUtils.showToast(activity, e.getMessage());
        activity.finish();
    }
}
