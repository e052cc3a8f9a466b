/*
 * Checks for unread notifications with one parameterless request under task id 26. A JSON object
 * reply becomes a UserNotificationInfo sent as success; any other reply is reported as failure
 * with status 0.
 */
package com.netease.pris.social.request;

import com.netease.framework.http.PrisRequest;
import com.netease.pris.social.data.UserNotificationInfo;

import org.json.JSONObject;

public class UnreadCheckTask extends SocialRequest {
    
    /**
     * The id is fixed at 26, and create is the only factory.
     */
    protected UnreadCheckTask() {
        super(26);
    }
    
    public static SocialRequest create() {
        return new UnreadCheckTask();
    }
    
    @Override
    public void execute() {
        PrisRequest request = new PrisRequest("/sns/info/checkUnread.atom");
        sendRequest(request);
    }
    
    @Override
    protected void onBackgroundMessage(int statusCode, Object data) {
        if (data != null && (data instanceof JSONObject)) {
            JSONObject jsonObject = (JSONObject) data;
            UserNotificationInfo notificationInfo = new UserNotificationInfo(jsonObject);
            notifySuccess(0, notificationInfo);
        } else {
            notifyFailure(0, null);
        }
    }
}
