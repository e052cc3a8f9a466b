/*
 * Posts shared text for a book and reports the web address from the reply. The source and article
 * ids go as query parameters and the text as the request body.
 */
package com.netease.service.request;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.social.request.SocialRequest;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class TextShareTask extends SocialRequest {
    private String sourceUuid;
    private String articleUuid;
    private String content;

    private TextShareTask() {
        super(267);
    }

    public static TextShareTask create(String sourceUuid, String articleUuid, String shareText) {
        TextShareTask task = new TextShareTask();
        task.sourceUuid = sourceUuid;
        task.articleUuid = articleUuid;
        task.content = shareText;
        return task;
    }

    @Override
    public void execute() {
        BaseRequest request = new PrisRequest("/book/textShare.json", HttpMethod.POST);
        request.addQueryParam("sourceUuid", sourceUuid);
        request.addQueryParam("articleUuid", articleUuid);
        // getBytes encodes the text with the platform default charset.
        request.setEntity(new ByteArrayEntity(content.getBytes()));
        sendRequest(request);
    }

    @Override
    protected void onBackgroundMessage(int event, Object data) {
        if (data != null && (data instanceof JSONObject)) {
            JSONObject json = (JSONObject)data;
            // A reply with no url still counts as success; optString then yields an empty string.
            String webUrl = json.optString("url");
            notifySuccess(0, webUrl);
        } else {
            onMessage(0, null);
        }
    }
}
