/*
 * Reads or writes the user's social settings on the server. Tasks 50 and 55 both request the
 * settings from the get endpoint, and task 51 POSTs the given AppUserSetting under "appSetting".
 * Each reply is parsed from its "appSetting" object. Only the sync task 55 copies the parsed flags
 * into AppPrefs and calls MsgCenterManager's retryPush before reporting success.
 */
package com.netease.pris.social.request;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.msgcenter.MsgCenterManager;
import com.netease.pris.social.data.AppUserSetting;
import com.netease.settings.AppPrefs;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingRequest extends SocialRequest {

    /**
     * Set only by createSetSetting and read only for task 51, where it must be non-null for toJson
     * to be called.
     */
    AppUserSetting setting;

    protected UserSettingRequest(int type) {
        super(type);
    }

    public static UserSettingRequest createGetSetting() {
        return new UserSettingRequest(50);
    }

    public static UserSettingRequest createSetSetting(AppUserSetting setting) {
        UserSettingRequest request = new UserSettingRequest(51);
        request.setting = setting;
        return request;
    }

    public static UserSettingRequest createSyncSetting() {
        return new UserSettingRequest(55);
    }

    @Override
    public void execute() {
        PrisRequest request = null;
        switch (getTaskId()) {
            case 50:
            case 55: {
                request = new PrisRequest("/sns/setting/get.atom");
                break;
            }
            case 51: {
                request = new PrisRequest("/sns/setting/set.atom", HttpMethod.POST);
                JSONObject json = new JSONObject();
                try {
                    json.put("appSetting", setting.toJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If toJson or put throws, the JSON object stays empty and "{}" is sent as the
                // body.
                request.setEntity(new ByteArrayEntity(json.toString().getBytes()));
            }
            default:
                break;
        }

        sendRequest(request);
    }

    @Override
    protected void onBackgroundMessage(int type, Object data) {
        boolean success = false;
        if (data != null && data instanceof JSONObject) {
            JSONObject settingJson = ((JSONObject) data).optJSONObject("appSetting");
            if (settingJson != null) {
                AppUserSetting setting = new AppUserSetting(settingJson);
                success = true;
                if (getTaskId() == 55) {
                    // Each of the three flags is stored as true only when the server value equals
                    // 1; the who-can-contact-me value is stored as it is.
                    AppPrefs.setPrivateImPref(setting.getPrivateMessage() == 1);
                    AppPrefs.setNewCommentPef(setting.getComment() == 1);
                    AppPrefs.setNewFans(setting.getFollowed() == 1);
                    AppPrefs.setWhoCanContactMe(setting.getReceiveAllPrivateMessage());
                    MsgCenterManager.getInstance().retryPush();
                }
                notifySuccess(0, setting);
            }
        }
        // Failure is reported when the reply is not JSON or has no "appSetting" object; this also
        // applies to the set task 51, whose reply is parsed the same way.
        if (!success) {
            notifyFailure(0, null);
        }
    }
}
