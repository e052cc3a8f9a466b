/*
 * Handles phone-number account flows: asking for a verification code, checking a code,
 * registering, changing the password and binding an account to a number. Each factory fixes a task
 * id and fills only the fields that its flow needs. execute switches on that id to POST a JSON
 * body to the matching HTTPS endpoint, and onBackgroundMessage switches on it again to parse the
 * reply. Before reporting success, registration and password change also log the user in locally,
 * and binding stores a login result.
 */
package com.netease.pris.social.request;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.protocol.UrlConstants;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.task.ServiceFacade;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileAuthRequest extends SocialRequest {

    private String username;
    private String nickname;
    private String code;
    private String auth;

    /**
     * Sent as "type" in the code request and the code check; the other flows leave it unused.
     */
    private int authType;
    /**
     * Only the register factory sets this; other flows keep 0, and only the register body sends
     * it, as "gender".
     */
    private int gender = 0;

    protected MobileAuthRequest(int type, String username) {
        super(type);
        this.username = username;
    }

    public static SocialRequest createVerificationCode(String username, int type) {
        MobileAuthRequest request = new MobileAuthRequest(2, username);
        request.authType = type;
        return request;
    }

    public static SocialRequest createVerifyCode(String username, String code, int type) {
        MobileAuthRequest request = new MobileAuthRequest(3, username);
        request.code = code;
        request.authType = type;
        return request;
    }

    public static SocialRequest createMobileRegister(String username, String auth, String nickname, String code, int gender) {
        MobileAuthRequest request = new MobileAuthRequest(19, username);
        request.code = code;
        request.nickname = nickname;
        request.auth = auth;
        request.gender = gender;
        return request;
    }

    public static SocialRequest createUpdatePassword(String username, String newAuth, String code) {
        MobileAuthRequest request = new MobileAuthRequest(20, username);
        request.auth = newAuth;
        request.code = code;
        return request;
    }

    public static SocialRequest createBindMobile(String username, String code) {
        MobileAuthRequest request = new MobileAuthRequest(21, username);
        request.code = code;
        return request;
    }

    /**
     * Each branch serializes a JSONObject to bytes in the platform default charset and sets those
     * bytes as the entity. A task id outside these five cases leaves request null when sendRequest
     * is reached.
     */
    @Override
    public void execute() {
        BaseRequest request = null;
        switch (getTaskId()) {
            case 2: {
                request = new PrisRequest(UrlConstants.EASYREAD_HTTPS_URL + "/sns/auth/getVerificationCode.atom", HttpMethod.POST);
                // If building the JSON throws, setEntity is skipped and the request is sent with
                // no body.
                try {
                    JSONObject object = new JSONObject();
                    object.put("type", authType);
                    object.put("username", username);
                    final String jsonBody = object.toString();
                    request.setEntity(new ByteArrayEntity(jsonBody.getBytes()));
                } catch (JSONException e) {

                }
                break;
            }
            case 3: {
                request = new PrisRequest(UrlConstants.EASYREAD_HTTPS_URL + "/sns/auth/verifyCode.atom", HttpMethod.POST);
                try {
                    JSONObject object = new JSONObject();
                    object.put("type", authType);
                    object.put("username", username);
                    object.put("code", code);

                    final String jsonBody = object.toString();
                    request.setEntity(new ByteArrayEntity(jsonBody.getBytes()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }
            case 19: {
                request = new PrisRequest(UrlConstants.EASYREAD_HTTPS_URL + "/sns/register/mobile.atom", HttpMethod.POST);
                try {
                    JSONObject object = new JSONObject();
                    object.put("accountType", 1);
                    object.put("username", username);
                    // The password is sent as AuthEncoder.encode(auth), not as the raw value; the
                    // password-update body at case 20 does the same.
                    object.put("auth", AuthEncoder.encode(auth));
                    object.put("vcode", code);
                    object.put("nickname", nickname);
                    object.put("gender", gender);
                    final String jsonBody = object.toString();
                    request.setEntity(new ByteArrayEntity(jsonBody.getBytes()));
                } catch (JSONException e) {

                }
                break;
            }
            case 20: {
                request = new PrisRequest(UrlConstants.EASYREAD_HTTPS_URL + "/sns/auth/updateMobilePwd.atom", HttpMethod.POST);
                try {
                    JSONObject object = new JSONObject();
                    object.put("username", username);
                    object.put("auth", AuthEncoder.encode(auth));
                    object.put("vcode", code);
                    
                    final String jsonBody = object.toString();
                    request.setEntity(new ByteArrayEntity(jsonBody.getBytes()));
                } catch (JSONException e) {

                }
                break;
            }
            case 21: {
                request = new PrisRequest(UrlConstants.EASYREAD_HTTPS_URL + "/sns/auth/bindToMobile.atom", HttpMethod.POST);
                try {
                    JSONObject object = new JSONObject();
                    object.put("accountType", 1);
                    object.put("username", username);
                    object.put("vcode", code);

                    final String jsonBody = object.toString();
                    request.setEntity(new ByteArrayEntity(jsonBody.getBytes()));
                } catch (JSONException e) {

                }
                break;
            }
        }

        sendRequest(request);

    }

    @Override
    protected void onBackgroundMessage(int type, Object data) {
        // Each successful branch returns. Reaching the final notifyFailure therefore means the
        // reply was not a JSONObject, the task id was unknown, or a register or password-update
        // reply had no "userInfo" object.
        if (data != null && data instanceof JSONObject) {
            JSONObject json = (JSONObject) data;
            switch (getTaskId()) {
                case 2: {
                    // The code-request payload carries the username, the "code" value as its title
                    // and "validity" as its count. A missing field comes through as "" or 0
                    // through the opt getters.
                    String code = json.optString("code");
                    int validity = json.optInt("validity");
                    SocialPayload payload = new SocialPayload(username, null);
                    payload.setTitle(code);
                    payload.setCount(validity);
                    notifySuccess(0, payload);
                    return;
                }
                case 3: {
                    // "verifyResult" goes into count and "verifyDesc" into title, so the outcome
                    // is read from the payload; a missing result reads as 0, and the callback is
                    // still a success.
                    int verifyResult = json.optInt("verifyResult");
                    String verifyDesc = json.optString("verifyDesc");
                    SocialPayload payload = new SocialPayload(username, null);
                    payload.setCount(verifyResult);
                    payload.setTitle(verifyDesc);
                    notifySuccess(0, payload);
                    return;

                }
                case 19:
                case 20: {
                    JSONObject userJson = json.optJSONObject("userInfo");
                    if (userJson != null) {
                        AppUserInfo info = new AppUserInfo(userJson);
                        // The local login result keeps the raw value of auth as its password, not
                        // the encoded form that was sent.
                        LoginResult loginResult = new LoginResult(-5);
                        loginResult.setAccount(username);
                        loginResult.setUserName(username);
                        loginResult.setPassword(auth);
                        // The login is recorded with ServiceFacade, then the friends request is
                        // started and the login is saved to AccountStore; success is reported only
                        // after these steps.
                        ServiceFacade.getInstance().onLogin(info.getUserId(), loginResult);

                        SocialTaskManager.getUserFriendsRequest();
                        AccountStore.saveLogin(ShareTextHelper.getContext(), info.getUserId(), loginResult, info);
                        notifySuccess(0, info);
                        return;
                    }
                    break;
                }
                case 21: {
                    // The content of the bind reply is not read, so any JSON reply counts as
                    // success. The login result is saved under the facade's current user name and
                    // then queued on PrisTaskManager.
                    LoginResult loginResult = new LoginResult(-5);
                    loginResult.setAccount(username);
                    loginResult.setUserName(username);
                    WeiboAccountStore.saveLogin(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(), loginResult);
                    PrisTaskManager.getInstance().queueLoginResult(loginResult);
                    notifySuccess(0, null);
                    return;
                }
                default:
                    break;
            }
        }
        notifyFailure(0, null);
    }
}
