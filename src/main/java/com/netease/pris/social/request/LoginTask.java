/*
 * Builds and runs four account requests, each chosen by the task id that a static factory sets:
 * login (1), last login type (264), captcha image (265) and captcha check (266). execute builds a
 * PrisRequest for the id and sends it, or reports failure and finishes when no request could be
 * built. onBackgroundMessage then turns the parsed reply into a success or failure notice. A
 * successful login also feeds the user into the session, push, account and data services, unless
 * the task was cancelled. Captcha-image replies are delivered through BitmapLoadTask, and login
 * failures pass through onMessage, which clears the session and attaches the LoginResult.
 */
package com.netease.pris.social.request;

import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.library.service.AppPreferences;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.protocol.UrlConstants;
import com.netease.pris.push.XiaomiPush;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.task.ServiceFacade;
import com.netease.service.task.SubscribeSyncTask;
import com.netease.settings.AppPrefs;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unified login task
 * 
 */
public class LoginTask extends SocialRequest {

    /**
     * Credentials and login type sent by task 1 and returned in its failure payloads. Only
     * forLogin sets this, so task 1 needs it non-null.
     */
    private LoginResult loginResult;
    private String captchaKey;
    private String captchaCode;
    /**
     * Request built by execute. If it is still null after the switch, no request could be made.
     */
    private PrisRequest request = null;
    protected LoginTask(int type) {
        super(type);
    }
    
    /**
     * Captcha image size sent as w and h. It is 120 by 50 unless forCaptchaImage overrides it.
     */
    private int imageWidth = 120;
    private int imageHeight = 50;

    public static LoginTask forLogin(LoginResult loginResult) {
        LoginTask login = new LoginTask(1);
        login.loginResult = loginResult;
        return login;
    }
    
    /**
     * Task 264 carries no parameters; the loginType from its reply comes back as the payload
     * count.
     */
    public static LoginTask forLastLoginType() {
        return new LoginTask(264);
    }
    
    public static LoginTask forCaptchaImage(String key, int w, int h) {
        LoginTask task = new LoginTask(265);
        task.captchaKey = key;
        task.imageWidth = w;
        task.imageHeight = h;
        return task;
    }
    
    public static LoginTask forCaptchaCheck(String key, String code) {
        LoginTask task = new LoginTask(266);
        task.captchaKey = key;
        task.captchaCode = code;
        return task;
    }

    @Override
    public void execute() {
        // Ids outside these four cases leave request null and so fail at once below.
        switch(getTaskId()) {
        case 1: // login
            request = buildLoginRequest();
            break;
        case 264: // last login type
            request = new PrisRequest("/user/lastLoginType.json");
            break;
        case 265: // captcha image
            request = new PrisRequest("/captcha/image.atom");
            request.addQueryParam("key", captchaKey);
            request.addQueryParam("w", String.valueOf(imageWidth));
            request.addQueryParam("h", String.valueOf(imageHeight));
            break;
        case 266: // captcha check
            {
                request = new PrisRequest("/captcha/check.json", HttpMethod.POST);
                List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
                list.add(new BasicNameValuePair("key", captchaKey));
                list.add(new BasicNameValuePair("code", captchaCode));
                try {
                    // Key and code are sent as a UTF-8 form body. If the charset is rejected,
                    // request becomes null and the task fails below.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "utf-8");
                    request.setEntity(entity);
                } catch (UnsupportedEncodingException e) {
                    request = null;
                }
            } break;

        }
        if (request != null) {
            sendRequest(request);
        } else {
            // Failure is reported with status 0 and no payload. finish ends the task, since no
            // reply will arrive.
            notifyFailure(0, null);
            finish();
        }
    }

