/*
 * Sends the ids of deleted items for one account and category to the server, and removes those
 * items from the local database. execute merges the ids that DataCenter holds for the category
 * with the ids already saved in DeletedItemStore, saves the merged set when new ids appeared, and
 * sends every id as a feed entry. onResponseParsed removes every id that the server names back
 * from that store and logs the item count. Ids stay in the store until a response names them, so
 * the next run sends them again.
 */
package com.netease.service.request;

import android.content.Context;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.ErrorElement;
import com.netease.pris.atom.OkElement;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.cache.DeletedItemStore;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.pris.stat.ActionTracker;
import com.netease.service.task.ProtocolRequest;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class DeleteSyncTransaction extends ProtocolRequest {

	String accountKey;
	DataCategory category;

	/**
	 * Uses task id 0. The overload below takes an explicit task id.
	 */
	public DeleteSyncTransaction(String accountKey, DataCategory category) {
		super(0);
		this.accountKey = accountKey;
		this.category = category;
	}

	public DeleteSyncTransaction(int taskId, String accountKey, DataCategory category) {
	    super(taskId);
	    this.accountKey = accountKey;
	    this.category = category;
	}

	/**
	 * Deletes the union of the sets returned by clearDeleteItems and clearLocalDeleteItems from
	 * the database, but adds only the first set to items for sending.
	 */
	private void syncDeletedItems(HashSet<String> items, DataCategory category) {
	    HashSet<String> remote = DataCenter.clearDeleteItems(category);
	    HashSet<String> local = DataCenter.clearLocalDeleteItems(category);
	    HashSet<String> aggr = new HashSet<String>();
	    aggr.addAll(remote);
	    aggr.addAll(local);
	    int size = aggr.size();
	    if (size > 0) {
	        Context ctx = ShareTextHelper.getContext();
	        // The test reads the field, not the parameter, and execute passes the field, so the
	        // two agree. Any category other than Subscribe is handled as books, so both shelf rows
	        // and book rows are deleted.
	        if (this.category == DataCategory.Subscribe) {
	            SubscribeDbManager.deleteSubscribesByUid(ctx, accountKey, aggr);
	        } else {
	            SubscribeDbManager.deleteShelfBooksByUid(ctx, accountKey, aggr);
	            SubscribeDbManager.deleteBooksByUid(ctx, accountKey, aggr);
	        }
	    }
	    // only remotely deleted items are reported to the server
	    items.addAll(remote);
	}

    @Override
    public void execute() {
        HashSet<String> items = new HashSet<String>();
        Context ctx = ShareTextHelper.getContext();
        if (category != null) {
            syncDeletedItems(items, category);
            // The ids from getDeleteItems are also part of both the save and the send.
            items.addAll(DataCenter.getDeleteItems(category));
        }
        // changed is computed before the stored ids are merged in, so the store is rewritten only
        // when this run found new ids. For example, 0 new ids and 3 stored ids send 3 ids without
        // saving.
        boolean changed = items.size() > 0;
        items.addAll(DeletedItemStore.getDeletedItems(ctx, accountKey));
        if (changed) {
            DeletedItemStore.saveDeletedItems(ctx, accountKey, items);
        }
        if (items.size() > 0) {
            FeedResponse response = new FeedResponse();
            // Each id becomes an AtomEntry that carries only its entry id.
            for (String item : items) {
                AtomEntry entry = new AtomEntry();
                entry.setEntryId(item);
                response.entries.add(entry);
            }
            sendRequest(ProtocolRequestFactory.createEntryRequest(response, null, accountKey, null));
        } else {
            // With nothing to send, the task ends here; otherwise it continues with the server
            // response.
            finish();
        }
    }

    @Override
    public void onResponseParsed(FeedResponse response) {
        // Ids from entries, ok results and errors are all counted as handled, so an id the server
        // answered with an error also leaves the pending store.
        List<String> ids = new LinkedList<String>();
        for (AtomEntry entry : response.entries) {
            ids.add(entry.getEntryId());
        }
        for (OkElement ok : response.okResults) {
            ids.add(ok.getId());
        }
        for (ErrorElement error : response.errors) {
            ids.add(error.getId());
        }
        DeletedItemStore.removeDeletedItems(ShareTextHelper.getContext(), accountKey, ids);
        // Event 4214 records the current size of the item list. The last argument is 0 for
        // subscriptions and 1 for every other category, which is counted from the Book list.
        if (category == DataCategory.Subscribe) {
            ActionTracker.logEvent(4214, String.valueOf(DataCenter.getDataSubCenter(
                    DataCategory.Subscribe).getAllList().size()), 0);
        } else {
            ActionTracker.logEvent(4214, String.valueOf(DataCenter.getDataSubCenter(
                    DataCategory.Book).getAllList().size()), 1);
        }
    }
}
