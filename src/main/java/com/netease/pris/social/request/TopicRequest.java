/*
 * Lists the topics of a book chapter (task 160), loads a further page from a url (161), or posts a
 * new topic (162). execute checks for a null request itself and, in that case, reports
 * notifyFailure(0, null) and calls finish() instead of sending. A listing reply becomes a
 * SocialPayload of AppUserTopicCommentInfo with the total count, the "next" string, and a type
 * tally in position. A new-topic reply carries the created topic as target and any prompt as
 * extra1.
 */
package com.netease.pris.social.request;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserTopicCommentInfo;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class TopicRequest extends SocialRequest {

    String bookId;

    String chapterId;

    String content;

    String title;

    String url;

    protected TopicRequest(int taskId) {
        super(taskId);
    }

    public static TopicRequest topicsOf(String bookId, String chapterId) {
        TopicRequest request = new TopicRequest(160);
        request.bookId = bookId;
        request.chapterId = chapterId;
        return request;
    }

    public static TopicRequest topicsAtUrl(String url) {
        TopicRequest request = new TopicRequest(161);
        request.url = url;
        return request;
    }

    public static TopicRequest newTopic(String bookId, String chapterId, String title,
            String content) {
        TopicRequest request = new TopicRequest(162);
        request.bookId = bookId;
        request.chapterId = chapterId;
        request.title = title;
        request.content = content;
        return request;
    }

    @Override
    public void execute() {

        PrisRequest request = null;

        switch (getTaskId()) {
        case 160:
            request = new PrisRequest("/sns/info/getTopics.atom");
            request.addQueryParam("bookId", bookId);
            request.addQueryParam("chapterId", chapterId);
            break;
        case 161:
            request = new PrisRequest(url);
            break;
        case 162:
            // bookId and chapterId go as query parameters, while title and content form the JSON
            // body of the POST.
            request = new PrisRequest("/sns/info/topicAdd.atom", HttpMethod.POST);
            request.addQueryParam("bookId", bookId);
            request.addQueryParam("chapterId", chapterId);
            JSONObject obj = new JSONObject();
            try {
                obj.put("title", title);
                obj.put("content", content);
                request.setEntity(new ByteArrayEntity(obj.toString().getBytes()));
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while building the body drops the request, so the task fails below
                // without sending.
                request = null;
            }
            break;
        }

        // request is null when building the body failed, or when the task id has no case.
        if (request == null) {
            notifyFailure(0, null);
            finish();
        } else {
            sendRequest(request);
        }
    }

    @Override
    protected void onBackgroundMessage(int what, Object msg) {
        if (msg != null && (msg instanceof JSONObject)) {
            JSONObject object = (JSONObject) msg;
            List<AppUserTopicCommentInfo> infos;
            JSONArray array;
            AppUserTopicCommentInfo info;
            AppPromptInfo promptInfo = null;
            switch (getTaskId()) {
            case 160:
            case 161:
                int count = 0;
                String next = null;
                int position = 0;

                // Without an "all" object the listing still succeeds: empty list, count 0, next
                // null and position 0.
                object = object.optJSONObject("all");
                infos = new LinkedList<AppUserTopicCommentInfo>();
                if (object != null) {
                    count = object.optInt("totalcount");
                    // optString gives "" when "all" has no "next", whereas a missing "all" leaves
                    // next null.
                    next = object.optString("next");

                    array = object.optJSONArray("list");
                    if (array != null) {
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject detail = array.optJSONObject(i);
                            info = new AppUserTopicCommentInfo(detail);
                            infos.add(info);

                            // counts the topics of type 1
                            if (info.getType() == 1) {
                                // For example, entries of types 1, 2 and 1 give position 2.
                                position++;
                            }
                        }
                    }
                }

                SocialPayload pl = new SocialPayload(infos, next);
                pl.setCount(count);
                pl.setPosition(position);

                notifySuccess(0, pl);
                break;
            case 162:
                // "info" and "prompt" are both optional; either may be null in the payload, and
                // success is reported anyway.
                JSONObject obj = object.optJSONObject("info");
                info = null;
                if (obj != null) {
                    info = new AppUserTopicCommentInfo(obj);
                }

                obj = object.optJSONObject("prompt");
                promptInfo = null;
                if (obj != null) {
                    promptInfo = new AppPromptInfo(obj);
                }

                SocialPayload payload = new SocialPayload();
                payload.setTarget(info);
                payload.setExtra1(promptInfo);
                notifySuccess(0, payload);
            default:
                break;
            }
        } else {
            // Goes to SocialRequest.onMessage, which reports notifyFailure(0, null).
            onMessage(0, null);
        }
    }
}