    private PrisRequest buildLoginRequest() {
        ServiceFacade.getInstance().resetSession();
        // Login goes to the HTTPS base URL from UrlConstants, while the other requests here pass
        // relative paths.
        PrisRequest request = new PrisRequest(UrlConstants.EASYREAD_HTTPS_URL+"/sns/login/login.atom", HttpMethod.POST);
        JSONObject jsonObject = new JSONObject();
        try {
            // Types 0 and 1 send auth through AuthEncoder.encode, while types 2, 3 and 5 send it
            // as given; type 5 also adds openid. Any other type returns null, which execute
            // reports as a failure.
            switch(loginResult.getLoginType()) {
            case 0:
                jsonObject.put("accountType", 0);
                jsonObject.put("username", loginResult.getUserName());
                jsonObject.put("auth", AuthEncoder.encode(loginResult.getAuth()));
                break;
            case 1:
                jsonObject.put("accountType", 1);
                jsonObject.put("username", loginResult.getUserName());
                jsonObject.put("auth", AuthEncoder.encode(loginResult.getAuth()));
                break;
            case 2:
                jsonObject.put("accountType", 2);
                jsonObject.put("username", loginResult.getUserName());
                jsonObject.put("auth", loginResult.getAuth());
                break;
            case 3:
                jsonObject.put("accountType", 3);
                jsonObject.put("username", loginResult.getUserName());
                jsonObject.put("auth", loginResult.getAuth());
                break;
            case 5:
                jsonObject.put("accountType", 5);
                jsonObject.put("username", loginResult.getUserName());
                jsonObject.put("auth", loginResult.getAuth());
                jsonObject.put("openid", loginResult.getOpenId());
                break;
            default:
                return null;
            }
            
            String jsonString = jsonObject.toString();
            // The JSON text becomes the raw POST body, converted by getBytes with the platform
            // default charset.
            request.setEntity(new ByteArrayEntity(jsonString.getBytes()));
        } catch (JSONException e) {
            // A JSON error also yields null and so a failed task.
            return null;
        }
        return request;
    }

    @Override
    protected void onBackgroundMessage(int status, Object jsonData) {
        switch(getTaskId()) {
        case 1:
            handleLoginResponse(status, jsonData);
            break;
        case 264:
            if (jsonData != null && (jsonData instanceof JSONObject)) {
                // optInt gives 0 when loginType is missing or not numeric, so such a reply still
                // succeeds with count 0.
                int type = ((JSONObject) jsonData).optInt("loginType");
                SocialPayload payload = new SocialPayload(null, null);
                payload.setCount(type);
                notifySuccess(0, payload);
            } else {
                notifyFailure(0, null);
            }
            break;
        case 265:
            // Any non-null reply is wrapped unchanged in the payload.
            if (jsonData != null) {
                SocialPayload payload = new SocialPayload(jsonData, null);
                notifySuccess(0, payload);
            } else {
                notifyFailure(0, null);
            }
            break;
        // The captcha check reports success without reading the reply.
        case 266:
            notifySuccess(0, null);
            break;
        }
    }

