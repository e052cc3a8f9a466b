/*
 * Asks the server to hide a paid book, given by type and id. On a JSON reply it reports success
 * with the local subscribe id and the type, so the caller can update that entry.
 */
package com.netease.service.request;

import org.json.JSONObject;

import com.netease.framework.http.PrisRequest;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.request.SocialRequest;

public class HidePaidBookTask extends SocialRequest {
    private int type;
    private String bookId;
    private int subscribeId;

    private HidePaidBookTask() {
        super(224);
    }

    public static HidePaidBookTask create(int type, String bookId, int subscribeId) {
        HidePaidBookTask task = new HidePaidBookTask();
        task.type = type;
        task.bookId = bookId;
        task.subscribeId = subscribeId;
        return task;
    }

    @Override
    public void execute() {
        StringBuilder sb = new StringBuilder();
        // The type goes in as a number and the book id with surrounding whitespace removed.
        sb.append("/hidePaidBook.json?type=").append(type).append("&id=").append(bookId.trim());
        PrisRequest request = new PrisRequest(sb.toString());
        sendRequest(request);
    }

    @Override
    protected void onBackgroundMessage(int event, Object data) {
        if (data != null && (data instanceof JSONObject)) {
            // The reply's content isn't read; only its being a JSON object counts. extra1 carries
            // the subscribe id and extra2 the type.
            SocialPayload payload = new SocialPayload();
            payload.setExtra1(Integer.valueOf(subscribeId));
            payload.setExtra2(Integer.valueOf(type));
            notifySuccess(0, payload);
        } else {
            onMessage(0, null);
        }
    }

}
