/*
 * Runs Weibo OAuth2 login as a state machine held in state, running execute again on the same task
 * after each step. The normal flow starts at state 1. There execute publishes a LoginResult whose
 * OAuthFlow callback carries the authorize URL. When the page redirects, the callback stores the
 * returned code in userId, moves to state 2 and resubmits the task. State 2 exchanges the code for
 * an access token and uid, and state 3 fetches the profile, attaches the credentials, saves it and
 * delivers it. Two shortcuts start elsewhere: state 6 obtains a fresh token for the stored login,
 * and state 7 looks up the uid for a given token and stores that login. State 4 means finished.
 */
package com.netease.service.mblog.sina;

import android.content.Context;
import android.text.TextUtils;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.service.mblog.base.ApiTask;
import com.netease.service.mblog.base.OAuthFlow;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.WeiboError;
import com.netease.service.task.ServiceFacade;
import com.netease.util.StringUtil;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuthLoginTransaction extends ApiTask {
    /**
     * 1, 2 and 3 are the steps of the browser flow, 6 and 7 are the shortcuts, and 4 is done.
     */
    int state;
    /**
     * Holds the authorization code from the redirect while in state 2. After the token response it
     * holds the uid, which state 3 sends.
     */
    String userId;
    /**
     * Set only by createForUser, and used to attach a uid to relogin errors.
     */
    LoginResult loginResult;
    boolean saveOnLogin = false;

    /**
     * Type 4096 and state 1, so a directly constructed task starts the browser flow. save only
     * affects state 6.
     */
    public OAuthLoginTransaction(boolean save) {
        super(4096);
        state = 1;
        saveOnLogin = save;

    }

    /**
     * Skips the browser flow and requests a fresh token for the stored login; the result is always
     * saved.
     */
    protected static OAuthLoginTransaction createFromToken() {
        OAuthLoginTransaction task = new OAuthLoginTransaction(true);
        task.state = 6;
        return task;
    }

    /**
     * Starts at state 7 to look up the uid that belongs to result's token.
     */
    public static OAuthLoginTransaction createForUser(LoginResult result) {
        OAuthLoginTransaction task = new OAuthLoginTransaction(true);
        task.loginResult = result;
        task.state = 7;
        return task;
    }

    @Override
    protected void onBackgroundMessage(int what, Object arg) {
        super.onBackgroundMessage(what, arg);
        if (state != 4) {
            getManager().submit(this);
        } else {
            finish();
        }
    }

    @Override
    public void onError(int retCode, String message) {
        // handleErrorCode may flag the error for relogin before it is reported.
        WeiboError error = MBlogAccountManager.getInstance().createError(retCode, message);
        handleErrorCode(error);

        notifyFailure(error.code, error);
    }

    /**
     * errorCode is a string. A non-numeric value throws inside the try and is ignored, leaving the
     * error unchanged.
     */
    private void handleErrorCode(WeiboError error) {
        if (error == null || error.errorCode == null) {
            return;
        }
        try {
            switch (Integer.parseInt(error.errorCode)) {
                // the stored login is no longer usable and has to be renewed
                case 21314:
                case 21315:
                case 21316:
                case 21317:
                case 21327:
                case 21332:
                    error.setNeedsRelogin(true);
                    if (loginResult != null) {
                        error.setUid(loginResult.getId());
                    }

                    WeiboAccountStore.markInvalid(3);
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onSuccess(String content) {
        Context context = ShareTextHelper.getContext();
        switch (state) {
            case 2:
                // state is advanced before parsing, so a good response leads to state 3. A parse
                // failure sets state 4 so the task stops.
                state++;
                try {
                    JSONObject obj = new JSONObject(content);
                    userId = obj.optString("uid");
                    // The token goes into the shared credentials, which buildUserShowRequest and
                    // state 3 read later.
                    MBlogAccountManager.getInstance().getCredentials().setAccessToken(obj.optString("access_token"), null);

                } catch (JSONException e) {
                    e.printStackTrace();
                    state = 4;
                    notifyFailure(-1,
                            new WeiboError(3, -1, null, "获取access token失败"));
                }
                break;
            case 6:
                // Set before parsing, so this branch ends the task whether it succeeds or fails.
                state = 4;
                try {
                    JSONObject obj = new JSONObject(content);
                    String accessToken = obj.optString("access_token");
                    if (TextUtils.isEmpty(accessToken)) {
                        notifyFailure(-1, new WeiboError(3,
                                -1, null, "获取access token失败"));
                    } else {
                        // The stored login gets the new token with its secret cleared. It is saved
                        // only when saveOnLogin is set.
                        LoginResult result = WeiboAccountStore.getLoginAnyState(3);
                        result.setToken(accessToken);
                        result.setSecret(null);
                        if (saveOnLogin) {
                            saveLoginResult(result);
                        }
                        notifySuccess(0, result);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyFailure(-1,
                            new WeiboError(3, -1, null, "获取access token失败"));
                }
                break;
            case 7:
                state = 4;
                try {
                    JSONObject obj = new JSONObject(content);
                    // The login is stored under the current service user name whether or not
                    // saveOnLogin is set.
                    loginResult.setId(obj.optString("uid"));

                    WeiboAccountStore.saveLogin(context, ServiceFacade.getInstance().getUserName(),
                            loginResult);

                    notifySuccess(0, loginResult);
                } catch (JSONException e) {
                    notifyFailure(-1, new WeiboError(3,
                            -1, null, "token"));
                }
                break;
            case 3:
                state = 4;
                // Credentials come from the shared manager, set in state 2. This result is always
                // saved.
                LoginResult userObj = parseLoginResult(content);
                if (userObj != null) {
                    Logger.e("LoninTransaction2",
                            "" + userObj.getId() + "|" + userObj.getName() + "|" + userObj.getScreenName());
                    userObj.setToken(MBlogAccountManager.getInstance().getCredentials().accessToken);
                    userObj.setSecret(MBlogAccountManager.getInstance().getCredentials().accessSecret);
                    saveLoginResult(userObj);
                    notifySuccess(0, userObj);
                } else {
                    notifyFailure(-1, new WeiboError(3,
                            -1, null, null));
                }
                break;

            case 4:
                break;

        }

    }

    @Override
    public void execute() {
        Logger.e("LoninTransaction2", state + "");

        BaseRequest request = null;
        switch (state) {
            case 6:
                request = buildOauthTokenRequest();
                break;
            case 7:
                request = buildTokenInfoRequest();
                break;
            case 1:
                request = openAuthorizePage();
                break;
            case 2:
                request = buildAccessTokenRequest();
                break;
            case 3:
                request = buildUserShowRequest();
                break;

        }
        if (isCancelled() || request == null) {
            // state 1 only opens the authorize page and waits for its redirect
            if (state != 1) {
                finish();
            }
        } else {
            sendRequest(request);
        }
    }

    /**
     * POST with the login's token URL-encoded through the one-argument URLEncoder.encode, which
     * uses the platform default charset. Without a login it reports failure code 0 and returns
     * null, so execute finishes.
     */
    private BaseRequest buildTokenInfoRequest() {
        BaseRequest request = null;
        if (loginResult != null) {
            StringBuffer sb = new StringBuffer();
            sb.append(MBlogAccountManager.getInstance().getApiUrl("/oauth2/get_token_info"));
            sb.append("?access_token=")
                    .append(URLEncoder.encode(loginResult.getToken()));
            request = new BaseRequest(sb.toString(), HttpMethod.POST);
        } else {
            notifyFailure(0, null);
        }
        return request;
    }

    /**
     * Trades the code held in userId for a token. The redirect URI is the same one sent by
     * openAuthorizePage. The parameters are URL-encoded as UTF-8 in the query string of a POST.
     */
    private BaseRequest buildAccessTokenRequest() {

        String url = MBlogAccountManager.getInstance().getApiUrl("/oauth2/access_token");

        List<NameValuePair> parameters = new LinkedList<NameValuePair>();
        parameters.add(new BasicNameValuePair("client_id", MBlogAccountManager.getInstance().getCredentials().clientId));
        parameters
                .add(new BasicNameValuePair("client_secret", MBlogAccountManager.getInstance().getCredentials().clientSecret));
        parameters.add(new BasicNameValuePair("grant_type", "authorization_code"));
        parameters
                .add(new BasicNameValuePair("redirect_uri", "http://reader-app.example/callback"));
        parameters.add(new BasicNameValuePair("code", userId));
        url = url + "?" + URLEncodedUtils.format(parameters, "utf-8");
        BaseRequest request = new BaseRequest(url, HttpMethod.POST);

        return request;
    }

    /**
     * Missing keys fall back to optString defaults; only invalid JSON returns null.
     */
    private LoginResult parseLoginResult(String li) {

        LoginResult user = new LoginResult(3);

        try {
            JSONObject obj = new JSONObject(li);

            user.setId(StringUtil.normalize(obj.optString("id")));
            user.setName(StringUtil.normalize(obj.optString("name")));
            user.setScreenName(StringUtil.normalize(obj.optString("screen_name")));
            user.setProfileUrl("http://weibo.com/" + StringUtil.normalize(obj.optString("domain")));
            user.setAvatarUrl(StringUtil.normalize(obj.optString("profile_image_url")));

            if (DensityUtil.isEmpty(user.getId())) {
                user.setName(user.getName());
            }
        } catch (JSONException e) {
            user = null;
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Builds the authorize URL: a fixed host below SDK level 8, otherwise the manager's API URL.
     * The query is assembled without encoding. The URL is handed out through an OAuthFlow rather
     * than sent as a request.
     */
    private BaseRequest openAuthorizePage() {

        String url = "http://api.weibo.com/oauth2/authorize";
        if (PrisDeviceInfo.getSdkVersion() >= 8) {
            url = MBlogAccountManager.getInstance().getApiUrl("/oauth2/authorize");
        }
        StringBuffer sb = new StringBuffer(url);
        sb.append("?client_id=")
                .append(MBlogAccountManager.getInstance().getCredentials().clientId)
                .append("&redirect_uri=").append("http://reader-app.example/callback")
                .append("&response_type=code")
                .append("&display=mobile")
                .append("&scope=follow_app_official_microblog");

        LoginResult result = new LoginResult(3);
        result.setAuthorizeCallback(new OAuthFlow(result, sb.toString(),
                "http://reader-app.example/callback") {
            @Override
            public void onAuthorize(String url, String accessToken, String clientId) {
                // If the task has already moved past state 1, a later redirect only finishes it.
                if (OAuthLoginTransaction.this.state != 1) {
                    OAuthLoginTransaction.this.finish();
                } else {
                    // Moves to state 2 and keeps the returned code for buildAccessTokenRequest.
                    OAuthLoginTransaction.this.state++;
                    OAuthLoginTransaction.this.userId = accessToken;
                    OAuthLoginTransaction.this.getManager().submit(OAuthLoginTransaction.this);
                }
            }
        });
        result.setState(2);
        // The listener receives a state-2 result carrying the page request. Returning null keeps
        // execute waiting rather than finishing.
        notifySuccess(0, result);
        return null;
    }

    /**
     * Passes an empty parameter table; the credentials object builds the GET for the token
     * endpoint.
     */
    private BaseRequest buildOauthTokenRequest() {
        Hashtable<String, String> ht = new Hashtable<String, String>();
        String url = MBlogAccountManager.getInstance().getApiUrl("/oauth2/get_oauth2_token");

        return MBlogAccountManager.getInstance().getCredentials()
                .buildRequest(HttpMethod.GET, url, ht);
    }

    /**
     * Notifies the listener with a type-4 LoginResult before the profile request is sent, then
     * returns a GET carrying the shared token and userId.
     */
    public BaseRequest buildUserShowRequest() {
        LoginResult result = new LoginResult(3);
        result.setType(4);
        notifySuccess(0, result);

        StringBuffer sb = new StringBuffer(MBlogAccountManager.getInstance().getApiUrl("/2/users/show.json"));
        sb.append("?access_token=")
                .append(MBlogAccountManager.getInstance().getCredentials().accessToken)
                .append("&uid=").append(userId);
        return new BaseRequest(sb.toString(), HttpMethod.GET);
    }

}
