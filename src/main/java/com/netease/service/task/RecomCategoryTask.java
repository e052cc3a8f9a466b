/*
 * Fetches recommended news and book categories and submits chosen category ids for subscription,
 * with the task id selecting the operation: 327 or 328 fetch, 329 subscribes news, 330 subscribes
 * books. execute posts a JSON string body. onBackgroundMessage checks resCode and then, by id,
 * either returns two parsed category lists, returns the raw book items, or saves the news items as
 * subscriptions and submits a SubscribeSyncTask. That sync task calls back into this object as
 * TaskCallback, and either outcome is reported as a success with null data.
 */
package com.netease.service.task;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.framework.task.TaskCallback;
import com.netease.settings.AppPrefs;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.RecomCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.SubscribeDbManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecomCategoryTask extends ProtocolRequest implements TaskCallback {

    /**
     * The fetch task carries no account or ids; execute reads only the guest flag and the stored
     * gender.
     */
    public static RecomCategoryTask createFetch() {
        return new RecomCategoryTask(327);
    }

    public static RecomCategoryTask createNewsSubscription(String account, List<String> ids) {
        RecomCategoryTask task = new RecomCategoryTask(329);
        task.account = account;
        task.ids = ids;
        return task;
    }

    public static RecomCategoryTask createBookSubscription(String account, List<String> ids) {
        RecomCategoryTask task = new RecomCategoryTask(330);
        task.account = account;
        task.ids = ids;
        return task;
    }

    /**
     * Private, so tasks come only from the factories, which fix the task id.
     */
    private RecomCategoryTask(int taskId) {
        super(taskId);
    }

    @Override
    public void execute() {
        BaseRequest request = null;
        String json = null;
        switch (getTaskId()) {
        case 327:
        // 328 is handled exactly like 327, here and in onBackgroundMessage.
        case 328:
            request = new PrisRequest("/getRecomCategory.atom", HttpMethod.POST);
            // Guests also send the stored gender, unquoted. With gender 1 the body is {"gender":
            // 1,"category": ["news", "book"]}.
            if (ServiceFacade.getInstance().isGuest()) {
                json = String.format("{\"gender\": %s,\"category\": [\"%s\", \"%s\"]}",
                        String.valueOf(AppPrefs.getGender()), "news", "book");
            } else {
                json = String.format("{\"category\": [\"%s\", \"%s\"]}", "news", "book");
            }
            break;
        case 329:
            request = new PrisRequest("/subRecomCategory.atom", HttpMethod.POST);
            json = applySettingsJson("news");
            break;
        case 330:
            request = new PrisRequest("/subRecomCategory.atom", HttpMethod.POST);
            json = applySettingsJson("book");
            break;
        }
        // A subscription with null or empty ids gives a null body and fails here with code 0,
        // before any network call.
        if (request == null || json == null) {
            notifyFailure(0, null);
            finish();
        } else {
            try {
                request.setEntity(new StringEntity(json));
            } catch (Exception e) {
                // ignore
            }
            sendRequest(request);
        }
    }

    /**
     * Builds a body shaped like {"list":[{"category":"news","id":["a","b"]}]} for ids a and b.
     * Returns null when ids is null or empty, or on a JSONException.
     */
    private String applySettingsJson(String category) {
        String ret = null;
        if (ids != null && ids.size() > 0) {
            try {
                JSONObject json = new JSONObject();
                JSONArray list = new JSONArray();
                JSONObject cate = new JSONObject();
                cate.put("category", category);
                JSONArray item = new JSONArray();
                for (String id : ids) {
                    item.put(id);
                }
                cate.put("id", item);
                list.put(cate);
                json.put("list", list);
                ret = json.toString();
            } catch (JSONException e) {
                // ignore
            }
        }
        return ret;
    }

    @Override
    public DeliveryTask createDelivery(Object owner, int type, int sub) {
        return new DeliveryTask(this, owner, type, sub);
    }

    @Override
    protected void onMessage(int type, Object obj) {
        super.onMessage(type, obj);
    }

    @Override
    protected void onBackgroundMessage(int type, Object obj) {
        boolean success = true;
        // A null or non-string reply counts as failure. A nonzero resCode is reported with its
        // resDesc, and the early return keeps a second, generic failure from being sent.
        if (obj != null && obj instanceof String) {
            try {
                JSONObject json = new JSONObject((String) obj);
                int resCode = json.optInt("resCode");
                if (resCode != 0) {
                    notifyFailure(resCode, json.optString("resDesc"));
                    return;
                }
                switch (getTaskId()) {
                case 329:
                    // For news, success only means the items were saved and the sync was
                    // submitted; the final notification comes later from the TaskCallback methods.
                    success = subscribeItems(findCategoryItems(json, "news"));
                    break;
                case 330:
                    // Book items are handed back unsaved and may be null if the reply has no book
                    // entry.
                    JSONArray list = findCategoryItems(json, "book");
                    notifySuccess(type, list);
                    break;
                case 327:
                case 328:
                    // Index 0 holds news and index 1 books; a missing category yields an empty
                    // list, not null.
                    List<List<RecomCategory>> ret = new ArrayList<List<RecomCategory>>(2);
                    ret.add(parseCategories(findCategoryItems(json, "news")));
                    ret.add(parseCategories(findCategoryItems(json, "book")));
                    notifySuccess(0, ret);
                    break;
                default:
                    success = false;
                    break;
                }
            } catch (JSONException e) {
                success = false;
            }
        } else {
            success = false;
        }
        if (!success) {
            notifyFailure(0, null);
        }
    }

    /**
     * Returns the "items" array of the first "list" element whose "category" matches. Returns null
     * when "list" is absent or nothing matches.
     */
    private JSONArray findCategoryItems(JSONObject json, String category) {
        JSONArray ret = null;
        JSONArray list = json.optJSONArray("list");
        if (list != null) {
            int size = list.length();
            for (int i = 0; i < size; i++) {
                JSONObject item = list.optJSONObject(i);
                if (category.equals(item.opt("category"))) {
                    ret = item.optJSONArray("items");
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * A null array yields an empty list, so callers never receive null.
     */
    private List<RecomCategory> parseCategories(JSONArray aray) {
        List<RecomCategory> ret = new LinkedList<RecomCategory>();
        if (aray != null) {
            int size = aray.length();
            for (int i = 0; i < size; i++) {
                ret.add(new RecomCategory(aray.optJSONObject(i)));
            }
        }
        return ret;
    }

    /**
     * Each item becomes a Subscribe with flag 1. The items are saved to the database before the
     * sync task is submitted. Returns false for null or empty items, which makes
     * onBackgroundMessage report failure.
     */
    private boolean subscribeItems(JSONArray items) {
        boolean success = true;
        if (items != null) {
            List<Subscribe> subscribes = new LinkedList<Subscribe>();
            int size = items.length();
            for (int i = 0; i < size; i++) {
                subscribes.add(new Subscribe(items.optJSONObject(i), 1));
            }
            if (subscribes.size() > 0) {
                SubscribeDbManager.saveSubscribes(account, null, subscribes, true, true);
                // subscribeItems is only called for 329, so this test always passes. DataCenter is
                // rebuilt for the account only when its account preferences are not set yet.
                if (getTaskId() == 329) {
                    if (!AppPrefs.isAccountPrefSet(account)) {
                        DataCenter.destory();
                        DataCenter.init(account);
                    }
                }
                CallbackTask task = SubscribeSyncTask.ofSubscribes(account, null, subscribes);
                // Registering this task as callback is what ends the subscription, through
                // onTaskSuccess or onTaskFailure.
                task.setCallback(this);
                getManager().submit(task);
            } else {
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Set only by the subscription factories; they stay null for a fetch task.
     */
    String account;
    List<String> ids;

    /**
     * A failed sync is still reported as success, because the subscriptions were already saved
     * locally.
     */
    @Override
    public void onTaskFailure(int taskId, int errorType, int responseCode, Object object) {
        notifySuccess(0, null);
    }

    @Override
    public void onTaskSuccess(int taskId, int progress, int type, Object object) {
        notifySuccess(0, null);
    }

}
