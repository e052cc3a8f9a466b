/*
 * Loads book guesses from a URL supplied by the caller and hands the parsed "guess" and "other"
 * sections, plus the "next" string, to listeners in a SocialPayload. create fixes task id 258.
 * execute sends the URL as given, or fails and finishes on null. onBackgroundMessage parses the
 * JSON reply.
 */
package com.netease.service.request;

import com.netease.framework.http.PrisRequest;
import com.netease.pris.atom.data.BookShareGuess;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.request.SocialRequest;

import org.json.JSONObject;

public class BookShareGuessTransaction extends SocialRequest {

    private final String url;

    private BookShareGuessTransaction(int id, String url) {
        super(id);
        this.url = url;
    }

    public static BookShareGuessTransaction create(String url) {
        return new BookShareGuessTransaction(258, url);
    }

    @Override
    public void execute() {
        if (url == null) {
            notifyFailure(0, null);
            finish();
        } else {
            // The url is used as the whole request path, with no trimming or prefix.
            sendRequest(new PrisRequest(url));
        }
    }

    @Override
    protected void onBackgroundMessage(int msgCode, Object userMsg) {
        JSONObject object = null;
        // A null or non-object reply goes to onMessage with code 0 and is not parsed.
        if (userMsg != null && userMsg instanceof JSONObject) {
            object = (JSONObject) userMsg;
        } else {
            onMessage(0, null);
            return;
        }
        JSONObject jObj = object.optJSONObject("other");
        BookShareGuess other = jObj == null ? null : (new BookShareGuess(jObj));
        jObj = object.optJSONObject("guess");
        BookShareGuess guess = jObj == null ? null : (new BookShareGuess(jObj));
        String next = object.optString("next");
        // The slot order differs from the detail request: here the guess is the target and the
        // other section is extra1.
        SocialPayload socialPayload = new SocialPayload();
        socialPayload.setTarget(guess);
        socialPayload.setExtra1(other);
        socialPayload.setKey(next);

        this.notifySuccess(0, socialPayload);

    }

}
