package com.netease.service.mblog.wenku;

import com.netease.framework.task.TaskCallback;
import com.netease.service.mblog.base.ApiTask;
import com.netease.service.mblog.base.BaseMblogTask;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.MBlogToken;
import com.netease.service.mblog.base.OAuthFlow;
import com.netease.service.mblog.base.WeiboError;

/**
 * Sign-in to the Baidu Wenku account (account type -4) through Baidu's OAuth2 authorize page. The
 * first answer is a login in state 2 carrying the page to open; when the page returns the token,
 * the login is answered again in state 5 and kept for the user.
 */
public class BaiduWenkuService extends BaseMblogTask {

    private static BaiduWenkuService instance;

    public static final String TOKEN_KEY = MBlogToken.getTokenKey(-4);

    public static final String TOKEN_SECRET = MBlogToken.getTokenSecret(-4);

    /** Baidu's page for clients without a web site of their own. */
    static final String CALLBACK_URL = "https://openapi.baidu.com/oauth/2.0/login_success";

    public static BaiduWenkuService getInstance() {
        if (instance == null) {
            instance = new BaiduWenkuService();
        }
        return instance;
    }

    public BaiduWenkuService() {
        super(TOKEN_KEY, TOKEN_SECRET);
    }

    public String buildUrl(String path) {
        return "https://openapi.baidu.com" + path;
    }

    public int login(TaskCallback callback) {
        setConsumerToken(TOKEN_KEY, TOKEN_SECRET);
        return startTask(new LoginTask(), callback);
    }

    /**
     * An answer without a body is a client-side failure; otherwise the body is the server's
     * error text.
     */
    public WeiboError parseError(int code, String response) {
        WeiboError error;
        if (response == null) {
            error = new WeiboError(-4, -5, null, null);
        } else {
            error = new WeiboError(-4);
            error.code = code;
            error.message = response;
        }
        return error;
    }

    static class LoginTask extends ApiTask {

        LoginTask() {
            super(4096);
        }

        @Override
        public void execute() {
            final LoginResult result = new LoginResult(-4);
            String url = getInstance().buildUrl("/oauth/2.0/authorize")
                    + "?response_type=token&display=mobile&client_id=" + getInstance().getSession().appId
                    + "&redirect_uri=" + CALLBACK_URL;
            result.setFlow(new OAuthFlow(result, url, CALLBACK_URL) {
                @Override
                public void onAuthorize(String token, String key, String response) {
                    result.setAccessToken(token);
                    getInstance().saveToken(token, key);
                    saveLoginResult(result);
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
            notifyError(httpCode, getInstance().parseError(httpCode, response));
        }
    }
}
