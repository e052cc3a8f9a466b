/*
 * Fetches the Weixin profile of the account whose token and open id the shared WeixinApi session
 * already holds, usually saved there by AccessTokenTask. execute sends a GET to /sns/userinfo with
 * both values as query parameters, only for type 4099 and only if the task is not cancelled.
 * onSuccess copies union id, nickname, avatar URL and a remapped sex code into a new LoginResult,
 * adds the session credentials, and either persists it or marks it with state 5 before notifying
 * the callback. HTTP errors go through WeixinApi.parseResponse.
 */
package com.netease.service.mblog.d;

import com.netease.Log.Logger;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.task.CallbackTask;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.image.DensityUtil;
import com.netease.service.mblog.base.ApiTask;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.WeiboError;
import com.netease.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoTask extends ApiTask {
    /**
     * Looked up from WeiboAccountStore for type 15 in any state as soon as the task object is
     * constructed.
     */
    LoginResult loginResult = WeiboAccountStore.getLoginAnyState(15);
    boolean persist;
    
    public UserInfoTask(int opcode) {
        super(opcode);
    }

    /**
     * The constructor leaves persist false, so this factory is the place that sets it; it always
     * uses type 4099, the only type execute and onSuccess handle.
     */
    public static CallbackTask create(boolean persist){
        UserInfoTask task =  new UserInfoTask(4099);
        task.persist = persist;
        return task;
    }
    
    @Override
    public void onError(int httpCode, String message) {
        WeiboError we = WeixinApi.getInstance().parseResponse(httpCode, message);
        notifyError(we.code, we);
    }

    @Override
    public void onSuccess(String resp) {
        switch (getType()) {
            case 4099:
                try {
                    JSONObject json = new JSONObject(resp);
                    // A missing errcode defaults to 0, so a plain profile body without one is
                    // treated as success.
                    int errCode = json.optInt("errcode", 0);
                    if (errCode == 0) {
                        LoginResult result = new LoginResult(15);
                        // Each text field is passed through StringUtil.normalize before it is
                        // stored, which also covers fields absent from the body, where optString
                        // yields "".
                        result.setUnionId(StringUtil.normalize(json.optString("unionid")));
                        result.setNickname(StringUtil.normalize(json.optString("nickname")));
                        result.setAvatarUrl(StringUtil.normalize(json.optString("headimgurl")));
                        // optInt returns 0 when sex is missing or not numeric. Mapping: 2 gives 0,
                        // 1 gives 1, and anything else, including 0, gives 2.
                        int sex = json.optInt("sex");
                        if (sex == 2) {
                            result.setSex(0);
                        } else if (sex == 1) {
                            result.setSex(1);
                        } else {
                            result.setSex(2);
                        }
                        
                        // fall back to the nickname when no user name is set
                        if (DensityUtil.isEmpty(result.getUserName())){
                            result.setUserName(result.getNickname());
                        }
                        Logger.e("UserTransaction", result.getUserName()+"|"+result.getNickname()+"|"+result.getAvatarUrl());
                        // Credentials come from the session rather than the response body, which
                        // carries no token.
                        result.setAccessToken(WeixinApi.getInstance().getSession().accessToken);
                        result.setOpenId(WeixinApi.getInstance().getSession().openId);
                        // Same persist rule as AccessTokenTask: store the result, or mark it with
                        // state 5 and only report it.
                        if (persist){
                            saveLoginResult(result);
                        }
                        else{
                            result.setState(5);
                        }
                        notifySuccess(0, result);

                    } else {
                        // A nonzero errcode becomes both the notify code and the error code, with
                        // errmsg as the message.
                        notifyError(errCode, new WeiboError(15, errCode, null, json.optString("errmsg")));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON is reported with code -1.
                    notifyError(-1, new WeiboError(15, -1, null, null));
                }
                break;
        }
    }

    @Override
    public void execute() {
        BaseRequest req = null;
        switch (getType()) {
            case 4099:
                req = buildUserInfoRequest();
                break;
            default:
                break;
        }

        // Nothing is sent if the task was cancelled or its type is not 4099.
        if (!isCancelled() && req != null) {
            sendRequest(req);
        }
    }

    private BaseRequest buildUserInfoRequest(){
        //https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID
        StringBuffer buffer = new StringBuffer(WeixinApi.getInstance().buildUrl("/sns/userinfo"));
        // Token and open id are appended exactly as they are, so whatever the session holds at
        // this moment, including null, ends up in the query string.
        buffer.append("?access_token=").append(WeixinApi.getInstance().getSession().accessToken);
        buffer.append("&openid=").append(WeixinApi.getInstance().getSession().openId);
        return new BaseRequest(buffer.toString(), HttpMethod.GET);
    }
}
