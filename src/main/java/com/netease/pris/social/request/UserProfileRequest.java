/*
 * Fetches user info (task 12), author info (209), or an author's subscription list from a url
 * (210), and parses the reply by task id. A user-info reply gives an AppUserInfo plus an optional
 * level prompt. When that info is the signed-in user's own and the session is not a guest, it also
 * updates ServiceFacade's login name and the AccountStore record of the current account. An author
 * reply gives a list of Subscribe entries with the AppAuthorInfo as extra1 and any "more" url.
 */
package com.netease.pris.social.request;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.data.AppAuthorInfo;
import com.netease.pris.social.data.AppLevelPromptInfo;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileRequest extends SocialRequest {

    private String userId;

    private AppUserProfileInfo profile;

    protected UserProfileRequest(int taskId, String userId) {
        super(taskId);
        this.userId = userId;
    }

    public static UserProfileRequest userInfo(String userId) {
        return new UserProfileRequest(12, userId);
    }

    public static UserProfileRequest authorInfo(String userId) {
        return new UserProfileRequest(209, userId);
    }

    public static UserProfileRequest authorSubscribes(String url) {
        return new UserProfileRequest(210, url);
    }

    @Override
    public void execute() {
        PrisRequest request = null;
        switch (getTaskId()) {
        case 12: {
            request = new PrisRequest("/sns/user/getUserInfo.atom");
            if (userId != null) {
                request.addQueryParam("userId", userId);
                // When the userId is the current display name, or is null, the request is flagged
                // silent and background.
                if (userId.equals(ServiceFacade.getInstance().getDisplayName())) {
                    request.setSilent(true);
                    request.setBackground(true);
                }
            } else {
                request.setSilent(true);
                request.setBackground(true);
            }
        }
            break;
        case 11: {
            request = new PrisRequest("/sns/user/getUserProfile.atom");
        }
            break;
        case 18: {
            request = new PrisRequest("/sns/user/updateInfo.atom", HttpMethod.POST);
            JSONObject object = new JSONObject();
            try {
                object.put("userProfileInfo", profile.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request.setEntity(new ByteArrayEntity(object.toString().getBytes()));
        }
            break;

        case 209: {
            request = new PrisRequest("/sns/user/getAuthorInfo.json");
            request.addQueryParam("userId", userId);
        }
            break;
        case 210: {
            // for this task the userId field holds the request url
            request = new PrisRequest(userId);
        }
            break;
        }
        sendRequest(request);
    }

    @Override
    protected void onBackgroundMessage(int what, Object msg) {
        boolean result = false;
        AppUserInfo info = null;
        AppAuthorInfo authorInfo = null;
        AppUserProfileInfo userProfile = null;

        if (msg != null && (msg instanceof JSONObject)) {
            JSONObject object = (JSONObject) msg;
            switch (getTaskId()) {
            case 12: {
                JSONObject userObject = object.optJSONObject("userInfo");
                AppLevelPromptInfo prompt = null;
                if (userObject != null) {
                    info = new AppUserInfo(userObject);
                    JSONObject promptObject = object.optJSONObject("prompt");
                    if (promptObject != null) {
                        prompt = new AppLevelPromptInfo(promptObject);
                    }
                }

                // info is null when "userInfo" is missing, and the prompt is only parsed when
                // "userInfo" is present.
                if (info != null) {
                    result = true;
                    SocialPayload payload = new SocialPayload();
                    payload.setTarget(info);
                    payload.setExtra1(prompt);

                    // Success is reported before the account update below, so the listener gets it
                    // whether or not that update runs.
                    notifySuccess(0, payload);

                    // The update runs only for the user's own profile (userId null or equal to the
                    // display name) and only for a non-guest session.
                    if (userId != null
                            && !userId.equals(ServiceFacade.getInstance().getDisplayName())) {
                        return;
                    }

                    if (ServiceFacade.getInstance().isGuest()) {
                        return;
                    }

                    // account is read before setLoginName is called, and that value keys the
                    // AccountStore update.
                    String account = ServiceFacade.getInstance().getUserName();
                    ServiceFacade.getInstance().setLoginName(info.getUrs());

                    AccountStore.updateUserInfo(
                            ShareTextHelper.getContext(),
                            account,
                            info);
                    return;
                }
            }
                break;

            case 11:
                object = object.optJSONObject("info");
                if (object != null) {
                    userProfile = new AppUserProfileInfo(object);
                }

                if (userProfile != null) {
                    notifySuccess(0, userProfile);
                    return;
                }
                break;
            case 18:
                // Any JSON reply counts as success, with no result object.
                notifySuccess(0, null);
                return;
            case 209:
            case 210: {
                // "author" is optional; success depends only on a non-empty "list", so an empty
                // list fails even when author data is present.
                JSONObject tmp = object.optJSONObject("author");
                if (tmp != null) {
                    authorInfo = new AppAuthorInfo(tmp);
                }

                JSONArray array = object.optJSONArray("list");
                List<Subscribe> subscribes = null;
                if (array != null && array.length() > 0) {
                    result = true;
                    subscribes = new ArrayList<Subscribe>();

                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        subscribes
                                .add(new Subscribe(array.optJSONObject(i), 2));
                    }

                    String totalUrl = null;
                    JSONObject obj = object.optJSONObject("more");
                    if (obj != null) {
                        // totalUrl stays null without a "more" object, and is "" when "more" has
                        // no url.
                        totalUrl = obj.optString("url");
                    }

                    SocialPayload payload = new SocialPayload(subscribes, totalUrl);
                    payload.setExtra1(authorInfo);
                    notifySuccess(0, payload);
                    return;
                }
            }
                break;
            }
        }
        // Reached when no branch returned after reporting success: the reply is not JSON,
        // "userInfo" or "info" is missing, or the author list is empty.
        if (!result) {
            notifyFailure(0, null);
        }
    }
}
