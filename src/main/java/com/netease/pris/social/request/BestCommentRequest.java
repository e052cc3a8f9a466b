/*
 * Fetches comments for an article, chapter or book and turns the JSON reply into a SocialPayload.
 * The factories fix the task id: 128 for best comments, optionally narrowed to a topic, and 129
 * for all comments. execute builds the query from idType and idValue, and onBackgroundMessage
 * picks the parser by that same task id. parseBest merges the "best" and "all" lists into one list
 * and records how many entries at its front came from "best"; parseAll passes the "all" object on
 * as JSON text.
 */
package com.netease.pris.social.request;

import com.netease.framework.http.PrisRequest;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.data.AppUserCommentInfo;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BestCommentRequest extends SocialRequest {

  private int idType;

  private String idValue;

  private int pageSize;

  private String topicId;

  final boolean enabled = true;

  protected BestCommentRequest(int taskId) {
    super(taskId);
  }

  public static BestCommentRequest forBest(int type, String idvalue, int pageSize) {
    // Task id 128 is what makes onBackgroundMessage send the reply to parseBest.
    BestCommentRequest re = new BestCommentRequest(128);
    re.idType = type;
    re.idValue = idvalue;
    re.pageSize = pageSize;
    return re;
  }

  public static BestCommentRequest forAll(int type, String idvalue, int pageSize) {
    BestCommentRequest re = new BestCommentRequest(129);
    re.idType = type;
    re.idValue = idvalue;
    re.pageSize = pageSize;
    return re;
  }

  /**
   * Shares task id 128 with forBest, so its reply is parsed the same way; topicId is what adds the
   * cTopicId parameter in execute.
   */
  public static BestCommentRequest forBestTopic(int type, String idvalue, String topicId) {
    BestCommentRequest re = new BestCommentRequest(128);
    re.idType = type;
    re.idValue = idvalue;
    re.topicId = topicId;
    return re;
  }

  @Override
  public void execute() {
    String key = null;
    // 0: article, 1: chapter, 2: book
    switch (idType) {
      case 0:
        key = "articleId";
        break;
      case 1:
        key = "sourceId";
        break;
      case 2:
        key = "bookId";
        break;
      default:
        break;
    }
    PrisRequest request = new PrisRequest("/sns/info/getBestComments.atom");
    request.addQueryParam(key, idValue);
    if (topicId != null) {
      request.addQueryParam("cTopicId", topicId);
    }

    sendRequest(request);
  }

  @Override
  protected void onMessage(int what, Object msg) {
    super.onMessage(what, msg);
  }

  @Override
  protected void onBackgroundMessage(int what, Object msg) {
    // Only task ids 128 and 129 are handled; any other id gives no callback from here.
    switch (getTaskId()) {
      case 128:
        parseBest(msg);
        break;
      case 129:
        parseAll(msg);
        break;
    }
  }

  private void parseBest(Object msg) {
    if (msg != null && msg instanceof JSONObject) {
      JSONObject object = (JSONObject) msg;

      // 比较精彩
      List<AppUserCommentInfo> topicInfos = null;
      int bestSize = 0;

      JSONObject detail = object.optJSONObject("best");
      if (detail != null && detail.optJSONArray("list") != null) {
        JSONArray array = detail.optJSONArray("list");
        int count = array.length();
        topicInfos = new LinkedList<AppUserCommentInfo>();
        for (int i = 0; i < count; i++) {
          AppUserCommentInfo infoOfBest = new AppUserCommentInfo(array.optJSONObject(i));
          topicInfos.add(infoOfBest);
        }
      }

      // bestSize counts the "best" entries at the head of the merged list. For example, 3 best and
      // 10 all give a 13-item list with count 3: entries 0–2 come from "best" and entries 3–12
      // from "all".
      bestSize = (topicInfos != null ? topicInfos.size() : 0);

      String next = null;

      detail = object.optJSONObject("all");
      // Created even when "best" is missing, so that "all" items can be appended and an empty list
      // rather than null is delivered.
      if (topicInfos == null) {
        topicInfos = new LinkedList<AppUserCommentInfo>();
      }

      if (detail != null) {
        // optString returns "" when "next" is absent; next stays null only when the whole "all"
        // object is missing.
        next = detail.optString("next");

        JSONArray array = detail.optJSONArray("list");
        if (array != null) {
          int count = array.length();
          for (int i = 0; i < count; i++) {
            AppUserCommentInfo infoOfAll = new AppUserCommentInfo(array.optJSONObject(i));
            topicInfos.add(infoOfAll);
          }
        }
      }

      SocialPayload payload = new SocialPayload(topicInfos, next);
      payload.setCount(bestSize);
      notifySuccess(0, payload);
    } else {
      // A reply that is not JSON goes through onMessage to SocialRequest's notifyFailure.
      onMessage(0, null);
    }
  }

  private void parseAll(Object msg) {
    boolean result = false;
    if (msg != null && msg instanceof JSONObject) {
      result = true;

      JSONObject object = (JSONObject) msg;
      // Failure happens only when the reply is not JSON or has no "all" object; on success the
      // payload carries the object's JSON text rather than parsed entries.
      object = object.optJSONObject("all");
      result = object != null;
      if (result) {
        String next = object.optString("next");
        notifySuccess(0, new SocialPayload(object.toString(), next));
      }
    }
    if (!result) {
      onMessage(0, null);
    }
  }

}
