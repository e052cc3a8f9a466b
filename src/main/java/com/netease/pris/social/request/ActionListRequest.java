/*
 * Fetches activity entries from the social service and delivers them to listeners. Each factory
 * method sets the task id and the type sent to the server: 1 when no specific user is given and 0
 * for a named user. execute either builds a query on "/sns/info/getAction.atom" or follows a URL
 * it was given. onBackgroundMessage parses the reply into BookUploadInfo, updates UserDataCache
 * when type is 1, and sends a SocialPayload; task 58 sends a single entry instead of the whole
 * list.
 */
package com.netease.pris.social.request;

import android.text.TextUtils;

import com.netease.framework.http.PrisRequest;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.db.UserDataCache;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.BookUploadInfo;
import com.netease.service.task.ServiceFacade;

import java.util.List;

import org.json.JSONObject;

public class ActionListRequest extends SocialRequest {

    /**
     * Sent as the "type" query parameter and also decides caching: only type 1 results are saved
     * to UserDataCache.
     */
    private int type;
    private String userId;
    private String url;
    private String actionId;

    protected ActionListRequest(int type) {
        super(type);
    }

    /**
     * Task 4 is the first page with no user; its reply clears the cache before the entries are
     * saved.
     */
    public static ActionListRequest createDefault() {
        final ActionListRequest request = new ActionListRequest(4);
        request.type = 1;
        return request;
    }

    /**
     * Task 5 follows a given URL; type 1 is still set, so its entries are added to the cache, but
     * nothing is cleared.
     */
    public static ActionListRequest forUrl(String url) {
        final ActionListRequest request = new ActionListRequest(5);
        request.type = 1;
        request.url = url;
        return request;
    }
    
    public static ActionListRequest forUser(String userId) {
        final ActionListRequest request = new ActionListRequest(6);
        request.type = 0;
        request.userId = userId;
        return request;
    }
    
    public static ActionListRequest forUserWithUrl(String userId, String url) {
        final ActionListRequest request = new ActionListRequest(7);
        request.type = 0;
        request.userId = userId;
        request.url = url;
        return request;
    }

    /**
     * Task 58 looks up one entry; for example forAction(null, "x") sets type 1, so the result is
     * cached, while a non-null user gives type 0.
     */
    public static ActionListRequest forAction(String userId, String actionId) {
        final ActionListRequest request = new ActionListRequest(58);
        request.userId = userId;
        if (userId == null) {
            request.type = 1;
        } else {
            request.type = 0;
        }
        request.actionId = actionId;
        return request;
    }
    @Override
    public void execute() {
        final PrisRequest request;
        // When a URL is set it replaces the whole query, so userId, type and actionId are not
        // added.
        if (this.url == null) {
            request = new PrisRequest("/sns/info/getAction.atom");
            if (this.userId != null) {
                request.addQueryParam("userId", this.userId);
            }
            request.addQueryParam("type", String.valueOf(this.type));
            // Only task 58 needs an extra parameter; with an empty or null actionId it reports
            // failure and finishes without sending, and the return keeps sendRequest from running.
            switch (getTaskId()) {
                case 58:
                    if (TextUtils.isEmpty(this.actionId)) {
                        notifyFailure(0, null);
                        finish();
                        return;
                    } else {
                        request.addQueryParam("id", this.actionId);
                    }
                    break;
            }
        } else {
            request = new PrisRequest(this.url);
        }

        // requests about the current account run silently in the background
        if (this.userId == null || this.userId.equals(ServiceFacade.getInstance().getDisplayName())) {
            request.setBackground(true);
            request.setSilent(true);
            request.setSalt(ServiceFacade.getInstance().getUserName());
        }
        sendRequest(request);
    }

    @Override
    protected void onBackgroundMessage(int stringId, Object data) {
        if (data != null && (data instanceof JSONObject)) {
            
            final JSONObject jsonObject = (JSONObject)data;
            
            final BookUploadInfo info = new BookUploadInfo(jsonObject);
            
            final List<AppActionInfo> l = info.getActionList();
            
            // Only task 4 clears the cache first, so the cache then starts from the first page and
            // later pages are appended by saveActions.
            if (getTaskId() == 4) {
                UserDataCache.clear();
            }
            
            // Type 1 covers tasks 4 and 5, and task 58 when it was built with a null user.
            if (this.type == 1) {
                UserDataCache.saveActions(l);
            }
            
            SocialPayload p;
            
            // Task 58 delivers the first entry, or null for an empty list, with no next value and
            // no count.
            if (getTaskId() == 58) {
                final AppActionInfo a;
                if (l.size() > 0) {
                    a = l.get(0);
                } else {
                    a = null;
                }
                p = new SocialPayload(a, null);
            } else {
                // List results carry the reply's "next" value ("" when absent) and the
                // "shouldNotify" count (0 when absent).
                p = new SocialPayload(info, jsonObject.optString("next"));
                p.setCount(jsonObject.optInt("shouldNotify"));
            }
            // The title slot carries the requested userId, which is null for the current account's
            // own feed.
            p.setTitle(this.userId);
            notifySuccess(0, p);
        } else {
            notifyFailure(0, null);
        }
        
    }
}
