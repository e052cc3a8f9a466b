/*
 * Asks the server for a prompt, either for online reading or for a set of viewed articles. Both
 * factories use task id 146 and differ in promptType. execute switches on promptType to build a
 * POST body in which "info" holds the inner JSON, encrypted with a key derived from a fresh random
 * nonce; the nonce itself is sent alongside. Any JSON reply counts as success, with an
 * AppPromptInfo when a "prompt" object is present and null otherwise.
 */
package com.netease.pris.social.request;

import android.text.TextUtils;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.util.Base64Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromptRequest extends SocialRequest {

    /**
     * 1 selects the online-reading prompt and 2 the viewed-article prompt; for any other value
     * execute builds nothing and sends nothing.
     */
    private int promptType;
    private List<String> articleIds;

    protected PromptRequest(int type) {
        super(type);
    }

    public static PromptRequest createOnlinePrompt() {
        PromptRequest request = new PromptRequest(146);
        request.promptType = 1;
        return request;
    }

    public static PromptRequest createViewArticlePrompt(List<String> articleIds) {
        PromptRequest request = new PromptRequest(146);
        request.promptType = 2;
        request.articleIds = articleIds;
        return request;
    }

    @Override
    public void execute() {
        PrisRequest request = null;
        switch (promptType) {
            case 1:
                request = new PrisRequest("/getOnlineReadPrompt.atom", HttpMethod.POST);
                try {
                    String nonce = randomNonce(15);
                    JSONObject object = new JSONObject();
                    // The inner data for the online prompt is only the current date, formatted as
                    // eight digits in year, month, day order.
                    object.put("date", new SimpleDateFormat("yyyyMMdd").format(new Date()));
                    JSONObject data = new JSONObject();
                    data.put("type", promptType);
                    data.put("nonce", nonce);
                    data.put("info", encryptInfo(nonce, object.toString()));
                    String jsonBody = data.toString();
                    request.setEntity(new ByteArrayEntity(jsonBody.getBytes()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                if (articleIds == null || articleIds.size() == 0) {
                    // With no ids, the method returns before sendRequest, so this request raises
                    // no callback of its own.
                    return;
                }
                request = new PrisRequest("/getViewArticlePrompt.atom", HttpMethod.POST);
                try {
                    JSONObject object = new JSONObject();
                    JSONArray array = new JSONArray();
                    for (String id : articleIds) {
                        JSONObject idObject = new JSONObject();
                        // Null or empty ids are skipped, so a list that holds only empty ids still
                        // sends an empty "ids" array.
                        if (!TextUtils.isEmpty(id)) {
                            idObject.put("id", id);
                            array.put(idObject);
                        }
                    }
                    object.put("ids", array);
                    JSONObject info = new JSONObject();
                    String nonce = randomNonce(15);
                    info.put("nonce", nonce);
                    info.put("info", encryptInfo(nonce, object.toString()));
                    request.setEntity(new ByteArrayEntity(info.toString().getBytes()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

        if (request != null) {
            sendRequest(request);
        }
    }

    /**
     * The key is AuthEncoder.encode(nonce), uppercased, with its first 16 characters dropped. The
     * encrypted bytes are passed through Base64Util.decode and read as UTF-8 text. On any
     * exception the method returns null, and JSONObject.put with a null value leaves "info" out of
     * the body.
     */
    private String encryptInfo(String nonce, String data) {
        String result = null;
        try {
            byte[] ret = AuthEncoder.encrypt(
                    AuthEncoder.encode(nonce).toUpperCase().substring(16), data);
            result = new String(Base64Util.decode(ret), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Draws each character independently from the 52 upper- and lower-case letters, so a len of 15
     * gives a 15-character string.
     */
    private String randomNonce(int len) {
        final String BASE64DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        // random string of ASCII letters with the given length
        Random sr = new Random();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(BASE64DIGITS.charAt(sr.nextInt(BASE64DIGITS.length())));
        }
        return sb.toString();
    }

    @Override
    protected void onBackgroundMessage(int type, Object data) {
        // A null or non-JSON reply is the only path to failure.
        if (data == null || !(data instanceof JSONObject)) {
            notifyFailure(0, null);
            return;
        }

        JSONObject json = ((JSONObject) data).optJSONObject("prompt");
        if (json != null) {
            AppPromptInfo info = new AppPromptInfo(json);
            notifySuccess(0, info);
        } else {
            notifySuccess(0, null);
        }
    }
}
