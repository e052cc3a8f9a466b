/*
 * Shares an article with a Sina microblog account through the server. create stores the article id
 * and text. execute reads the stored login for account type 3 and, when it has an access token,
 * posts a JSON body to the picShare.atom endpoint. onBackgroundMessage turns the reply's resCode
 * into success or failure. onMessage marks that stored login invalid on codes 501 and 502, then
 * passes the message to the normal handling.
 */
package com.netease.service.request;

import android.text.TextUtils;
import android.util.Log;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.protocol.UrlConstants;
import com.netease.pris.social.request.SocialRequest;
import com.netease.service.mblog.base.LoginResult;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareArticleToSinaTransaction extends SocialRequest {

    protected ShareArticleToSinaTransaction() {
        // Uses task id 118. Fields are filled by create, not by the constructor.
        super(118);
    }

    public static ShareArticleToSinaTransaction create(String id, String text) {
        ShareArticleToSinaTransaction result = new ShareArticleToSinaTransaction();
        result.articleId = id;
        result.status = text;
        return result;
    }

    private String articleId;
    private String status;
    private final String tag = "PRISShareArticleToSinaTransaction";

    @Override
    public void execute() {
        // Without an article id, the task ends without reporting success or failure.
        if (articleId == null) {
            finish();
            return;
        }
        if (status == null) {
            // Null text is sent as an empty status.
            status = "";
        }
        try {
            // The login is read with the same key, 3, that onMessage later passes to markInvalid.
            LoginResult lr = WeiboAccountStore.getLoginAnyState(3);
            // A missing login or an empty token also ends the task without a report.
            if (lr == null) {
                finish();
            } else {
                String accessToken = lr.getAccessToken();
                if (TextUtils.isEmpty(accessToken)) {
                    finish();
                } else {
                    JSONObject reqData = new JSONObject();
                    reqData.put("account_type", "sinamblog");
                    reqData.put("id", articleId);
                    reqData.put("status", status);
                    reqData.put("access_token", accessToken);
                    Log.d(tag, "onTransaction --> id: " + articleId);
                    // The URL is EASYREAD_URL followed by "/picShare.atom", and the body holds the
                    // account type, id, status and token.
                    PrisRequest request = new PrisRequest(UrlConstants.EASYREAD_URL
                            + "/picShare.atom", HttpMethod.POST);
                    request.setEntity(new ByteArrayEntity(reqData.toString().getBytes()));
                    sendRequest(request);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onBackgroundMessage(int msgCode, Object userMsg) {
        if(userMsg != null && userMsg instanceof JSONObject){
            JSONObject object = (JSONObject) userMsg;
            // optInt returns 0 when resCode is missing, so such a reply counts as success. Any
            // other code becomes the failure code, with resDesc as the payload.
            int resCode = object.optInt("resCode");
            if(resCode == 0){
                notifySuccess(msgCode, null);
            }else{
                notifyFailure(resCode, object.optString("resDesc"));
            }
        }else{
            // A null or non-object reply fails with the original code and payload.
            notifyFailure(msgCode, userMsg);
        }
    }

    @Override
    protected void onMessage(int msgCode, Object userMsg) {
        switch (msgCode) {
            // Codes 501 and 502 share one branch that invalidates the stored login. Every code,
            // including these, then reaches super.onMessage.
            case 502:
            case 501:
                WeiboAccountStore.markInvalid(3);
            default:
                break;
        }
        super.onMessage(msgCode, userMsg);
    }

}
