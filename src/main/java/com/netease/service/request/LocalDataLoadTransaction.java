/*
 * Loads the signed-in account's data from local storage as a background task. Subscriptions still
 * held in SubscribeCache are marked subscribed, added to the database, and then deleted from the
 * cache for that account. DataCenter is then initialised for the account, and success is reported
 * with no payload. The initialisation always runs after the migration step, including when the
 * cache was empty.
 */
package com.netease.service.request;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.task.Task;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.cache.SubscribeCache;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.protocol.FeedResponse;
import com.netease.service.task.ServiceFacade;

import java.util.LinkedList;

public class LocalDataLoadTransaction extends Task {

    private String accountKey;

    public LocalDataLoadTransaction() {
        // Task id 13, run at priority 4. The account name is read once, here.
        super(13);
        setPriority(4);
        accountKey = ServiceFacade.getInstance().getUserName();
    }

    @Override
    public void execute() {
        FeedResponse response = loadCachedSubscribes();
        if (response.entries.size() > 0) {
            SubscribeDbManager.markAllSubscribed(response);
            // The cache is cleared only after its entries have been added, and only when it held
            // any entries.
            SubscribeDbManager.addSubscribes(ShareTextHelper.getContext(), accountKey, response.entries, true, true);
            SubscribeCache.deleteByAccount(ShareTextHelper.getContext(), accountKey);
        } 
        DataCenter.init(accountKey);
        notifySuccess(0, null);
    }

    private FeedResponse loadCachedSubscribes() {
        LinkedList<AtomEntry> entries = SubscribeCache.getSubscribes(ShareTextHelper.getContext(), accountKey, true);
        FeedResponse response;
        // A null cache result becomes an empty response, so execute's size check needs no null
        // test.
        if (entries != null) {
            response = new FeedResponse(entries);
        } else {
            response = new FeedResponse();
        }
        response.addFlags(1);
        return response;
    }
}
