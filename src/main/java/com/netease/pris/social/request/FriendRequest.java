/*
 * Loads friend lists by task id: 24 for a given user's friends, 25 for a page at a full url, and
 * 52 for a basic-info list. Every reply is read the same way, as a "list" array plus a "next"
 * string. The one difference is that basic-info entries are built with the two-argument
 * AppUserFriendFollowInfo constructor. A JSON reply without "list" still succeeds, with an empty
 * list.
 */
package com.netease.pris.social.request;

import com.netease.framework.http.PrisRequest;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.data.AppUserFriendFollowInfo;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendRequest extends SocialRequest {
  private String userId;

  private String customUrl;

  protected FriendRequest(int taskId, String userId) {
    super(taskId);
    this.userId = userId;
  }

  public static SocialRequest friendsOf(String userId) {
    return new FriendRequest(24, userId);
  }

  /**
   * userId is stored, but execute uses only customUrl for this task.
   */
  public static SocialRequest friendsAtUrl(String userId, String url) {
    FriendRequest request = new FriendRequest(25, userId);
    request.customUrl = url;
    return request;
  }

  public static SocialRequest basicFriends() {
    return new FriendRequest(52, null);
  }

  @Override
  public void execute() {

    PrisRequest request = null;

    switch (getTaskId()) {
      case 24: {
        request = new PrisRequest("/sns/friendship/getfriends.atom");
        // With a null userId the call is sent without that parameter.
        if (userId != null) {
          request.addQueryParam("userId", userId);
        }
      }
        break;
      case 25: {
        request = new PrisRequest(customUrl);
      }
        break;
      case 52:
        request = new PrisRequest("/sns/friendship/getfriendsbasicinfo.atom");
        break;
    }
    sendRequest(request);
  }

  @Override
  protected void onBackgroundMessage(int what, Object msg) {
    if (msg != null && (msg instanceof JSONObject)) {

      List<AppUserFriendFollowInfo> infos = new LinkedList<AppUserFriendFollowInfo>();
      JSONObject object = (JSONObject) msg;
      JSONArray array = object.optJSONArray("list");
      if (array != null) {
        int count = array.length();
        if (getTaskId() == 52) {
          for (int i = 0; i < count; i++) {
            AppUserFriendFollowInfo info = new AppUserFriendFollowInfo(
                array.optJSONObject(i), 2);
            infos.add(info);
          }
        } else {
          for (int i = 0; i < count; i++) {
            AppUserFriendFollowInfo info = new AppUserFriendFollowInfo(
                array.optJSONObject(i));
            infos.add(info);
          }
        }
      }

      // "next" comes from optString, so it is "" when the reply has none.
      notifySuccess(
          0,
          new SocialPayload(infos, object.optString("next")));
    } else {
      // Only a reply that is not JSON fails here.
      notifyFailure(0, null);
    }
  }
}
