/*
 * Updates the user profile through one task instance that may run twice. With an avatar, the first
 * run posts the JPEG as multipart. Its response supplies the new avatar "url", step switches to
 * MODE_UPDATE_INFO and the same task is re-enqueued, so execute then posts the profile JSON.
 * Without an avatar, only the profile post happens. After the profile response, the stored user
 * info is updated and an optional prompt is delivered. Whenever config is not loaded, execute
 * re-enqueues the task instead of sending.
 */
package com.netease.service.task;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.DeliveryTask;
import com.netease.http.multipart.ByteContentPart;
import com.netease.http.multipart.ContentPart;
import com.netease.http.multipart.FilePart;
import com.netease.http.multipart.MultipartEntity;
import com.netease.http.multipart.FormField;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.social.request.JsonResultTask;

import java.io.ByteArrayOutputStream;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUploadTask extends ProtocolRequest {

    AppUserProfileInfo profile;
    Bitmap avatar = null;
    String imagePath = null;
    String birthday;
    String gender;

    final public int MODE_UPLOAD_IMAGE = 1;
    final public int MODE_UPDATE_INFO = 2;

    /**
     * The current phase; it persists across re-enqueues and decides which request execute builds.
     */
    int step;
    BaseRequest request = null;

    protected ProfileUploadTask(AppUserProfileInfo profile, Bitmap avatar, String imagePath, String birthday, String gender, int taskId) {
        super(taskId);

        this.avatar = avatar;
        this.imagePath = imagePath;
        this.profile = profile;
        this.birthday = birthday;
        this.gender = gender;

        // Only avatar decides the first phase; imagePath plays no part in it.
        if (this.avatar == null) {
            step = MODE_UPDATE_INFO;
        } else {
            step = MODE_UPLOAD_IMAGE;
        }
    }

    public static ProfileUploadTask create(AppUserProfileInfo profile, Bitmap avatar, String imagePath, String birthday, String gender) {
        return new ProfileUploadTask(profile, avatar, imagePath, birthday, gender, 601);
    }

    BaseRequest buildAvatarRequest() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Encodes at JPEG quality 80 into memory, so the whole image is held as one byte array.
        avatar.compress(Bitmap.CompressFormat.JPEG, 80, os);
        BaseRequest request = new PrisRequest("/sns/info/upload.atom", HttpMethod.POST);
        ContentPart[] parts = {
                new FormField("name", "test"),
                new FormField("type", "1"),
                new FilePart("test.jpg", new ByteContentPart("test.jpg", os.toByteArray()), "image/jpg", null)
        };

        MultipartEntity multipartEntity = new MultipartEntity(parts);
        request.setEntity(multipartEntity);

        return request;
    }

    BaseRequest buildProfileRequest() {
        BaseRequest baseRequest = new PrisRequest("/sns/user/updateInfo.atom", HttpMethod.POST);
        JSONObject json = new JSONObject();
        try {
            // If toJson throws, the exception is printed and the body is sent as an empty object.
            json.put("userProfileInfo", profile.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // getBytes uses the platform default charset.
        ByteArrayEntity entity = new ByteArrayEntity(json.toString().getBytes());
        baseRequest.setEntity(entity);

        return baseRequest;
    }

    @Override
    public void execute() {
        if (PrisConfig.ensureLoaded()) {
            BaseRequest request = null;
            // step only ever holds the two mode values here; any other value finishes without a
            // request.
            switch (step) {
            case MODE_UPLOAD_IMAGE:
                request = buildAvatarRequest();
                break;
            case MODE_UPDATE_INFO:
                request = buildProfileRequest();
                break;
            default:
                break;
            }

            if (request != null) {
                this.request = request;
                sendRequest(request);
            } else {
                finish();
            }
        } else {
            // The task is queued again and execute retried later, with step unchanged.
            ServiceFacade.getInstance().enqueueRequest(this);
        }
    }

    @Override
    protected void onBackgroundMessage(int platform, Object data) {
        // step flips first, so the re-enqueued run posts the profile even when the upload response
        // was not a JSONObject.
        if (step == MODE_UPLOAD_IMAGE) {
            step = MODE_UPDATE_INFO;

            if (data != null && data instanceof JSONObject) {
                JSONObject json = (JSONObject)data;
                String url = json.optString("url");
                // Without a url, the profile keeps whatever avatar it already had.
                if (!TextUtils.isEmpty(url)) {
                    profile.setAvatar(url);
                }
            }
            ServiceFacade.getInstance().enqueueRequest(this);
        } else {
            // The local copy is updated with the profile that was sent, keyed by the current user
            // name.
            String userId = ServiceFacade.getInstance().getUserName();
            AppUserInfo userInfo = ServiceFacade.getInstance().getUserInfo();
            userInfo.setProfileInfo(this.profile);
            AccountStore.updateUserInfo(ShareTextHelper.getContext(), userId, userInfo);

            AppPromptInfo prompt = null;
            if (data != null && data instanceof JSONObject) {
                // prompt stays null when the response has no "prompt" object.
                JSONObject promptJson = ((JSONObject)data).optJSONObject("prompt");
                if (promptJson != null) {
                    prompt = new AppPromptInfo(promptJson);
                }
            }
            notifySuccess(platform, prompt);
        }
    }

    @Override
    public DeliveryTask createDelivery(Object parameter, int platform, int code) {
        return new JsonResultTask(this, parameter, platform, code);
    }

}
