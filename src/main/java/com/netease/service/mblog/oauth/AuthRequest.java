package com.netease.service.mblog.oauth;

import android.text.TextUtils;

import com.netease.service.mblog.base.ApiTask;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.OAuthFlow;
import com.netease.service.mblog.base.WeiboError;

/**
 * QQ sign-in (account type 2) through the OAuth2 authorize page. The first answer is a login in
 * state 2 carrying the page to open; when the page returns the token and open id, the login is
 * answered again in state 5, named by its open id (the return carries no nickname), and kept for
 * the user when persist is set. A page that returns no token ends in an error.
 */
public class AuthRequest extends ApiTask {

    private static final String CALLBACK_URL = "http://read.books.example";

    private final boolean persist;

    public AuthRequest(boolean persist) {
        super(4096);
        this.persist = persist;
    }

    @Override
    public void execute() {
        final LoginResult result = new LoginResult(2);
        String url = QqService.getInstance().buildUrl("/cgi-bin/oauth2/authorize")
                + "?response_type=token&client_id=" + QqService.getInstance().getSession().appId
                + "&redirect_uri=" + CALLBACK_URL;
        result.setFlow(new OAuthFlow(result, url, CALLBACK_URL) {
            @Override
            public void onAuthorize(String token, String openId, String response) {
                if (TextUtils.isEmpty(token)) {
                    notifyError(-1, new WeiboError(2, -1, null, "获取access token失败"));
                    return;
                }
                result.setAccessToken(token);
                result.setOpenId(openId);
                result.setName(openId);
                QqService.getInstance().saveToken(token, openId);
                if (persist) {
                    saveLoginResult(result);
                }
                result.setState(5);
                notifySuccess(0, result);
            }
        });
        result.setState(2);
        notifySuccess(0, result);
        finish();
    }

    @Override
    public void onSuccess(String response) {
    }

    @Override
    public void onError(int httpCode, String response) {
        notifyError(httpCode, QqService.getInstance().parseResponse(httpCode, response));
    }
}
