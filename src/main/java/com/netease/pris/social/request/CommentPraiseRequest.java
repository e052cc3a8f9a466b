/*
 * Sends a praise on a comment to the social server and turns the reply into a callback result. The
 * two factories build the same query and differ only in the task id they pass to the constructor.
 * onBackgroundMessage checks that id to choose the result: task 130 reports an optional
 * AppPromptInfo parsed from the reply's "prompt" object, and task 131 hands back the whole reply
 * as JSON text. The fields a factory sets must be in place before execute runs, because execute
 * reads them to build the query.
 */
package com.netease.pris.social.request;

import com.netease.framework.http.PrisRequest;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.data.AppPromptInfo;

import org.json.JSONObject;

public class CommentPraiseRequest extends SocialRequest {

    /**
     * Chooses the query key for targetId in execute: 0 gives "articleId", 1 gives "sourceId" and 2
     * gives "bookId"; any other value leaves the key null.
     */
    private int sourceType;
    private String targetId;
    private String commentId;
    private String topicId;

    protected CommentPraiseRequest(int type) {
        super(type);
    }

    public static CommentPraiseRequest createPraiseComment(
            int type, String targetId, String commentId, String topicId) {
        // The type argument is kept in sourceType, while the task id is fixed at 130;
        // onBackgroundMessage switches on that task id, not on the type.
        CommentPraiseRequest request = new CommentPraiseRequest(130);
        request.sourceType = type;
        request.targetId = targetId;
        request.commentId = commentId;
        request.topicId = topicId;
        return request;
    }

    public static CommentPraiseRequest createPraiseCommentJson(
            int type, String targetId, String commentId, String topicId) {
        CommentPraiseRequest request = new CommentPraiseRequest(
                131);
        request.sourceType = type;
        request.targetId = targetId;
        request.commentId = commentId;
        request.topicId = topicId;
        return request;
    }

    @Override
    public void execute() {
        String idKey = null;
        switch (sourceType) {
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

        // topicId is the only optional parameter; when it is null, no "cTopicId" is added to the
        // query.
        PrisRequest request = new PrisRequest("/sns/info/praiseOnComment.atom");
        request.addQueryParam(idKey, targetId);
        request.addQueryParam("cid", commentId);
        if (topicId != null) {
            request.addQueryParam("cTopicId", topicId);
        }
        sendRequest(request);
    }

    @Override
    protected void onBackgroundMessage(int type, Object data) {
        if (data != null && data instanceof JSONObject) {
            JSONObject json = (JSONObject) data;
            // A reply that is null or not a JSONObject goes to notifyFailure in the else branch; a
            // JSON reply under any task id other than 130 or 131 raises no callback.
            switch (getTaskId()) {
                case 130: {
                    JSONObject promptJson = json.optJSONObject("prompt");
                    if (promptJson != null) {
                        AppPromptInfo info = new AppPromptInfo(promptJson);
                        notifySuccess(0, info);
                    } else {
                        // A reply without a "prompt" object still counts as success, with a null
                        // result.
                        notifySuccess(0, null);
                    }
                    break;
                }
                case 131: {
                    // The praise reply is passed on raw: title holds the comment id so the caller
                    // can match it, and target holds the reply as JSON text.
                    SocialPayload payload = new SocialPayload();
                    payload.setTitle(commentId);
                    payload.setTarget(json.toString());
                    notifySuccess(0, payload);
                    break;
                }
            }
        } else {
            notifyFailure(0, null);
        }
    }
}
