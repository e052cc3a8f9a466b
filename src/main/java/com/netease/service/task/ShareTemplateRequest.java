/*
 * Loads share text templates from a cached JSON preference and then from the server. It fills the
 * ShareTextHelper.templates map keyed by ShareTextType. execute() applies the cached copy first,
 * so templates exist before the network answers, and then sends a background, silent request.
 * Responses are handled in onBackgroundMessage. The reply is saved back to preferences only when
 * applySettingsJson succeeds, so a bad reply never overwrites the cache. Foreground messages are
 * ignored.
 */
package com.netease.service.task;

import android.text.TextUtils;

import com.netease.b.subscribe.ShareTemplate;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.b.subscribe.ShareTextType;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.DeliveryTask;
import com.netease.settings.AppPrefs;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareTemplateRequest extends ProtocolRequest {

    protected ShareTemplateRequest() {
        // The task id is fixed at 105. Nothing in execute() switches on it.
        super(105);
    }

    public static ShareTemplateRequest create() {
        return new ShareTemplateRequest();
    }

    @Override
    public void execute() {
        // Applies the cached JSON first, so ShareTextHelper has templates even if the network
        // request fails.
        String json = AppPrefs.getShareTemplate();
        if (!TextUtils.isEmpty(json))
            applySettingsJson(json);

        BaseRequest request = new PrisRequest("/sharedoctemplate.atom");

        // Background and silent, so this refresh runs as a background request.
        request.setBackground(true);
        request.setSilent(true);
        sendRequest(request);
    }

    @Override
    public DeliveryTask createDelivery(Object msgObj, int cookie, int priority) {
        return new DeliveryTask(this, msgObj, cookie, priority);
    }

    /**
     * Intentionally empty. All handling happens in onBackgroundMessage.
     */
    @Override
    protected void onMessage(int messageId, Object message) {
    }

    @Override
    protected void onBackgroundMessage(int messageId, Object message) {
        // Only a String message is parsed. Any other message type is ignored.
        if (message != null && message instanceof String) {
            String json = (String) message;
            // The cache is rewritten only after a successful parse with resCode 0.
            if (applySettingsJson(json))
                AppPrefs.setShareTemplate(json);
        }
    }

    private boolean applySettingsJson(String json) {
        boolean succeed = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt yields 0 for a missing resCode, so a reply without that key is treated as
            // success if it has a list.
            int resCode = jsonObject.optInt("resCode");
            if (resCode == 0) {
                HashMap<ShareTextType, ShareTemplate> templates = new HashMap<ShareTextType, ShareTemplate>();
                // getJSONArray throws JSONException when "list" is missing or not an array. The
                // method then returns false and the existing templates are left in place.
                JSONArray list = jsonObject.getJSONArray("list");
                int size = list.length();
                JSONObject object;
                ShareTemplate shareTemplate;
                ShareTextType customType;
                for (int i = 0; i < size; i++) {
                    object = list.getJSONObject(i);
                    String template = object.optString("template");
                    // attachURL is read as an int into resId. A missing or non-numeric value gives
                    // 0.
                    int resId = object.optInt("attachURL");
                    shareTemplate = new ShareTemplate();
                    shareTemplate.template = template;
                    shareTemplate.resId = resId;

                    int type = object.optInt("type");
                    // Each numeric type maps to one ShareTextType. For example, an entry with type
                    // 42 is stored under GET_TOPIC_SHARE_TEXT.
                    switch (type) {
                    case 1:
                        customType = ShareTextType.GET_COVER_IMAGE_SHARE_TEXT;
                        break;
                    case 11:
                        customType = ShareTextType.GET_WHOLE_ARITICAL_SHARE_TEXT;
                        break;
                    case 12:
                        customType = ShareTextType.GET_COMSTOMIZE_ARITICAL_SHARE_TEXT;
                        break;
                    case 13:
                        customType = ShareTextType.GET_ARITICAL_TEXT_SEL_FORWARD_TEXT;
                        break;
                    case 14:
                        customType = ShareTextType.GET_COMSTOMIZE_ARITICAL_TEXT_SEL_FORWARD_TEXT;
                        break;
                    case 15:
                        customType = ShareTextType.GET_ARITICAL_COMMENT_SHARE_TEXT;
                        break;
                    case 16:
                        customType = ShareTextType.GET_SPECIAL_ARTICLE_SHARE_TEXT;
                        break;
                    case 17:
                        customType = ShareTextType.GET_SPECIAL_ARTICLE_TEXT_SEL_FORWARD_TEXT;
                        break;
                    case 18:
                        customType = ShareTextType.GET_SPECIAL_ARTICLE_COMMENT_SHARE_TEXT;
                        break;
                    case 21:
                        customType = ShareTextType.GET_WEIBO_ARTICAL_SHARE_TEXT;
                        break;
                    case 22:
                        customType = ShareTextType.GET_WEIBO_CUSTOM_ARTICAL_SHARE_TEXT;
                        break;
                    case 23:
                        customType = ShareTextType.GET_WEIBO_ARTICAL_TEXT_SEL_SHARE_TEXT;
                        break;
                    case 24:
                        customType = ShareTextType.GET_WEIBO_CUSTOM_ARTICAL_SEL_SHARE_TEXT;
                        break;
                    case 25:
                        customType = ShareTextType.GET_WEIBO_ARITICAL_COMMENT_SHARE_TEXT;
                        break;
                    case 31:
                        customType = ShareTextType.GET_ARITICAL_IMAGE_FORWARD_TEXT;
                        break;
                    case 32:
                        customType = ShareTextType.GET_CUSTOM_ARITICAL_IMAGE_FORWARD_TEXT;
                        break;
                    case 33:
                        customType = ShareTextType.GET_WEIBO_IMAGE_FORWARD_TEXT;
                        break;
                    case 34:
                        customType = ShareTextType.GET_CUSTOM_WEIBO_IMAGE_FORWARD_TEXT;
                        break;
                    case 35:
                        customType = ShareTextType.GET_SPECIAL_ARTICLE_IMAGE_FORWARD_TEXT;
                        break;
                    case 41:
                        customType = ShareTextType.GET_SHARE_SINGLE_SOURCE_SHARE_TEXT;
                        break;
                    case 42:
                        customType = ShareTextType.GET_TOPIC_SHARE_TEXT;
                        break;
                    case 43:
                        customType = ShareTextType.GET_BAOYE_SHARE_TEXT;
                        break;
                    case 71:
                        customType = ShareTextType.GET_CARTOON_PAGE_SHARE_TEXT;
                        break;
                    case 74:
                        customType = ShareTextType.GET_WHOLE_BOOK_SHARE_TEXT;
                        break;
                    case 75:
                        customType = ShareTextType.GET_BOOK_BODY_SEL_SHARE_TEXT;
                        break;
                    case 76:
                        customType = ShareTextType.GET_LOCAL_BOOK_BODY_SEL_SHARE_TEXT;
                        break;
                    case 77:
                        customType = ShareTextType.GET_LIMITED_FREE_BOOK_SHARE_TEXT;
                        break;
                    case 78:
                        customType = ShareTextType.GET_WHOLE_BOOK_SHARE_FREE_TEXT;
                        break;
                    case 81:
                        customType = ShareTextType.GET_WONDERFUL_BOOK_COMMENT_SHARE_TEXT;
                        break;
                    case 82:
                        customType = ShareTextType.GET_WONDERFUL_BOOK_COMMENT_SEL_SHARE_TEXT;
                        break;
                    case 83:
                        customType = ShareTextType.GET_WONDERFUL_BOOK_COMMENT_COMMENT_SHARE_TEXT;
                        break;
                    case 102:
                        customType = ShareTextType.GET_COVER_IMAGE_SHARE_WEIXIN_TEXT;
                        break;
                    case 103:
                        customType = ShareTextType.GET_COVER_IMAGE_SHARE_WEIBO_TEXT;
                        break;
                    case 110:
                        customType = ShareTextType.GET_WHOLE_ARITICAL_SHARE_WEIXIN_TEXT;
                        break;
                    case 111:
                        customType = ShareTextType.GET_WHOLE_ARITICAL_SHARE_WEIBO_TEXT;
                        break;
                    case 420:
                        customType = ShareTextType.GET_TOPIC_SHARE_WEIXIN_TEXT;
                        break;
                    case 421:
                        customType = ShareTextType.GET_TOPIC_SHARE_WEIBO_TEXT;
                        break;
                    case 430:
                        customType = ShareTextType.GET_BAOYE_SHARE_WEIXIN_TEXT;
                        break;
                    case 431:
                        customType = ShareTextType.GET_BAOYE_SHARE_WEIBO_TEXT;
                        break;
                    case 740:
                        customType = ShareTextType.GET_WHOLE_BOOK_SHARE_WEIXIN_TEXT;
                        break;
                    case 741:
                        customType = ShareTextType.GET_WHOLE_BOOK_SHARE_WEIBO_TEXT;
                        break;
                    case 770:
                        customType = ShareTextType.GET_LIMITED_FREE_BOOK_SHARE_WEIXIN_TEXT;
                        break;
                    case 771:
                        customType = ShareTextType.GET_LIMITED_FREE_BOOK_SHARE_WEIBO_TEXT;
                        break;
                    case 780:
                        customType = ShareTextType.GET_WHOLE_BOOK_SHARE_FREE_WEIXIN_TEXT;
                        break;
                    case 781:
                        customType = ShareTextType.GET_WHOLE_BOOK_SHARE_FREE_WEIBO_TEXT;
                        break;
                    case 785:
                        customType = ShareTextType.GET_BOOK_SHARE_HANDSEL_TEXT;
                        break;
                    case 786:
                        customType = ShareTextType.GET_BOOK_SHARE_HANDSEL_WEIXIN_TEXT;
                        break;
                    case 787:
                        customType = ShareTextType.GET_BOOK_SHARE_HANDSEL_WEIBO_TEXT;
                        break;
                    // Unknown types, such as 2 or 99, are skipped without failing the parse.
                    default:
                        continue;
                    }
                    // HashMap.put lets a later entry with the same type replace an earlier one.
                    templates.put(customType, shareTemplate);
                }
                // The whole map is replaced, not merged, so any type missing from this reply no
                // longer has a template. A list element that is not an object throws before this
                // line, and then nothing is replaced.
                ShareTextHelper.templates = templates;
                succeed = true;
            }
        } catch (JSONException e) {
        }
        return succeed;
    }
}
