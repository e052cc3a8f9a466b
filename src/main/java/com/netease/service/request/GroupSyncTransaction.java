/*
 * Pushes the grouping, and for books the ordering, of every item in one category to the server.
 * execute decides whether a sync is needed, writes the groups to the local database, and then,
 * unless the user is a guest, posts a JSON "groups" list to "/saveGroup.atom". A per-account,
 * per-category flag in SubUpdatePrefs links the runs: onMessage sets it and onBackgroundMessage
 * clears it. For non-book categories, a set flag makes the next run sync even when the
 * group-changed mark is off.
 */
package com.netease.service.request;

import android.content.Context;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.DeliveryTask;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.DataSubCenter;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.cache.SubUpdatePrefs;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.service.task.ProtocolRequest;
import com.netease.service.task.ServiceFacade;

import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSyncTransaction extends ProtocolRequest {

    DataCategory category;
    String accountKey;

    /**
     * The account name is read once when the task is built, so it stays fixed for the life of this
     * instance.
     */
    public GroupSyncTransaction(DataCategory category) {
        super(0);
        this.category = category;
        this.accountKey = ServiceFacade.getInstance().getUserName();
    }

    @Override
    public void execute() {
        List<IGroupable> items = DataCenter.getAllList(category);
        int length = items.size();
        DataSubCenter<IGroupable> sc = DataCenter.getDataSubCenter(category);
        boolean needSync = false;
        // Books sync whenever their list is non-empty. Other categories also need either a group
        // change or the pending flag.
        if (category == DataCategory.Book) {
            needSync = length > 0;
        } else {
            needSync = length > 0 && (sc.isGroupChanged() || SubUpdatePrefs.getFlag(accountKey, category));
        }
        if (!needSync) {
            finish();
            return;
        }
        // The changed mark is reset before anything is saved or sent. After this point, only the
        // SubUpdatePrefs flag can make a later non-book run sync without a new change.
        sc.resetGroupChanged();
        // When exactly one book exists and its order is -1 or lower with zoneType 0, its order
        // becomes -10000 before it is saved and sent. For example, an order of -1 becomes -10000.
        if (category == DataCategory.Book && items.size() == 1) {
            IGroupable item = items.get(0);
            if (item instanceof Book) {
                Book latest = (Book)item;
                if (latest.getOrder() <= -1 && latest.getZoneType() == 0) {
                    latest.setOrder(-10000);
                }
            }
        }
        Context context = ShareTextHelper.getContext();
        if (category == DataCategory.Subscribe) {
            SubscribeDbManager.updateSubscribeGroups(context, items, accountKey);
        }else {
            SubscribeDbManager.updateShelfBookGroups(context, items, accountKey);
            SubscribeDbManager.updateBookGroups(context, items, accountKey);
        }
        // Guests get only the local database update; nothing is sent, and the flag is left as it
        // is.
        if (ServiceFacade.getInstance().isGuest()) {
            finish();
            return;
        }
        JSONArray array = new JSONArray();
        JSONObject root = new JSONObject();
        try {
            if (category == DataCategory.Book) {
                root.put("groups", array);
                for (int i = 0; i < length; ++i) {
                    IGroupable item = items.get(i);
                    // Local books whose small type is -1 are left out. Every other book sends its
                    // id, order, subscribe time and zone type. The casts rely on every item in the
                    // Book list being a Book.
                    if (item.isLocal() && ((Book) item).getBookSmallType() == -1) continue;
                    JSONObject groupObj = new JSONObject();
                    groupObj.put("id", item.getId());
                    groupObj.put("order", ((Book)item).getOrder());
                    groupObj.put("subscribeTime", ((Book) item).getmSubRecordTime());
                    groupObj.put("zoneType", ((Book) item).getZoneType());
                    // Group id and group name are sent only for a positive group id, so an
                    // ungrouped item carries only its other fields.
                    if (item.getGid() > 0) {
                        groupObj.put("groupId", item.getGid());
                        groupObj.put("groupName", item.getGroup());
                    }
                    array.put(groupObj);
                }
            } else {
                root.put("groups", array);
                for (int i = 0; i < length; ++i) {
                    IGroupable item = items.get(i);
                    // In categories other than Book, every local item is left out.
                    if (item.isLocal()) continue;
                    JSONObject groupObj = new JSONObject();
                    groupObj.put("id", item.getId());
                    if (item.getGid() > 0) {
                        groupObj.put("groupId", item.getGid());
                        groupObj.put("groupName", item.getGroup());
                    }
                    array.put(groupObj);
                }
            }
        } catch (JSONException jsone) {
        }
        // If every item was left out, no request is made and the task finishes.
        if (array.length() > 0) {
            PrisRequest req = new PrisRequest("/saveGroup.atom", HttpMethod.POST);
            req.addQueryParam("range", category.getRange());
            req.addQueryParam("seq", "1");
            // The body is the text of root, in the form {"groups":[...]}, and array is already
            // attached to it before the loop fills it.
            req.setEntity(new ByteArrayEntity(root.toString().getBytes()));
            sendRequest(req);
        } else {
            finish();
        }
    }

    @Override
    protected void onMessage(int msgCode, Object userMsg) {
        SubUpdatePrefs.setFlag(accountKey, category, true);
    }

    @Override
    protected void onBackgroundMessage(int msgCode, Object userMsg) {
        SubUpdatePrefs.setFlag(accountKey, category, false);
    }

    @Override
    public DeliveryTask createDelivery(Object payload, int msgCode, int flags) {
        // Wraps this task with the given payload, code and flags in a plain DeliveryTask.
        return new DeliveryTask(this, payload, msgCode, flags);
    }

}
