/*
 * Fetches a page of master actions. Task 176 requests the first page from a fixed path, and 177
 * requests the url field as the next page. A JSON object reply becomes a SocialPayload holding the
 * parsed action list, the next-page link and the prompt texts. Any other reply goes to onMessage
 * with status 0.
 */
package com.netease.pris.social.request;

import com.netease.framework.http.PrisRequest;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.data.AppActionInfo;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterActionTask extends SocialRequest {
    
    /**
     * Next-page address requested by task 177.
     */
    String url;

    protected MasterActionTask(int type) {
        super(type);
    }

    public static MasterActionTask create() {
        return new MasterActionTask(176);
    }

    @Override
    public void execute() {
        PrisRequest request = null;
        switch (getTaskId()) {
            case 176: // first page
                request = new PrisRequest("/sns/info/getMasterAction.atom");
                break;
            case 177: // next page
                request = new PrisRequest(url);
                break;
        }
        // An id without a request fails at once and finishes, because nothing was sent.
        if (request == null) {
            notifyFailure(0, null);
            finish();
        } else {
            sendRequest(request);
        }

    }


    @Override
    protected void onBackgroundMessage(int status, Object jsonData) {
        if (jsonData != null && (jsonData instanceof JSONObject)) {
            JSONObject jsonObject = (JSONObject) jsonData;
            List<AppActionInfo> actionInfos = new LinkedList<AppActionInfo>();
            // A missing list gives an empty action list rather than a failure. Each array slot
            // becomes one AppActionInfo, in order.
            JSONArray array = jsonObject.optJSONArray("list");
            if (array != null) {
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject element = array.optJSONObject(i);
                    AppActionInfo actionInfo = new AppActionInfo(element);
                    actionInfos.add(actionInfo);
                }
            }
            // optString gives an empty string when next is absent, so the payload key is never
            // null.
            String nextPage = jsonObject.optString("next");
            
            String title = null;
            String tips = null;
            String prompt = null;
            // The prompt's desc goes to extra1 and its info to title; both stay null without a
            // prompt object. tips goes to extra2.
            JSONObject promptObject = jsonObject.optJSONObject("prompt");
            if (promptObject != null) {
                prompt = promptObject.optString("desc");
                title = promptObject.optString("info");
            }
            tips = jsonObject.optString("tips");
            SocialPayload payload = new SocialPayload();
            payload.setTarget(actionInfos);
            payload.setKey(nextPage);
            payload.setExtra1(prompt);
            payload.setTitle(title);
            payload.setExtra2(tips);
            notifySuccess(0, payload);
        } else {
            onMessage(0, (Object) null);
        }
    }
}
