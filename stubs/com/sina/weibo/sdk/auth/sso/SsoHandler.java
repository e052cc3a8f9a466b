// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves: single sign-on through the Weibo app. No
// Weibo app or server is reachable here, so a sign-in ends at once in onWeiboException.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        if (listener != null) {
            listener.onWeiboException(new WeiboException("Weibo is not available"));
        }
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
