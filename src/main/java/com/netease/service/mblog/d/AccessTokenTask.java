/*
 * Exchanges a Weixin OAuth authorization code for an access token and open id. execute builds a
 * multipart POST carrying the app id and secret from the shared WeixinApi session plus the code,
 * and sends it only for task type 4096 when the task is not cancelled. onSuccess stores the
 * returned token and open id through WeixinApi.saveToken, then wraps them in a LoginResult for the
 * callback. Transport errors go through WeixinApi.parseResponse, while an errcode inside a
 * returned body is reported directly.
 */
package com.netease.service.mblog.d;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.http.multipart.ContentPart;
import com.netease.http.multipart.FormField;
import com.netease.http.multipart.MultipartEntity;
import com.netease.service.mblog.base.ApiTask;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.WeiboError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenTask extends ApiTask {

    /**
     * Chooses whether the LoginResult is stored through saveLoginResult or only marked with state
     * 5 before it is handed to the callback.
     */
    boolean persist;
    String authCode;
    
    public AccessTokenTask(boolean persit, String authCode) {
        // 4096 is the only type that execute and onSuccess act on; with any other type nothing is
        // sent and nothing is reported.
        super(4096);
        this.persist = persit;
        this.authCode = authCode;
    }

    @Override
    public void onError(int httpCode, String message) {
        WeiboError we = WeixinApi.getInstance().parseResponse(httpCode, message);
        notifyError(we.code, we);
    }

    @Override
    public void onSuccess(String resp) {
        switch (getType()) {
            case 4096:
                try {
                    JSONObject json = new JSONObject(resp);
                    // A body with no errcode defaults to 0 and counts as success, so
                    // {"access_token":"t","openid":"o"} takes the success path.
                    int errCode = json.optInt("errcode", 0);
                    if (errCode == 0) {
                        String token = json.optString("access_token");
                        String openId = json.optString("openid");
                        WeixinApi.getInstance().saveToken(token, openId);
                        LoginResult result = new LoginResult(15);
                        // Token and open id are read back from the session after saveToken, so the
                        // result carries what the session now holds.
                        result.setAccessToken(WeixinApi.getInstance().getSession().accessToken);
                        result.setOpenId(WeixinApi.getInstance().getSession().openId);
                        if (persist){
                            saveLoginResult(result);
                        }
                        else{
                            result.setState(5);
                        }
                        notifySuccess(0, result);

                    } else {
                        // The Weixin errcode serves as both the notify code and the error code,
                        // with errmsg as the message text.
                        notifyError(errCode, new WeiboError(15, errCode, null, json.optString("errmsg")));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON is reported with code -1 and no message.
                    notifyError(-1, new WeiboError(15, -1, null, null));
                }
                break;
        }
    }

    @Override
    public void execute() {
        BaseRequest req = null;
        switch (getType()) {
            case 4096:
                req = buildTokenRequest();
                break;
            default:
                break;
        }

        // Cancellation is checked after the request is built, so a task cancelled before this
        // point sends nothing.
        if (!isCancelled() && req != null) {
            sendRequest(req);
        }
    }

    private BaseRequest buildTokenRequest() {
        String url = WeixinApi.getInstance().buildUrl("/sns/oauth2/access_token");
        List<ContentPart> lps = new ArrayList<ContentPart>();
        lps.add(new FormField("appid", WeixinApi.getInstance().getSession().appId));
        lps.add(new FormField("secret", WeixinApi.getInstance().getSession().appSecret));
        lps.add(new FormField("code", authCode));
        lps.add(new FormField("grant_type", "authorization_code"));
        // MultipartEntity takes an array, so the list of form fields is copied into one of exactly
        // its size.
        ContentPart[] tmp = new ContentPart[lps.size()];
        lps.toArray(tmp);
        MultipartEntity entity = new MultipartEntity(tmp);
        return WeixinApi.getInstance().getSession().createRequest(HttpMethod.POST, url, null, entity);
    }
}
