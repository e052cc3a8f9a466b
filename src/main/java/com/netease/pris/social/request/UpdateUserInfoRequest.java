/*
 * Sends a new nickname and gender as task 17 to "/sns/user/updateInfoByParam.atom". When the reply
 * is a JSON object, it stores the nickname locally in AccountStore, starts a profile reload
 * through SocialTaskManager with a null user, and reports the nickname to listeners.
 */
package com.netease.pris.social.request;

import com.netease.framework.http.PrisRequest;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.social.SocialTaskManager;

import org.json.JSONObject;

public class UpdateUserInfoRequest extends SocialRequest {
    
    private String nickname;
    private int gender;

    protected UpdateUserInfoRequest(String nickname, int gender) {
        super(17);
        this.nickname = nickname;
        this.gender = gender;
    }

    public static SocialRequest create(String nickname, int gender) {
        return new UpdateUserInfoRequest(nickname, gender);
    }

    @Override
    public void execute() {
        final PrisRequest request = new PrisRequest("/sns/user/updateInfoByParam.atom");
        request.addQueryParam("nickname", this.nickname);
        // Gender goes out as its decimal string, e.g. 1 becomes "1".
        request.addQueryParam("gender", String.valueOf(this.gender));
        sendRequest(request);
    }

    @Override
    protected void onBackgroundMessage(int stringId, Object data) {
        // Any JSON object reply counts as success; its contents are not checked before the
        // nickname is saved.
        if (data != null && (data instanceof JSONObject)) {
            AccountStore.setNickname(this.nickname);
            // Requests the profile again, with a null user, after the local nickname has been
            // updated.
            SocialTaskManager.getUserProfileRequest((String)null);
            notifySuccess(0, this.nickname);
        } else {
            notifyFailure(0, null);
        }
    }
}