    private void handleLoginResponse(int status, Object jsonData) {
        // Success needs a JSON object containing a userInfo object. Anything else falls to the
        // failure at the end, which carries the LoginResult.
        if (jsonData != null && (jsonData instanceof JSONObject)) {
            JSONObject jsonObject = (JSONObject) jsonData;

            JSONObject userinfoObj = jsonObject.optJSONObject("userInfo"); //$NON-NLS-1$
            if (userinfoObj != null) {
                AppUserInfo userinfo = new AppUserInfo(userinfoObj);
                // The flag is set only when firstRegister is 1. Flagged users skip
                // SubscribeSyncTask.applySettingsJson below.
                userinfo.setFlagged(jsonObject.optInt("firstRegister") == 1); //$NON-NLS-1$
                AppPrefs.setInformationFlowOpen(jsonObject.optInt("new_sub") == 1); //$NON-NLS-1$
                
                // subcount is optional: book sets the book count and news sets the highlight
                // count.
                JSONObject subCountObj = jsonObject.optJSONObject("subcount");
                if (subCountObj != null) {
                    int bookCount = subCountObj.optInt("book");
                    int newsCount = subCountObj.optInt("news");
                    userinfo.setBookCount(bookCount);
                    userinfo.setHighlightCount(newsCount);
                }

                String userId;
                // For login type 0 the id is the urs from the reply, or the typed user name when
                // urs is empty. Every other type uses the server user id.
                if (loginResult.getLoginType() == 0) {
                    userId = userinfo.getUrs();
                    if (TextUtils.isEmpty(userId)) {
                        userId = loginResult.getUserName();
                    }
                } else {
                    userId = userinfo.getUserId();
                }

                int signState = jsonObject.optInt("signState");
                // The daily sign state is stored per userId and is true only when signState is 1.
                AppPreferences.setDailySignState(userId, signState == 1);

                // After a cancel, the session, friends, push, account store, subscription sync,
                // DataCenter and push-init steps are all skipped, yet notifySuccess below still
                // runs.
                if (!isCancelled()) {
                    ServiceFacade.getInstance().onLoginSuccess(userId, loginResult, userinfo);
                    SocialTaskManager.getUserFriendsRequest();
                    PrisTaskManager.getInstance().requestPushMessages(false);
                    AccountStore.saveLogin(ShareTextHelper.getContext(), userId, loginResult, userinfo);
                    if (!userinfo.isFlagged()) {
                        SubscribeSyncTask.applySettingsJson(userId);
                    }
                    
                    // DataCenter is initialised with the user name read from ServiceFacade after
                    // onLoginSuccess has run.
                    DataCenter.init(ServiceFacade.getInstance().getUserName());

                    XiaomiPush.initMiPush();
                }

                notifySuccess(0, userinfo);
                return;
            }
        }

        notifyFailure(0, new SocialPayload(loginResult, null));
    }
    
    @Override
    public void cancel() {
        super.cancel();
        // Only a cancelled login clears the ServiceFacade state.
        if (getTaskId() == 1) {
            ServiceFacade.getInstance().onCleanup();
        }
    }

    @Override
    public DeliveryTask createDelivery(Object data, int statusCode, int id) {
        // Only the captcha image uses BitmapLoadTask as its delivery, so its data can become a
        // Bitmap; other ids keep the default delivery.
        if ( getTaskId() == 265 ) {
            return new BitmapLoadTask(this, this, data, statusCode, id);
        }
        return super.createDelivery(data, statusCode, id);
    }
    
    @Override
    public DeliveryTask createBroadcastDelivery(Vector<CallbackTask> list, Object data, int statusCode, int id) {
        // Broadcast deliveries to a list of callbacks follow the same rule as single deliveries.
        if ( getTaskId() == 265 ) {
            return new BitmapLoadTask(this, list, data, statusCode, id);
        }
        return super.createBroadcastDelivery(list, data, statusCode, id);        
    }

    @Override
    protected void onMessage(int statusCode, Object data) {
        // For login, every failure clears the session. Statuses 501 and 502 also pass the
        // LoginResult error code to WeiboAccountStore.markInvalid when that code is -5, 2, 3 or
        // 15.
        if (getTaskId() == 1) {
            ServiceFacade.getInstance().onCleanup();
            switch (statusCode) {
            case 501:
            case 502:
                switch(loginResult.getErrorCode()) {
                case -5:
                case 2:
                case 3:
                case 15:
                    WeiboAccountStore.markInvalid(loginResult.getErrorCode());
                    break;
                }
                break;
            }
            SocialPayload payload = new SocialPayload(loginResult, null);
            // A String error message becomes the payload title, and the original status code is
            // passed on to notifyFailure.
            if (data != null && data instanceof String) {
                payload.setTitle((String) data);
            }
            notifyFailure(statusCode, payload);
        } else {
            // All other tasks use the base failure handling.
            super.onMessage(statusCode, data);
        }
    }
}
