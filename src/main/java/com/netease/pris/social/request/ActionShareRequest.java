/*
 * Builds one social request per instance through the static factories, which pick a task id and
 * fill only the fields that task uses. execute turns the task id and fields into a call to one of
 * three endpoints and sends it. The response then arrives in onBackgroundMessage, which reads the
 * same task id to decide how to parse it. Any response that is not a JSON object reports failure.
 */
package com.netease.pris.social.request;

import com.netease.framework.http.PrisRequest;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserCommentInfo;

import org.json.JSONObject;

/**
 * Comments and replies on items of the action feed, and the raw lists of an item's shares and of a
 * user's actions. Comments (31) and replies (53) come back as a comment with its prompt; the lists
 * (69) as the server's JSON.
 */
public class ActionShareRequest extends SocialRequest {

    private String itemId;
    private String userId;
    private String bookId;
    private String content;
    private String cursor;
    private int type;

    /**
     * Protected so that instances come from the factories, which set the task id that execute and
     * onBackgroundMessage switch on.
     */
    protected ActionShareRequest(int taskId) {
        super(taskId);
    }

    /**
     * A comment on an item.
     */
    public static SocialRequest createShare(String itemId, String content, int type) {
        ActionShareRequest r = new ActionShareRequest(31);
        r.itemId = itemId;
        r.content = content;
        r.type = type;
        return r;
    }

    /**
     * A reply to a user's comment on an item of a book.
     */
    public static SocialRequest createShare(String userId, String content, String bookId, String itemId, int type) {
        ActionShareRequest r = new ActionShareRequest(53);
        r.userId = userId;
        r.content = content;
        r.bookId = bookId;
        r.itemId = itemId;
        r.type = type;
        return r;
    }

    /**
     * A comment on an item addressed to a user.
     */
    public static SocialRequest createShare(String itemId, String targetUserId, String content) {
        // Shares task 53 with the book reply but sets no type or book id, so type is sent as 0 and
        // bookId is omitted.
        ActionShareRequest r = new ActionShareRequest(53);
        r.itemId = itemId;
        r.userId = targetUserId;
        r.content = content;
        return r;
    }

    /**
     * Who shared an item.
     */
    public static SocialRequest createList(String itemId, int type) {
        ActionShareRequest r = new ActionShareRequest(69);
        r.itemId = itemId;
        r.type = type;
        return r;
    }

    /**
     * A user's actions, from the cursor on (null for the first page).
     */
    public static SocialRequest createDetail(String userId, String cursor) {
        // Same task id as createList. Leaving itemId null is what sends this one to the user
        // actions endpoint.
        ActionShareRequest r = new ActionShareRequest(69);
        r.userId = userId;
        r.cursor = cursor;
        return r;
    }

    @Override
    public void execute() {
        PrisRequest req;
        switch (getTaskId()) {
            case 31:
            case 53:
                // Example: createShare("a", "hi", 2) sends id=a, type=2 and content=hi with no
                // toUid or bookId, since both stay null.
                req = new PrisRequest("/sns/action/comment.atom");
                req.addQueryParam("id", itemId);
                req.addQueryParam("type", String.valueOf(type));
                req.addQueryParam("content", content);
                if (userId != null) {
                    req.addQueryParam("toUid", userId);
                }
                if (bookId != null) {
                    req.addQueryParam("bookId", bookId);
                }
                break;
            default:
                // Any task id other than 31 and 53 takes this branch. An item id chooses the share
                // list, otherwise the user's actions are fetched.
                if (itemId != null) {
                    req = new PrisRequest("/sns/action/shareList.atom");
                    req.addQueryParam("id", itemId);
                    req.addQueryParam("type", String.valueOf(type));
                } else {
                    req = new PrisRequest("/sns/action/userActions.atom");
                    req.addQueryParam("uid", userId);
                    if (cursor != null) {
                        req.addQueryParam("cursor", cursor);
                    }
                }
                break;
        }
        sendRequest(req);
    }

    @Override
    protected void onBackgroundMessage(int what, Object message) {
        if (!(message instanceof JSONObject)) {
            notifyFailure(0, null);
            return;
        }
        JSONObject json = (JSONObject) message;
        switch (getTaskId()) {
            case 31:
            case 53: {
                JSONObject obj = json.optJSONObject("info");
                // A comment response without an "info" object counts as a failure even though it
                // was JSON.
                if (obj == null) {
                    notifyFailure(0, null);
                    return;
                }
                AppUserCommentInfo info = new AppUserCommentInfo(obj);
                // Tags the comment with the item id the request was made for.
                info.setSourceId(itemId);
                SocialPayload payload = new SocialPayload(info, null);
                JSONObject prompt = json.optJSONObject("prompt");
                if (prompt != null) {
                    // The prompt is optional, and without it extra1 stays unset.
                    payload.setExtra1(new AppPromptInfo(prompt));
                }
                notifySuccess(0, payload);
                break;
            }
            default:
                // List responses go to the caller unparsed, as the whole JSON object.
                notifySuccess(0, json);
                break;
        }
    }
}
