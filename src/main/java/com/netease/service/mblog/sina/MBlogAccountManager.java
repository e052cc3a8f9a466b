package com.netease.service.mblog.sina;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.task.TaskCallback;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.service.mblog.base.BaseMblogTask;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.MBlogToken;
import com.netease.service.mblog.base.WeiboError;

import java.util.Hashtable;
import java.util.Map;

/**
 * Sina Weibo account service (account type 3): the app's client credentials and the user's token,
 * the API urls, and the sign-in, binding, friend and share transactions.
 */
public class MBlogAccountManager extends BaseMblogTask {

    public static final String APP_KEY = MBlogToken.getTokenKey(3);

    private static final String APP_SECRET = MBlogToken.getTokenSecret(3);

    private static final String API_HOST = "https://api.weibo.com";

    private static final String PREFS = "sina_weibo";

    /** State key and value kept while the primary (OAuth2) token is in use. */
    public static final String KEY_PRIMARY = "token_kind";
    public static final String VALUE_PRIMARY = "oauth2";
    /** State key and value kept while an older kind of token is in use. */
    public static final String KEY_SECONDARY = "token_kind";
    public static final String VALUE_SECONDARY = "oauth1";

    /**
     * The client (app) credentials and the user's access token.
     */
    public static class Credentials {
        public String clientId;
        public String clientSecret;
        public String accessToken;
        public String accessSecret;

        public void setAccessToken(String token, String secret) {
            accessToken = token;
            accessSecret = secret;
        }

        /**
         * A request with the parameters in its query.
         */
        public BaseRequest buildRequest(HttpMethod method, String url, Hashtable<String, String> params) {
            BaseRequest request = new BaseRequest(url, method);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    request.addQueryParam(e.getKey(), e.getValue());
                }
            }
            return request;
        }
    }

    private static MBlogAccountManager instance;

    private final Credentials credentials = new Credentials();

    public static synchronized MBlogAccountManager getInstance() {
        if (instance == null) {
            instance = new MBlogAccountManager();
        }
        return instance;
    }

    public MBlogAccountManager() {
        super(APP_KEY, APP_SECRET);
        credentials.clientId = APP_KEY;
        credentials.clientSecret = APP_SECRET;
    }

    public String getApiUrl(String path) {
        return API_HOST + path;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public void saveCredentials(String token, String secret) {
        credentials.setAccessToken(token, secret);
    }

    public void updateState(String key, String value) {
        Context context = ShareTextHelper.getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            prefs.edit().putString(key, value).commit();
        }
    }

    /**
     * The error of a failed Weibo call; an answer that is not JSON keeps only the code.
     */
    public WeiboError createError(int code, String message) {
        WeiboError error = new WeiboError(3);
        error.code = code;
        if (message == null) {
            error.code = -5;
            return error;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(message);
            error.errorCode = json.optString("error_code", null);
            error.message = json.optString("error", null);
            int errorCode = json.optInt("error_code");
            // expired or revoked tokens: the user has to sign in again
            if (errorCode == 21315 || errorCode == 21327 || errorCode == 21332 || errorCode == 21314
                    || errorCode == 21316 || errorCode == 21317) {
                error.setTokenExpired(true);
                WeiboAccountStore.markInvalid(3);
            }
        } catch (org.json.JSONException e) {
            error.message = message;
        }
        return error;
    }

    /**
     * The error a share reports: the message falls back to the default text of its code.
     */
    public WeiboError toError(WeiboError error) {
        if (error.message == null) {
            error.message = WeiboError.getDefaultMessage(error.code);
        }
        return error;
    }

    public void saveLogin(LoginResult result, String account) {
        WeiboAccountStore.saveLogin(ShareTextHelper.getContext(), account, result);
    }

    public int requestAuthorization(boolean loadDefault, TaskCallback callback) {
        return startTask(new OAuthLoginTransaction(!loadDefault), callback);
    }

    /**
     * Signs in with a token got elsewhere (the Weibo app); the login is saved.
     */
    public int login(String token, String appKey, TaskCallback callback) {
        saveCredentials(token, null);
        return startTask(OAuthLoginTransaction.createFromToken(), callback);
    }

    public int verify(LoginResult result, TaskCallback callback) {
        return startTask(OAuthLoginTransaction.createForUser(result), callback);
    }

    public int fetchUserInfo(LoginResult result, TaskCallback callback) {
        return startTask(OAuthLoginTransaction.createForUser(result), callback);
    }

    /**
     * Reads the user's profile and binds the account; the session is kept when save is set.
     */
    public int bindAccount(String uid, boolean save, TaskCallback callback) {
        return startTask(FriendsTransaction.createUserInfo(uid, save), callback);
    }

    public int bindAccount(String uid, String unused, TaskCallback callback) {
        return bindAccount(uid, true, callback);
    }

    public int followOfficialAccount(String targetId, TaskCallback callback) {
        return startTask(FriendsTransaction.createFollow(targetId), callback);
    }

    public int fetchFriends(int totalCount, boolean forceRefresh, TaskCallback callback) {
        return startTask(FriendsTransaction.createFriendList(totalCount, forceRefresh), callback);
    }

    public int requestPage(int totalCount, boolean forceRefresh, TaskCallback callback) {
        return fetchFriends(totalCount, forceRefresh, callback);
    }

    /**
     * Posts a status with an optional picture.
     */
    public int requestWithParams(String extraText, String picPath, String content, String latitude,
            String longitude, TaskCallback callback) {
        return startTask(StatusShareTransaction.createWithPicture(extraText, content, picPath, latitude, longitude),
                callback);
    }

    /**
     * Posts a status; with a url the url is shared, else the picture (if any).
     */
    public int send(String extraText, String content, String picPath, String url, TaskCallback callback) {
        if (url != null) {
            return startTask(StatusShareTransaction.createWithUrl(content, url, null, null), callback);
        }
        return startTask(StatusShareTransaction.createWithPicture(extraText, content, picPath, null, null), callback);
    }
}
