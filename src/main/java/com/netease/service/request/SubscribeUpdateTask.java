/*
 * Fetches the subscription summary for one category and account and, for the signed-in account,
 * merges it into DataCenter. The constructor takes the category's update lock when the account
 * matches the current user name, and the overridden notifySuccess and notifyFailure release it
 * under the same check. Before merging, ids the user deleted locally are dropped from the response
 * and a DeleteSyncTransaction is submitted for that account and category. If the config is not
 * loaded yet, the task queues itself again instead of sending.
 */
package com.netease.service.request;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.DeletedItemStore;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.service.task.ProtocolRequest;
import com.netease.service.task.ServiceFacade;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SubscribeUpdateTask extends ProtocolRequest {
    DataCategory categoty;

    /**
     * Book maps to request type 606 and every other category to 605.
     */
    private static int categoryToType(DataCategory category) {
        int requestType = 605;
        switch (category) {
            case Book:
                requestType = 606;
                break;
            default:
                break;
        }
        return requestType;
    }

    String accountId;

    public SubscribeUpdateTask(DataCategory category, String accountId) {
        super(categoryToType(category));
        this.categoty = category;
        this.accountId = accountId;

        // accountId must be non-null, since equals is called on it here and in each callback.
        if (this.accountId.equals(ServiceFacade.getInstance().getUserName())) {
            DataCenter.requestUpdateLock(category);
        }
    }

    @Override
    public void execute() {
        if (!PrisConfig.ensureLoaded()) {
            // The same instance is queued again, so a lock taken in the constructor stays held
            // until a later run ends in success or failure.
            ServiceFacade.getInstance().enqueueRequest(this);
        } else {
            BaseRequest request = ProtocolRequestFactory.createSubSummaryRequest(null, null);
            if (categoty == DataCategory.Book) {
                // Books ask for the range "allbook" instead of the category's own range.
                request.addQueryParam("range", "allbook");
            } else {
                request.addQueryParam("range", categoty.getRange());
            }
            sendRequest(request);
        }
    }

    private void removeDeletedItems(DataCategory category, List<AtomEntry> entries) {
        if (entries.size() > 0) {

            // The category's in-memory delete set is combined with the stored deleted items for
            // this account, then matched against entry ids; if the ids are x and the response
            // holds x and y, only y remains.
            HashSet<String> deleteItems = DataCenter.getDeleteItems(category);
            deleteItems.addAll(DeletedItemStore.getDeletedItems(ShareTextHelper.getContext(), this.accountId));

            if (deleteItems.size() > 0) {
                Map<String, AtomEntry> entryMap = new HashMap<String, AtomEntry>();
                for (AtomEntry entry : entries) {
                    entryMap.put(entry.getEntryId(), entry);
                }

                for (String itemid : deleteItems) {
                    AtomEntry entry = entryMap.get(itemid);
                    if (entry != null) {
                        entries.remove(entry);
                    }
                }

                // The delete sync is submitted whenever any deleted ids exist, even if none
                // matched an entry in this response.
                getManager().submit(new DeleteSyncTransaction(this.accountId, category));
            }

        }
    }

    @Override
    public void onResponseParsed(FeedResponse response) {
        // Responses for an account other than the current user are parsed but not merged.
        if (accountId.equals(ServiceFacade.getInstance().getUserName())) {
            removeDeletedItems(this.categoty, response.entries);

            List<Subscribe> subscribes = response.toSubscribes();
            response.getDate();
            DataCenter.updateSubscribesGroup(accountId, this.categoty, subscribes, 0);
        }
    }

    @Override
    public void notifyFailure(int errcode, Object data) {
        if (accountId.equals(ServiceFacade.getInstance().getUserName())) {
            DataCenter.releaseUpdateLock(categoty);
        }

        super.notifyFailure(errcode, data);
    }

    @Override
    public void notifySuccess(int errcode, Object data) {
        if (accountId.equals(ServiceFacade.getInstance().getUserName())) {
            DataCenter.releaseUpdateLock(categoty);
        }
        super.notifySuccess(errcode, data);
    }
}
