/*
 * Synchronizes a user's subscriptions in two levels. A parent task with id 4007 splits the list
 * into batches of 30 and starts one child task with id 4008 per batch. Each child sends a quiet
 * subscribe-list request and writes the entries it receives to the book and subscribe stores in
 * groups of 5, also saving any BaoyueInfo found in the response. The parent passes results on only
 * when hasNoTasks() returns true, and marks a successful FeedResponse with flag bit 8.
 */
package com.netease.service.request;

import android.content.Context;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.service.task.CompositeTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SubscribeSyncTask extends CompositeTask {
    
    private List<Subscribe> subscribes = null;

    private String ownerId = null;

    /**
     * Entries received but not yet written, filled by queuePendingItem and emptied by
     * flushSubscribes.
     */
    private LinkedList<AtomEntry> pendingItems = null;

    protected SubscribeSyncTask(int taskId) {
        super(taskId);
    }
    
    @Override
    public void onSubTaskSuccess(int taskId, int reqId, int httpStatus,
            Object result) {
        // Only the parent id 4007 reacts to child results, and the status it passes on is 0 rather
        // than the child's httpStatus.
        switch(getTaskId()){
        case 4007:
            if (result != null && result instanceof FeedResponse) {
                FeedResponse response = (FeedResponse) result;
                if (hasNoTasks()) {
                    response.setFlagBit8(true);
                    notifySuccess(0, result);
                }
            } else if (hasNoTasks()) {
                notifySuccess(0, result);
            }
            break;
        }
    }

    @Override
    public void onSubTaskFailure(int taskId, int reqId, int httpStatus,
            Object result) {
        switch (getTaskId()) {
        case 4007:
            // The first argument passed to notifyFailure is the child's task id, not a status.
            if (hasNoTasks()) {
                notifyFailure(taskId, result);
            }
            break;
        }
    }
    
    public static SubscribeSyncTask createSync(List<Subscribe> entries,
            String userName) {
        SubscribeSyncTask task = new SubscribeSyncTask(4007);
        task.subscribes = entries;
        task.ownerId = userName;
        return task;
    }

    private static SubscribeSyncTask createUpdate(List<Subscribe> entries,
            String userName) {
        SubscribeSyncTask task = new SubscribeSyncTask(4008);
        task.subscribes = entries;
        task.ownerId = userName;
        return task;
    }



    @Override
    public void execute() {
        BaseRequest request = null;
        switch (getTaskId()) {
        case 4007:
            // split into update sub-tasks of at most 30 subscribes each
            int count = subscribes.size();
            // Example: 65 subscribes give the batches [0,30), [30,60) and [60,65), and an empty
            // list starts no child.
            for (int i = 0; i < count; i += 30) {
                // Each batch is copied, so the child does not hold a view onto the caller's list.
                List<Subscribe> subList = new LinkedList<Subscribe>();
                subList.addAll(subscribes.subList(i, i + 30 > count ? count
                        : i + 30));
                startTask(SubscribeSyncTask.createUpdate(subList, ownerId));
            }
            break;
        case 4008:
            request = buildFetchRequest();
            break;
        }

        // For id 4007 request stays null, so execute ends in finish() right after starting the
        // children.
        if (request != null) {
            request.setQuiet(true);
            sendRequest(request);
        } else {
            finish();
        }
    }

    private BaseRequest buildFetchRequest() {
        return ProtocolRequestFactory.createSubscribeListWithCountRequest(
                subscribes, null, ownerId, null);
    }


    @Override
    public void onEntry(AtomEntry entry) {
        switch (getTaskId()) {
        case 4008:
            // Entries are written in groups of 5. A smaller remainder is flushed in
            // onResponseStarted.
            if (queuePendingItem(entry)) {
                List<Subscribe> list = flushSubscribes();
                // Each flushed batch is saved to the subscribe store and pushed to DataCenter as
                // Book subscribes.
                SubscribeDbManager.saveBookList(ownerId, list);
                DataCenter.updateSubscribes(DataCategory.Book, list);
            }
            break;
        }
    }
    
    @Override
    public void onResponseStarted(FeedResponse entry) {
        Context context = ShareTextHelper.getContext();
        switch (getTaskId()) {
        case 4008:
            HashMap<String, BaoyueInfo> infoList = new HashMap<String, BaoyueInfo>();
            for (AtomEntry item : entry.entries) {
                if (item.hasReadBook()) {
                    BaoyueInfo baoyue = new BaoyueInfo(item.getReadBookNode());
                    // Infos are keyed by book key, so when a key appears more than once the last
                    // one wins. Within a single entry, the free-read node is put last.
                    infoList.put(baoyue.getBookKey(), baoyue);
                }
                if (item.hasFreeBook()) {
                    BaoyueInfo baoyue2 = new BaoyueInfo(item
                            .getFreeBookNode());
                    infoList.put(baoyue2.getBookKey(), baoyue2);
                }
                if (item.hasFreeRead()){
                    BaoyueInfo baoyue2 = new BaoyueInfo(item
                            .getFreeReadNode());
                    infoList.put(baoyue2.getBookKey(), baoyue2);
                }
            }
            // Nothing is saved when no entry carries any of the three nodes.
            if(infoList.size()>0){
                List<BaoyueInfo> baoyueArray = new ArrayList<BaoyueInfo>();
                baoyueArray.addAll(infoList.values());
                BookDao.saveBaoyueInfos(context,ownerId, baoyueArray);
            }
            // This flushes the fewer than 5 entries left over from onEntry.
            if (this.pendingItems != null && this.pendingItems.size() > 0) {
                List<Subscribe> list = flushSubscribes();
                SubscribeDbManager.saveBookList(ownerId, list);
                DataCenter.updateSubscribes(DataCategory.Book, list);
            }
            break;
        }
    }

    private boolean queuePendingItem(AtomEntry item) {
        // The list is created lazily on the first entry, which is why onResponseStarted checks for
        // null.
        if (pendingItems == null) {
            pendingItems = new LinkedList<AtomEntry>();
        }
        pendingItems.add(item);
        // Returns true once 5 or more entries are queued, which tells onEntry to flush.
        return pendingItems.size() >= 5;
    }

    private List<Subscribe> flushSubscribes() {
        // The list is cleared only after being marked, cached and converted, because all three
        // steps read pendingItems.
        SubscribeDbManager.markAllSubscribed(new FeedResponse(pendingItems));
        cacheBookItems(pendingItems);
        List<Subscribe> list = SubscribeDbManager.toSubscribeList(pendingItems);
        pendingItems.clear();
        return list;
    }
    
    private void cacheBookItems(List<AtomEntry> entries){
        if (entries != null && entries.size() > 0) {
            // Only book-like entries are inserted, and the insert is skipped when none qualify.
            List<AtomEntry> books = new LinkedList<AtomEntry>();
            for (AtomEntry entry : entries) {
                if (entry.isBookLike()) {
                    books.add(entry);
                }
            }
            if (books.size() > 0) {
                BookDao.insertAtomBooks(ShareTextHelper
                        .getContext(), ownerId, books);
            }
        }
    }

}
