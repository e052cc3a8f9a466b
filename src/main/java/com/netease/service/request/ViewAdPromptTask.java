/*
 * Fetches an ad prompt by id by posting a JSON body to /getViewAdPrompt.atom. The body carries a
 * random 15-letter nonce and an info field holding the prompt id as JSON, encrypted with a key
 * derived from that same nonce. A reply with a prompt object becomes an AppPromptInfo success;
 * anything else is routed through onMessage.
 */
package com.netease.service.request;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.request.SocialRequest;
import com.netease.util.Base64Util;

import java.util.Random;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewAdPromptTask extends SocialRequest {

    private String promptId;

    protected ViewAdPromptTask(int type) {
        super(type);
    }

    public static ViewAdPromptTask forPrompt(String promptId) {
        ViewAdPromptTask req = new ViewAdPromptTask(2351);
        req.promptId = promptId;
        return req;
    }

    @Override
    public void execute() {
        BaseRequest request = null;

        switch (getTaskId()) {
            case 2351:

                request = new PrisRequest("/getViewAdPrompt.atom", HttpMethod.POST);

                // A fresh nonce is made per request, and the same value is both sent and used to
                // derive the key, so they must stay in step.
                String nonce = randomNonce(15);
                JSONObject json = new JSONObject();
                try {
                    JSONObject info = new JSONObject();
                    info.put("id", promptId);
                    json.put("nonce", nonce);
                    // encryptInfo returns null when any step throws, and org.json's put with a
                    // null value leaves info out of the body.
                    json.put("info", encryptInfo(nonce, info.toString()));

                    request.setEntity(new ByteArrayEntity(json.toString().getBytes()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error drops the request so the failure path below runs.
                    request = null;
                }
                break;
            default:
                request = null;
                break;
        }

        if (request != null) {
            sendRequest(request);
        } else {
            notifyFailure(0, null);
            finish();
        }
    }

    @Override
    protected void onBackgroundMessage(int arg0, Object obj) {
        if (obj != null && obj instanceof JSONObject) {
            JSONObject json = (JSONObject) obj;
            AppPromptInfo promptInfo = null;
            json = json.optJSONObject("prompt");
            if (json != null) {
                promptInfo = new AppPromptInfo(json);
            }

            // An object reply without a prompt field ends the same way as a non-JSON reply.
            if (promptInfo != null) {
                notifySuccess(0, promptInfo);
            } else {
                onMessage(0, null);
            }
        } else {
            onMessage(0, null);
        }
    }

    private String randomNonce(int size) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(size);
        int len = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".length();
        // Each of the size characters is drawn uniformly from the 52 ASCII letters with a new
        // Random per call.
        for (int i = 0; i < size; i++) {
            sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(len)));
        }
        return sb.toString();
    }

    // the key is the second half of the upper-case MD5 of the nonce
    private String encryptInfo(String nonce, String json) {
        String key;
        String encryptData = null;
        try {
            key = AuthEncoder.md5(nonce).toUpperCase().substring(16);
            byte content[] = AuthEncoder.encrypt(key, json);
            encryptData = new String(Base64Util.decode(content), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptData;
    }
}
