/*
 * Looks up the author behind a subscription by sending its id, URL-encoded, as sourceUuid, and
 * turns the JSON reply into a SocialPayload. The target flag is true only when resCode is 0, an
 * authorUserId is present and hasFollowed equals 0, and only then are the id, name and image URL
 * copied. Otherwise, including on a JSON parse error, the task still succeeds with target false,
 * id -1 and empty strings.
 */
package com.netease.service.task;

import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.DeliveryTask;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.SocialPayload;
import com.netease.util.UrlEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorFollowRequest extends ProtocolRequest {
    private final Subscribe subscribe;

    private AuthorFollowRequest(Subscribe subscribe) {
        super(3012);
        this.subscribe = subscribe;
    }

    public static AuthorFollowRequest create(Subscribe subscribe) {
        return new AuthorFollowRequest(subscribe);
    }

    @Override
    public void execute() {
        deliver(new PrisRequest("/author/" + "getUserId.json?" + "sourceUuid"
                + "=" + UrlEncoder.encode(subscribe.getId())));
    }

    @Override
    public DeliveryTask createDelivery(Object data, int priority, int group) {
        return new DeliveryTask(this, data, priority, group);
    }

    @Override
    protected void onBackgroundMessage(int statusCode, Object payload) {
        long authorUserId = -1;
        if (payload != null && payload instanceof String) {
            JSONObject json = null;
            boolean hasFollow = false;
            StringBuilder authorName = new StringBuilder();
            StringBuilder imageUrl = new StringBuilder();
            try {
                json = new JSONObject((String) payload);
                // For example resCode 0, authorUserId 42 and hasFollowed 0 fill every field, while
                // hasFollowed 1 leaves target false and id -1.
                if (json.optInt("resCode") == 0 && json.optLong("authorUserId", -1) != -1
                        && json.optInt("hasFollowed", -1) == 0) {
                    hasFollow = true;
                    authorUserId = json.optLong("authorUserId", -1);
                    authorName.append(json.optString("authorName"));
                    imageUrl.append(json.optString("imageUrl"));
                } else {
                    hasFollow = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SocialPayload socialPayload = new SocialPayload();
            socialPayload.setTarget(hasFollow);
            socialPayload.setExtra1(authorUserId);
            socialPayload.setExtra2(authorName.toString());
            socialPayload.setExtra3(imageUrl.toString());
            notifySuccess(0, socialPayload);
        } else {
            // A missing or non-string body goes through the inherited onMessage, which for status
            // 0 ends in notifyFailure(0, null).
            onMessage(0, null);
        }
    }
}
