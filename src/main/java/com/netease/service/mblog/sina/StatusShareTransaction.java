/*
 * Posts a status to Weibo's share endpoint on behalf of the stored login, either uploading a local
 * or resource picture or appending a link to the text. execute first loads the stored login. If
 * its status is below 2, it stores the credentials and submits an OAuthLoginTransaction token
 * refresh with this task as its callback, and onTaskSuccess resubmits this task so execute runs
 * again. Otherwise the login's credentials are pushed into MBlogAccountManager, the request is
 * built from those shared credentials and sent, and onSuccess turns the response's id into a
 * MblogPostResult.
 */
package com.netease.service.mblog.sina;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.TaskCallback;
import com.netease.http.multipart.ContentPart;
import com.netease.http.multipart.FilePart;
import com.netease.http.multipart.FormField;
import com.netease.http.multipart.MultipartEntity;
import com.netease.http.multipart.ResourcePart;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.image.DensityUtil;
import com.netease.service.mblog.base.ApiTask;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.MblogPostResult;
import com.netease.service.mblog.base.WeiboError;
import com.netease.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusShareTransaction extends ApiTask implements TaskCallback {

    /**
     * Built fresh by each execute run that gets past the credential checks.
     */
    private BaseRequest request;
    /**
     * True for link shares, where picPath is appended to the text instead of being uploaded.
     */
    private boolean textOnly = false;

    private LoginResult loginResult;

    private String picPath, content, latitude, longitude, extraText;

    protected StatusShareTransaction(int type) {
        super(type);
    }

    /**
     * Type is 4098 when picPath is non-empty, otherwise 4097. Both types build the same request.
     * buildShareRequest picks multipart or url-encoded from picPath and textOnly, not from the type.
     */
    public static CallbackTask createWithPicture(String extraText, String content, String picPath, String latitude,
            String longitude) {

        int type;
        if (DensityUtil.isEmpty(picPath)) {
            type = 4097;
        } else {
            type = 4098;
        }
        StatusShareTransaction tran = new StatusShareTransaction(type);
        tran.picPath = picPath;
        tran.content = content;
        tran.latitude = latitude;
        tran.longitude = longitude;
        tran.textOnly = false;
        tran.extraText = extraText;
        return tran;

    }

    /**
     * Type 4098 only when url starts with "http". Since textOnly is true, the request is always
     * url-encoded and a non-empty url is appended to the status text.
     */
    public static CallbackTask createWithUrl(String content, String url, String latitude, String longitude) {
        int type;
        if (DensityUtil.isEmpty(url) || !url.startsWith("http")) {
            type = 4097;
        } else {
            type = 4098;
        }
        StatusShareTransaction tran = new StatusShareTransaction(type);
        tran.picPath = url;
        tran.content = content;
        tran.latitude = latitude;
        tran.longitude = longitude;
        tran.textOnly = true;
        return tran;
    }

    /**
     * kind below 1 updates the primary state key and any other kind the secondary one; both then
     * save the token and secret.
     */
    private void storeCredentials(String token, String secret, int kind) {
        if (kind < 1) {
            MBlogAccountManager.getInstance().updateState(MBlogAccountManager.KEY_PRIMARY,
                    MBlogAccountManager.VALUE_PRIMARY);
        } else {
            MBlogAccountManager.getInstance().updateState(MBlogAccountManager.KEY_SECONDARY,
                    MBlogAccountManager.VALUE_SECONDARY);
        }

        MBlogAccountManager.getInstance().saveCredentials(token, secret);
    }

    /**
     * Returns false when there is no login or its token is empty. The secret may be empty.
     */
    private boolean applyCredentials(LoginResult loginResult) {
        if (loginResult != null && !DensityUtil.isEmpty(loginResult.getToken())) {
            storeCredentials(loginResult.getToken(), loginResult.getSecret(), loginResult.getKind());
            return true;
        }
        return false;
    }

    @Override
    public void execute() {

        // Read again on every run, so the run after a token refresh sees the updated store.
        loginResult = WeiboAccountStore.getLoginAnyState(3);

        if ((loginResult != null) && (loginResult.getStatus() < 2)) {
            // refresh the access token first; this task is queued again once that succeeds
            storeCredentials(loginResult.getToken(), loginResult.getSecret(), loginResult.getKind());
            OAuthLoginTransaction task = OAuthLoginTransaction.createFromToken();
            task.setCallback((TaskCallback) this);
            getManager().submit(task);
        } else {
            // Without a usable token the task fails with -2 and finishes.
            if (!applyCredentials(loginResult)) {
                notifyFailure(-2, null);
                Logger.d("***********", "Error  withou token & secret to send blog");
                finish();
            } else {
                // A login with no cache key is saved through the manager before posting.
                if (loginResult.getCacheKey() == null) {
                    MBlogAccountManager.getInstance().saveLogin(loginResult, null);
                }

                switch (getType()) {
                    case 4097:
                    case 4098:
                        request = buildShareRequest(this.content, this.latitude, this.longitude, this.picPath);
                        break;

                    default:
                        break;
                }

                // A null request comes from a picture part that raised FileNotFoundException. It
                // is reported as -4.
                if (request == null || isCancelled()) {

                    notifyFailure(-4, null);
                    finish();
                } else {
                    sendRequest(request);
                }
            }
        }
    }

    @Override
    public void onSuccess(String content) {
        // parseUid returns null on invalid JSON or a missing id, which is reported as -1. A
        // cancelled task reports nothing.
        MblogPostResult result = null;
        switch (getType()) {
            case 4097:
            case 4098:

                result = parseUid(content);
                break;
            default:
                break;
        }
        if (!isCancelled()) {
            if (result != null) {
                notifySuccess(0, result);
            } else {
                notifyFailure(-1, null);
            }
        }
    }

    @Override
    public void onError(int retCode, String message) {
        // Attaches the login's uid so the listener can tell which account failed.
        WeiboError error = MBlogAccountManager.getInstance().createError(retCode, message);
        if (loginResult != null) {
            error.setUid(loginResult.getId());
        }
        notifyFailure(error.code, error);
    }

    /**
     * Takes the response's top-level id, normalized, as the result's userId; an empty id counts as
     * failure.
     */
    private MblogPostResult parseUid(String json) {
        MblogPostResult result = new MblogPostResult(3);
        try {
            JSONObject jso = new JSONObject(json);
            result.setUserId(StringUtil.normalize(jso.optString("id")));
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        if (result == null || DensityUtil.isEmpty(result.getUserId())) {
            result = null;
        }
        return result;
    }

    private BaseRequest buildShareRequest(String content, String latitude, String longitude, String picPath) {

        BaseRequest request = null;

        // Multipart only when the share is not text-only and a picture path is given. Everything
        // else goes through the url-encoded branch.
        if (!textOnly && !DensityUtil.isEmpty(picPath)) {
            StringBuffer sb = new StringBuffer();
            sb.append(MBlogAccountManager.getInstance().getApiUrl("/2/statuses/share.json"));

            try {
                List<ContentPart> parts = new ArrayList<ContentPart>();
                parts.add(new FormField("access_token",
                        MBlogAccountManager.getInstance().getCredentials().accessToken, "utf-8"));
                parts.add(new FormField("status", content, "utf-8"));

                if (!StringUtil.isEmpty(latitude)) {
                    parts.add(new FormField("lat", latitude, "utf-8"));
                }
                if (!StringUtil.isEmpty(longitude)) {
                    parts.add(new FormField("long", longitude, "utf-8"));
                }
                if (picPath.startsWith("android_res://")) {
                    parts.add(new FilePart("pic", new ResourcePart(ShareTextHelper.getContext(), picPath)));
                } else {
                    File pic = new File(picPath);
                    // A missing file adds no pic part, so the status is posted without a picture.
                    if (pic.exists())
                        parts.add(new FilePart("pic", pic));
                }

                ContentPart[] p = new ContentPart[parts.size()];
                parts.toArray(p);
                MultipartEntity m = new MultipartEntity(p);
                request = new BaseRequest(sb.toString(), HttpMethod.POST);
                request.setEntity(m);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {

            // 不带图片发送
            StringBuffer sb = new StringBuffer();
            sb.append(MBlogAccountManager.getInstance().getApiUrl("/2/statuses/share.json"));

            List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();

            postData.add(new BasicNameValuePair("access_token", MBlogAccountManager.getInstance().getCredentials().accessToken));
            // For a link share the status becomes the content, a space, then the link. Otherwise
            // it is the content alone.
            postData.add(new BasicNameValuePair("status",
                    textOnly && !DensityUtil.isEmpty(picPath) ? content + " " + picPath : content));

            if (!StringUtil.isEmpty(latitude)) {
                postData.add(new BasicNameValuePair("lat", latitude));

            }
            if (!StringUtil.isEmpty(longitude)) {
                postData.add(new BasicNameValuePair("long", longitude));

            }

            UrlEncodedFormEntity entity = null;
            try {
                entity = new UrlEncodedFormEntity(postData, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            request = new BaseRequest(sb.toString(), HttpMethod.POST);
            // If UTF-8 encoding failed, the POST is sent with no body.
            if (entity != null) {
                request.setEntity(entity);
            }
        }
        return request;
    }

    @Override
    public void onTaskSuccess(int taskType, int stage, int code, Object responseObject) {
        getManager().submit(this);
    }

    @Override
    public void onTaskFailure(int taskType, int stage, int code, Object responseObject) {
        if (responseObject != null) {
            if (responseObject instanceof WeiboError) {
                responseObject = MBlogAccountManager.getInstance().toError((WeiboError) responseObject);
            }
        }
        notifyFailure(taskType, responseObject);
        finish();
    }

}
