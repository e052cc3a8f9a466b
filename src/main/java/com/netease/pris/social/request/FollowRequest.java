/*
 * Follows (task 27) or unfollows (task 28) one user, sending userId as a query parameter. For a
 * follow, success carries the AppUserFriendFollowInfo built from "friendFollowInfo". For an
 * unfollow, any JSON reply counts as success and only the userId is passed back. Failures raised
 * through onMessage are wrapped in a SocialPayload whose target is userId, so such a failure
 * carries the user it concerned.
 */
package com.netease.pris.social.request;

import com.netease.framework.http.PrisRequest;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.data.AppUserFriendFollowInfo;

import org.json.JSONObject;

public class FollowRequest extends SocialRequest {

    private String userId;

    protected FollowRequest(int taskId, String userId) {
        super(taskId);
        this.userId = userId;
    }

    public static FollowRequest follow(String userId) {
        return new FollowRequest(27, userId);
    }

    public static FollowRequest cancelFollow(String userId) {
        return new FollowRequest(28, userId);
    }

    @Override
    public void execute() {

        PrisRequest request = null;
        switch (getTaskId()) {
        case 27:
            request = new PrisRequest("/sns/friendship/follow.atom");
            request.addQueryParam("userId", userId);
            request.addQueryParam("r", String.valueOf(1));
            break;
        case 28:
            request = new PrisRequest("/sns/friendship/cancalFollow.atom");
            request.addQueryParam("userId", userId);
            break;
        default:
            break;
        }
        sendRequest(request);
    }

    @Override
    protected void onBackgroundMessage(int what, Object msg) {
        boolean result = false;
        if (msg != null && (msg instanceof JSONObject)) {
            JSONObject object = (JSONObject) msg;
            AppUserFriendFollowInfo info;
            switch (getTaskId()) {
            case 27:
                object = object.optJSONObject("friendFollowInfo");
                if (object != null) {
                    info = new AppUserFriendFollowInfo(object);
                    notifySuccess(0, info);
                    result = true;
                }
                break;
            case 28:
                // Returns before the failure check, with the userId rather than parsed data as the
                // result.
                notifySuccess(0, userId);
                return;
            default:
                break;
            }

        }
        // Reached when the reply is not JSON, when a follow reply lacks "friendFollowInfo", or
        // when the task id is unknown. This path calls notifyFailure directly, so unlike onMessage
        // it does not wrap userId.
        if (!result) {
            notifyFailure(0, null);
        }
    }

    @Override
    protected void onMessage(int what, Object msg) {
        // Replaces SocialRequest.onMessage: the original message becomes the payload body, and the
        // code is passed through unchanged.
        SocialPayload payload = new SocialPayload(msg, null);
        payload.setTarget(userId);
        notifyFailure(what, payload);
    }
}
