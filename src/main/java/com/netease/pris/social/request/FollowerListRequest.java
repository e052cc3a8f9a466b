/*
 * Loads a page of followers as AppUserFriendFollowInfo objects. Task 22 queries
 * "/sns/friendship/getFollowers.atom", adding a userId parameter only when one is given, and task
 * 23 follows a URL taken from an earlier page. The reply's "list" array becomes a LinkedList,
 * which is sent to listeners in a SocialPayload together with the reply's "next" value.
 */
package com.netease.pris.social.request;

import com.netease.framework.http.PrisRequest;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.data.AppUserFriendFollowInfo;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowerListRequest extends SocialRequest {

    private String userId;
    private String url;

    /**
     * The task id passed to super tells the first page (22) from a follow-up page (23).
     */
    protected FollowerListRequest(int type, String userId) {
        super(type);
        this.userId= userId;
    }
    
    public static SocialRequest forUser(String userId) {
        return new FollowerListRequest(22, userId);
    }
    
    public static SocialRequest forUserWithUrl(String userId, String url) {
        final FollowerListRequest request = new FollowerListRequest(23, userId);
        request.url = url;
        return request;
    }

    @Override
    public void execute() {
        final PrisRequest request;
        // A stored URL takes precedence and is sent as given, so userId is not appended to it.
        if (this.url != null) {
            request = new PrisRequest(this.url);
        } else {
            request = new PrisRequest("/sns/friendship/getFollowers.atom");
            // With a null userId the request has no userId parameter.
            if (this.userId != null) {            
                request.addQueryParam("userId", this.userId);
            }
        }
        sendRequest(request);
    }
    
    @Override
    protected void onBackgroundMessage(int stringId, Object data) {
        if (data != null && (data instanceof JSONObject)) {
            // A reply without a "list" array still counts as success and delivers an empty list.
            final List<AppUserFriendFollowInfo> ret = new LinkedList<AppUserFriendFollowInfo>();
            final JSONObject jsonObject = (JSONObject)data;
            final JSONArray array = jsonObject.optJSONArray("list");
            if (array != null) {
                for (int i = 0, n = array.length(); i < n ; i++) {
                    final AppUserFriendFollowInfo info = new AppUserFriendFollowInfo(array.optJSONObject(i));
                    ret.add(info);
                }
            }
            // "next" is "" when the reply has none.
            final SocialPayload p = new SocialPayload(ret, jsonObject.optString("next"));
            notifySuccess(0, p);
        } else {
            notifyFailure(0, null);
        }
    }
}
