/*
 * Fetches the details of one shared book and repackages the JSON reply for listeners. The static
 * create method fixes the task id. execute either fails at once on a null id or sends a request
 * whose query is built from the trimmed id. The reply arrives in onBackgroundMessage, which parses
 * each optional section ("present", "share", "other", "guess", "direction") and reports success
 * with one SocialPayload that carries all of them.
 */
package com.netease.service.request;

import com.netease.framework.http.PrisRequest;
import com.netease.pris.atom.data.BookShare;
import com.netease.pris.atom.data.BookShareGuess;
import com.netease.pris.atom.data.BookShareReward;
import com.netease.pris.atom.data.Direction;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.request.SocialRequest;

import org.json.JSONObject;

public class BookShareDetailTransaction extends SocialRequest {
    private final String url;

    private BookShareDetailTransaction(int id, String url){
        super(id);
        this.url = url;
    }

    /**
     * The constructor is private, so this is the only way to build the task, and it always uses
     * task id 208.
     */
    public static BookShareDetailTransaction create(String url){
        return new BookShareDetailTransaction(208, url);
    }

    @Override
    public void execute() {
        // A null id cannot form a query, so finish is called here as well as notifyFailure,
        // because no response will ever arrive to end the task.
        if(url == null){
            notifyFailure(0, null);
            finish();
        }else{
            // Whitespace around the id is trimmed, so an id of " 42 " becomes
            // "/store/other.json?id=42".
            String realUrl = (new StringBuilder()).append("/store/other.json?id=").append(url.trim()).toString();
            PrisRequest request = new PrisRequest(realUrl);
            sendRequest(request);
        }
    }

    @Override
    protected void onBackgroundMessage(int msgCode, Object userMsg) {
        JSONObject object = null;
        BookShareReward present = null;
        BookShare share = null;
        BookShareGuess other = null;
        BookShareGuess guess = null;
        String next = null;
        Direction direction = null;

        // A null reply fails the instanceof test, so null and any non-object reply are both handed
        // to onMessage with code 0 and are not parsed.
        if(userMsg != null && userMsg instanceof JSONObject){
            object = (JSONObject) userMsg;
        }else{
            onMessage(0, null);
            return;
        }
        JSONObject jObj = object.optJSONObject("present");
        if(jObj != null){
            // The top-level "guide" string goes to the reward along with its own object, and
            // optString yields an empty string when "guide" is absent.
            present = new BookShareReward(jObj, object.optString("guide"));
        }
        jObj = object.optJSONObject("share");
        if(jObj != null){
            share = new BookShare(jObj);
        }
        jObj = object.optJSONObject("other");
        if(jObj != null){
            other = new BookShareGuess(jObj);
        }
        jObj = object.optJSONObject("guess");
        if(jObj != null){
            guess = new BookShareGuess(jObj);
        }
        jObj = object.optJSONObject("direction");
        // Direction is built only when a share was parsed, and it is then built even if
        // "direction" is absent, in which case it receives null.
        direction = share == null ? null : (new Direction(jObj));
        next = object.optString("next");
        // Listeners must read the slots in this mapping: target is the share, extra1 the guess,
        // extra2 the other section, extra3 the direction, extra4 the reward, and key the "next"
        // string.
        SocialPayload socialPayload = new SocialPayload();
        socialPayload.setTarget(share);
        socialPayload.setExtra1(guess);
        socialPayload.setExtra2(other);
        socialPayload.setExtra3(direction);
        socialPayload.setExtra4(present);
        socialPayload.setKey(next);
        this.notifySuccess(0, socialPayload);
    }
}
