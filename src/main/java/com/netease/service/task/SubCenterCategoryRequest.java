/*
 * Fetches subscription-center category lists for news (task id 322) or books (323) and reports the
 * supported categories as an array. execute queues itself with ServiceFacade until PrisConfig is
 * loaded, then builds the URL from the configured sub-node list URL plus a type parameter.
 * onBackgroundMessage passes string data to parseCategories, which reads the JSON array named
 * after the type, wraps each element in SubCenterCategory, keeps only the supported types and
 * notifies success. A missing URL, non-string data, missing array or JSON error ends in
 * notifyFailure with code 0.
 */
package com.netease.service.task;

import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.config.PrisConfig;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.DeliveryTask;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCenterCategoryRequest extends ProtocolRequest {

    protected SubCenterCategoryRequest(int taskid) {
        super(taskid);
        // Both factory variants share this fixed priority.
        setPriority(4);
    }

    public static SubCenterCategoryRequest newsCategories() {
        return new SubCenterCategoryRequest(322);
    }

    public static SubCenterCategoryRequest bookCategories() {
        return new SubCenterCategoryRequest(323);
    }

    @Override
    public void execute() {
        if (PrisConfig.ensureLoaded()) {

            BaseRequest req = null;

            switch (getTaskId()) {
            case 322: {
                // 订阅中心新闻|杂志
                String urlstr = this.buildCategoryUrl("news");
                if (urlstr != null) {
                    // PrisRequest asks for gzip and signs itself (requiresAuth).
                    req = new PrisRequest(urlstr);
                }
            }
                break;
            case 323: {
                // 订阅中心图书
                String urlstr = this.buildCategoryUrl("books");
                if (urlstr != null) {
                    // PrisRequest asks for gzip and signs itself (requiresAuth).
                    req = new PrisRequest(urlstr);
                }
            }
                break;
            }

            if (req != null) {
                this.sendRequest(req);
            }
            else {
                // Without a URL nothing is sent, so the task reports failure with code 0 and
                // finishes itself.
                this.notifyFailure(0, null);
                this.finish();
            }
        }
        else {
            ServiceFacade.getInstance().addPendingTask(this);
        }
    }

    /**
     * Appends the type as a query parameter, using "&" when the base already has a query part and
     * "?" otherwise; for example a base of list?a=1 with type news gives list?a=1&type=news, while
     * list gives list?type=news. Returns null when no base URL is configured.
     */
    private String buildCategoryUrl(String type) {
        String nodeUri = PrisConfig.getSubNodeListUrl();
        if (nodeUri != null) {
            if (nodeUri.indexOf('?') > 0) {
                nodeUri += "&";
            }
            else {
                nodeUri += "?";
            }
            nodeUri += "type=" + type;
        }
        return nodeUri;
    }

    @Override
    public DeliveryTask createDelivery(Object data, int error, int httpcode) {
        // Every response gets a plain DeliveryTask; the string is parsed in parseCategories, not
        // here.
        return new DeliveryTask(this, data, error, httpcode);
    }

    @Override
    protected void onBackgroundMessage(int error, Object data) {
        if (data != null && (data instanceof String)) {
            switch (getTaskId()) {
            case 322:
            case 323: {
                // True means success was already notified, so returning skips the failure below.
                if (this.parseCategories((String) data)) {
                    return;
                }
            }
                break;
            }
        }

        // Reached for null or non-string data, an unknown task id, or a failed parse.
        this.notifyFailure(0, null);
    }

    private boolean parseCategories(String data) {

        String arrtag = null;

        int taskId = getTaskId();

        boolean isBook = false;
        switch (taskId) {
        case 322: {
            arrtag = "news";
        }
            break;
        case 323: {
            arrtag = "books";
            isBook = true;
        }
            break;
        }

        try {
            JSONObject json = new JSONObject(data);
            // optJSONArray gives null instead of throwing when the key is absent or not an array,
            // which leads to a false return.
            JSONArray arr = json.optJSONArray(arrtag);
            if (arr != null) {
                int N = arr.length();

                List<SubCenterCategory> mails = new LinkedList<SubCenterCategory>();
                for (int i = 0; i < N; i++) {
                    json = arr.getJSONObject(i);
                    // Each entry gets its position in the server array and the book flag.
                    SubCenterCategory entry = new SubCenterCategory(json, i, isBook);

                    // 只保留支持的分类级别
                    if (isBook) {
                        // Books keep types 1 to 5 and 11; an entry of type 6, for example, is
                        // dropped.
                        switch (entry.getType()) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 11:
                            mails.add(entry);
                            break;
                        }
                    }
                    else {
                        // News keeps types 2, 3, 4, 9 and 10, so type 1, kept for books, is
                        // dropped here.
                        switch (entry.getType()) {
                        case 2:
                        case 3:
                        case 4:
                        case 9:
                        case 10:
                            mails.add(entry);
                            break;
                        }
                    }
                }

                // An empty JSON array still yields a zero-length array reported as success.
                SubCenterCategory[] all = new SubCenterCategory[mails.size()];
                mails.toArray(all);

                this.notifySuccess(0, all);

                return true;
            }
        } catch (JSONException e) {
            // The error is only printed; returning false lets onBackgroundMessage report the
            // failure.
            e.printStackTrace();
        }

        return false;
    }
}
