/*
 * Shared entry point for Weixin login, built on BaseMblogTask, which supplies the session, the app
 * key and task starting. loginWithCode runs AccessTokenTask, which saves the token and open id
 * into this object's session. loginWithUserInfo runs UserInfoTask, which reads them back, so the
 * profile call depends on the first call having succeeded. Both tasks build URLs with buildUrl and
 * turn HTTP failures into WeiboError through parseResponse. That path extracts an error code,
 * swaps in a Chinese description for known Weixin codes, and flags expired tokens in
 * WeiboAccountStore.
 */
package com.netease.service.mblog.d;

import com.netease.Log.Logger;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.service.mblog.base.BaseMblogTask;
import com.netease.service.mblog.base.LoginCallback;
import com.netease.service.mblog.base.WeiboError;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinApi extends BaseMblogTask {
    private static WeixinApi instance;
    private static final String TAG = WeixinApi.class.getName();
    /**
     * Created on first use. Both tasks reach the session through this accessor, so a token saved
     * by one task is visible to the next only because they get the same object.
     */
    public static WeixinApi getInstance() {
        if (null == instance)
            instance = new WeixinApi();
        return instance;
    }

    public WeixinApi() {
        super("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
    }

    public String buildUrl(String api) {
        // The path is concatenated as given, so it must begin with "/", for example
        // "/sns/userinfo".
        return "https://api.weixin.qq.com" + api;
    }

    /**
     * A null body gives code -5. Otherwise code starts as the HTTP status, and the error code and
     * message are taken from the JSON. A body that fails to parse switches the code to -1 with the
     * default message for that code.
     */
    public WeiboError parseResponse(int httpCode, String resp) {
        WeiboError e = null;
        if (null == resp) {
            e = new WeiboError(15, -5, null, null);
        } else {
            Logger.e(TAG, resp);
            e = new WeiboError(15);
            e.code = httpCode;
            try {
                JSONObject json = new JSONObject(resp);
                // A missing "error" field yields "", whose split has one element, so it takes the
                // else branch. With "40029:x:y", the three parts give errorCode "40029" and
                // message "y", and the middle part is dropped.
                String[] codes = json.optString("error").split(":");
                if (codes.length == 3) {
                    e.errorCode = codes[0];
                    e.message = codes[2];
                } else {
                    e.errorCode = json.optString("error_code");
                    e.message = json.optString("error");
                }
                // The description is applied before the expiry check; checkTokenExpired changes e
                // in place, so its return value is not needed here.
                e.message = describeError(httpCode, e.errorCode, e.message);
                checkTokenExpired(e);
            } catch (JSONException ee) {
                e.code = -1;
                e.message = WeiboError.getDefaultMessage(e.code);
                ee.printStackTrace();
            }
        }
        return e;
    }
    
    /**
     * Maps a numeric Weixin error code to a fixed Chinese description and returns errorMsg
     * unchanged for any code not listed.
     */
    private String describeError(int httpCode, String errorCodeStr, String errorMsg){
        int errorCode = httpCode;
        try{
            // Integer.valueOf throws for null, "" or non-numeric text, and the catch keeps the
            // HTTP status instead.
            errorCode = Integer.valueOf(errorCodeStr);
        }catch(Exception e){
            // not numeric: keep the HTTP status code
        }
        // Every case is a five-digit Weixin code, so when the status is used as the fallback, for
        // example 500, it matches nothing and the original message is kept.
        switch(errorCode){
            
            case 40001:
                errorMsg = "不合法的调用凭证";
                break;
            case 40002:
                errorMsg = "不合法的grant_type";
                break;
            case 40003:
                errorMsg = "不合法的OpenID";
                break;
            case 40004:
                errorMsg = "不合法的媒体文件类型";
                break;
            case 40007:
                errorMsg = "不合法的media_id";
                break;
            case 40008:
                errorMsg = "不合法的message_type";
                break;
            case 40009:
                errorMsg = "不合法的图片大小";
                break;
            case 40010:
                errorMsg = "不合法的语音大小";
                break;
            case 40011:
                errorMsg = "不合法的视频大小";
                break;
            case 40012:
                errorMsg = "不合法的缩略图大小";
                break;
            case 40013:
                errorMsg = "不合法的AppID";
                break;
            case 40014:
                errorMsg = "不合法的access_token";
                break;
            case 40015:
                errorMsg = "不合法的菜单类型";
                break;
            case 40016:
                errorMsg = "不合法的菜单按钮个数";
                break;
            case 40017:
                errorMsg = "不合法的按钮类型";
                break;
            case 40018:
                errorMsg = "不合法的按钮名称长度";
                break;
            case 40019:
                errorMsg = "不合法的按钮KEY长度";
                break;
            case 40020:
                errorMsg = "不合法的url长度";
                break;
            case 40023:
                errorMsg = "不合法的子菜单按钮个数";
                break;
            case 40024:
                errorMsg = "不合法的子菜单类型";
                break;
            case 40025:
                errorMsg = "不合法的子菜单按钮名称长度";
                break;
            case 40026:
                errorMsg = "不合法的子菜单按钮KEY长度";
                break;
            case 40027:
                errorMsg = "不合法的子菜单按钮url长度";
                break;
            case 40029:
                errorMsg = "不合法或已过期的code";
                break;
            case 40030:
                errorMsg = "不合法的refresh_token";
                break;
            case 40036:
                errorMsg = "不合法的template_id长度";
                break;
            case 40037:
                errorMsg = "不合法的template_id";
                break;
            case 40039:
                errorMsg = "不合法的url长度";
                break;
            case 40048:
                errorMsg = "不合法的url域名";
                break;
            case 40054:
                errorMsg = "不合法的子菜单按钮url域名";
                break;
            case 40055:
                errorMsg = "不合法的菜单按钮url域名";
                break;
            case 40066:
                errorMsg = "不合法的url";
                break;
            case 41001:
                errorMsg = "缺失access_token参数";
                break;
            case 41002:
                errorMsg = "缺失appid参数";
                break;
            case 41003:
                errorMsg = "缺失refresh_token参数";
                break;
            case 41004:
                errorMsg = "缺失secret参数";
                break;
            case 41005:
                errorMsg = "缺失二进制媒体文件";
                break;
            case 41006:
                errorMsg = "缺失media_id参数";
                break;
            case 41007:
                errorMsg = "缺失子菜单数据";
                break;
            case 41008:
                errorMsg = "缺失code参数";
                break;
            case 41009:
                errorMsg = "缺失openid参数";
                break;
            case 41010:
                errorMsg = "缺失url参数";
                break;
            case 42001:
                errorMsg = "access_token超时";
                break;
            case 42002:
                errorMsg = "refresh_token超时";
                break;
            case 42003:
                errorMsg = "code超时";
                break;
            case 43001:
                errorMsg = "需要使用GET方法请求";
                break;
            case 43002:
                errorMsg = "需要使用POST方法请求";
                break;
            case 43003:
                errorMsg = "需要使用HTTPS";
                break;
            case 43004:
                errorMsg = "需要订阅关系";
                break;
            case 44001:
                errorMsg = "空白的二进制数据";
                break;
            case 44002:
                errorMsg = "空白的POST数据";
                break;
            case 44003:
                errorMsg = "空白的news数据";
                break;
            case 44004:
                errorMsg = "空白的内容";
                break;
            case 44005:
                errorMsg = "空白的列表";
                break;
            case 45001:
                errorMsg = "二进制文件超过限制";
                break;
            case 45002:
                errorMsg = "content参数超过限制";
                break;
            case 45003:
                errorMsg = "title参数超过限制";
                break;
            case 45004:
                errorMsg = "description参数超过限制";
                break;
            case 45005:
                errorMsg = "url参数长度超过限制";
                break;
            case 45006:
                errorMsg = "picurl参数超过限制";
                break;
            case 45007:
                errorMsg = "播放时间超过限制（语音为60s最大）";
                break;
            case 45008:
                errorMsg = "article参数超过限制";
                break;
            case 45009:
                errorMsg = "接口调动频率超过限制";
                break;
            case 45010:
                errorMsg = "建立菜单被限制";
                break;
            case 45011:
                errorMsg = "频率限制";
                break;
            case 45012:
                errorMsg = "模板大小超过限制";
                break;
            case 45016:
                errorMsg = "不能修改默认组";
                break;
            case 45017:
                errorMsg = "修改组名过长";
                break;
            case 45018:
                errorMsg = "组数量过多";
                break;
                
            case 50001:
                errorMsg = "接口未授权";
                break;
        }
        return errorMsg;
    }

    /**
     * Marks the error as an expired token when errorCode is 42001, 42002 or 42003, and marks the
     * stored account invalid. Returns the same object it was given.
     */
    public WeiboError checkTokenExpired(final WeiboError we) {
        // With no error or no error code there is nothing to classify, so the input comes back
        // unchanged.
        if(null == we || we.errorCode == null){
            return we;
        }
        try {
            int errCode = Integer.parseInt(we.errorCode);
            switch(errCode){

            case 42001: //access_token超时
            case 42002: //refresh_token超时
            case 42003: //code超时
                we.setTokenExpired(true);
                // Invalidates the stored account for type 15, so state kept in WeiboAccountStore
                // reflects the expiry as well as the returned error.
                WeiboAccountStore.markInvalid(15);
                break;
            }
        } catch (Exception ignore) {
        }
        return we;
    }
    public int loginWithCode(boolean persist, String code, LoginCallback callback){
        // The app key is set again before every code exchange, so the id and secret that
        // AccessTokenTask reads from the session come from this call.
        setAppKey("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        return startTask(new AccessTokenTask(persist, code), callback);
    }
    
    public int loginWithUserInfo(boolean persist, LoginCallback callback){
        // UserInfoTask uses whatever token and open id the session currently holds, so it only
        // succeeds after a code exchange has stored them.
        return startTask(UserInfoTask.create(persist), callback);
    }
}
