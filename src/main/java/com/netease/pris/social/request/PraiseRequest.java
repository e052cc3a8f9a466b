/*
 * Sends a praise or a dispraise for an article, a source or a book, and reports the server reply.
 * The factories fix task id 29 or 30 along with the target type. execute takes the query key from
 * the target type and the endpoint from the task id, and onBackgroundMessage parses the reply
 * according to the same task id.
 */
package com.netease.pris.social.request;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.cache.HeadlineStore;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserActionRemarkInfo;

import org.json.JSONObject;

public class PraiseRequest extends SocialRequest {

    private String targetId;
    private int targetType;

    protected PraiseRequest(int type, String targetId) {
        super(type);
        this.targetId = targetId;
    }

    public static SocialRequest createPraise(String targetId, int type) {
        PraiseRequest request = new PraiseRequest(29, targetId);
        request.targetType = type;
        return request;
    }
    
    public static SocialRequest createDispraise(String targetId, int type) {
        PraiseRequest request = new PraiseRequest(30, targetId);
        request.targetType = type;
        return request;
    }

    @Override
    public void execute() {
        PrisRequest request = null;
        String idKey = null;
        // 0 maps to "articleId", 1 to "sourceId" and 2 to "bookId"; any other value leaves idKey
        // null.
        switch (targetType) {
            case 0:
                idKey = "articleId";
                break;
            case 1:
                idKey = "sourceId";
                break;
            case 2:
                idKey = "bookId";
                break;
        }
        switch (getTaskId()) {
            case 29:
                request = new PrisRequest("/sns/info/praise.atom");
                request.addQueryParam(idKey, targetId);
                // Only the praise request sends "r", with the value 1.
                request.addQueryParam("r", String.valueOf(1));
                break;
            case 30:
                request = new PrisRequest("/sns/info/dispraise.atom");
                request.addQueryParam(idKey, targetId);
                break;
            default:
                break;
        }

        sendRequest(request);

    }

    @Override
    protected void onBackgroundMessage(int type, Object data) {
        if (data != null && data instanceof JSONObject) {
            JSONObject json = (JSONObject) data;
            switch (getTaskId()) {
                case 29: {
                    // A praise reply without an "info" object falls through to notifyFailure; when
                    // a "prompt" object is present, it is attached to the payload as extra1.
                    JSONObject infoJson = json.optJSONObject("info");
                    if (infoJson != null) {
                        AppUserActionRemarkInfo info = new AppUserActionRemarkInfo(infoJson);
                        SocialPayload payload = new SocialPayload(info, null);
                        JSONObject promptJson = json.optJSONObject("prompt");
                        if (promptJson != null) {
                            AppPromptInfo promptInfo = new AppPromptInfo(promptJson);
                            payload.setExtra1(promptInfo);
                        }
                        notifySuccess(0, payload);
                        // The local bump count for targetId in HeadlineStore grows by one only for
                        // praise, and only after the success callback has been made.
                        HeadlineStore.increaseBumpCount(ShareTextHelper.getContext(), targetId, 1);
                        return;
                    }
                    break;
                }
                case 30: {
                    // Dispraise ignores the reply body and returns the target id as its result.
                    notifySuccess(0, targetId);
                    return;
                }
                default:
                    break;
            }
            
        }
        notifyFailure(0, null);
    }
}
