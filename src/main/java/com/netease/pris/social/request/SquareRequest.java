/*
 * Loads the social square: its category list and the hot items for a type, fetched either from the
 * fixed endpoint or from a URL supplied by the caller. The factories fix task id 8, 9 or 10.
 * execute sends the request as background and silent, and onBackgroundMessage parses the "list"
 * array, caches hot items in UserDataCache and reports them together with the reply's "next"
 * string. onMessage is overridden to report failure, and onBackgroundMessage calls it for any
 * reply it cannot use.
 */
package com.netease.pris.social.request;

import com.netease.framework.http.PrisRequest;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.db.UserDataCache;
import com.netease.pris.social.data.HotInfo;
import com.netease.pris.social.data.SquareCategory;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SquareRequest extends SocialRequest {

    /**
     * The type key: sent as the "param" query value for task 9, used as the cache key in
     * UserDataCache, and set as the payload title.
     */
    private String param;
    private String url;

    protected SquareRequest(int type) {
        super(type);
    }

    public static SocialRequest createCategoryList() {
        return new SquareRequest(8);
    }

    public static SocialRequest createHotInfo(String type) {
        SquareRequest request = new SquareRequest(9);
        request.param = type;
        return request;
    }
    
    public static SocialRequest createHotInfoByUrl(String type, String url) {
        SquareRequest request = new SquareRequest(10);
        request.param = type;
        request.url = url;
        return request;
    }

    @Override
    public void execute() {
        PrisRequest request = null;
        switch (getTaskId()) {
            case 8:
                request = new PrisRequest("/sns/square/getSquareCategory.atom");
                break;
            case 9:
                request = new PrisRequest("/sns/square/getHotInfo.atom");
                request.addQueryParam("param", param);
                break;
            case 10:
                // url serves as the whole request path, and no query parameters are added.
                request = new PrisRequest(url);
                break;
            default:
                break;
        }
        if (request != null) {
            request.setBackground(true);
            request.setSilent(true);
        }
        sendRequest(request);
    }

    /**
     * Each branch reports failure: task 8 with no data, and tasks 9 and 10 with the received data
     * wrapped in a payload titled with param. super.onMessage is not called, and an unknown task
     * id raises no callback.
     */
    @Override
    protected void onMessage(int type, Object data) {
        switch (getTaskId()) {
            case 8: {
                notifyFailure(0, null);
                break;
            }
            case 9:
            case 10: {
                SocialPayload payload = new SocialPayload(data, null);
                payload.setTitle(param);
                notifyFailure(0, payload);
                break;
            }
        }
    }

    @Override
    protected void onBackgroundMessage(int type, Object data) {
        if (data != null && data instanceof JSONObject) {
            JSONObject json = (JSONObject) data;
            switch (getTaskId()) {
                case 8: {
                    JSONArray array = json.optJSONArray("list");
                    List<Object> info = new LinkedList<Object>();
                    if (array != null) {
                        for (int i = 0, size = array.length(); i < size; i++) {
                            // Entries that fail isValid are left out, so the result can be shorter
                            // than the array.
                            SquareCategory category = new SquareCategory(array.optJSONObject(i));
                            if (category.isValid()) {
                                info.add(category);
                            }
                        }
                    }
                    notifySuccess(0, info);
                    return;
                }

                case 9:
                case 10: {
                    JSONArray array = json.optJSONArray("list");
                    List<HotInfo> list = new LinkedList<HotInfo>();
                    if (array != null) {
                        for (int i = 0, size = array.length(); i < size; i++) {
                            // Unlike the categories, every hot entry is kept, with no validity
                            // check.
                            list.add(new HotInfo(array.optJSONObject(i)));
                        }
                    }

                    // Only the fixed-endpoint fetch (task 9) deletes the cached items for this
                    // type before saving; the URL fetch (task 10) saves without deleting first.
                    if (getTaskId() == 9) {
                        UserDataCache.deleteByType(param);
                    }
                    UserDataCache.saveHot(param, list);
                    SocialPayload payload = new SocialPayload(list, json.optString("next"));
                    payload.setTitle(param);
                    notifySuccess(0, payload);
                    return;
                }
            }
        }
        onMessage(0, null);
    }
}
