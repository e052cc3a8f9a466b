/*
 * Counts new articles per subscription from cached feed data and stores the counts. With no
 * subscription given, it works through all of the user's update-article subscriptions. With one
 * given, it looks that one up again and handles it alone. processNext hands each subscription to
 * syncSubscribe until one returns true, meaning the task waits for a callback; it reports success
 * when the list empties. onEntry counts entries until it meets the last seen article.
 * onBackgroundMessage saves the count and continues the batch. onMessage skips to the next
 * subscription, or fails in single mode.
 */
package com.netease.service.task;

import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.net.cache.CacheRecord;
import com.netease.net.cache.CacheManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.MblogRequestNode;
import com.netease.pris.atom.UpdatedElement;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.protocol.ProtocolRequestFactory;

import java.util.LinkedList;

public class SubscribeUpdateTask extends ProtocolRequest {

    LinkedList<Subscribe> pendingSubscribes;
    String userId;
    String deviceId;
    /**
     * Set once the last seen article or an older one appears; later entries are no longer counted.
     */
    boolean reachedLast;
    Subscribe subscribe;
    int newArticleCount;

    protected SubscribeUpdateTask(String userId,
                                  String deviceId,
                                  Subscribe subscribe) {
        super(106);

        this.userId = userId;
        this.deviceId = deviceId;
        this.subscribe = subscribe;
    }

    public static ProtocolRequest create(String userId, String deviceId, Subscribe subscribe) {
        return new SubscribeUpdateTask(userId, deviceId, subscribe);
    }

    @Override
    public void execute() {
        if (subscribe == null) {
            pendingSubscribes = SubscribeDbManager.findUpdateArticleSubscribes(ShareTextHelper.getContext(), userId);
        } else {
            // If the lookup finds nothing, the subscription passed in is used as is.
            LinkedList<Subscribe> list = SubscribeDbManager.findUpdateArticleSubscribesByUid(ShareTextHelper.getContext(), userId, subscribe);
            if (list != null && list.size() > 0) {
                subscribe = list.getFirst();
            }
        }

        if (subscribe != null) {
            processNext();
        } else if (pendingSubscribes == null || pendingSubscribes.isEmpty()) {
            notifySuccess(0, null);
        } else {
            processNext();
        }
    }

    @Override
    public void onEntry(AtomEntry entry) {
        UpdatedElement e = entry.getUpdated();
        // Example: last open time 100 and latest aid "x", with entries (120,"p"), (100,"q"),
        // (100,"x"), (130,"r"). This counts 2, stops at "x" and ignores "r". Every entry is
        // released whether or not it counted.
        if (e != null && !reachedLast) {
            long time = e.getUpdatedMillis();
            if (time > subscribe.getLastOpenTime()) {
                newArticleCount++;
            } else if (time == subscribe.getLastOpenTime()){
                if (!entry.getEntryId().equals(subscribe.getLatestAid())) {
                    newArticleCount++;
                } else {
                    reachedLast = true;
                }
            } else {
                reachedLast = true;
            }
            e.clearUpdated();
        }
        entry.release();
    }

    /**
     * Counters are reset per subscription. A true return means cached feed data was handed on and
     * a callback is awaited; false covers a missing account for an mblog type, an empty alternate
     * link and a missing cache record.
     */
    private boolean syncSubscribe(Subscribe subscribe) {
        newArticleCount = 0;
        reachedLast = false;

        BlogSource source = subscribe.getCustomizationType();
        MblogRequestNode account = null;
        if (isMblogType(source)) {
            account = this.getAccount(source);
            if (account == null) {
                return false;
            }
        }

        boolean enqueue = false;
        if (!TextUtils.isEmpty(subscribe.getLink_Alernate())) {
            BaseRequest request = ProtocolRequestFactory.createNewsSourceRequest(subscribe, subscribe.getLink_Alernate(), account, userId, deviceId);
            request.setBackground(true);

            // Only the cache is consulted here, keyed by the request's cache key; no request is
            // sent.
            CacheRecord cacheEntry = CacheManager.getCacheRecordFor(request.computeCacheKey(), false);
            if (cacheEntry != null && cacheEntry.getEntry() != null) {
                enqueue = SubscribeFeedTask.loadCachedFeed(this, cacheEntry.getEntry(), cacheEntry);
            }
        }

        return enqueue;
    }

    private void processNext() {
        if (pendingSubscribes != null) {
            for (;;)
            {
                if (pendingSubscribes.size() <= 0) {
                    notifySuccess(0, null);
                    break;
                }

                subscribe = pendingSubscribes.remove();
                // In batch mode, a false result moves on to the next subscription.
                if (syncSubscribe(subscribe)) {
                    break;
                }
            }
        } else {
            // In single mode there is nothing to fall back to, so false fails the task.
            if (!syncSubscribe(subscribe)) {
                notifyFailure(0, null);
            }
        }
    }

    @Override
    protected void onBackgroundMessage(int platform, Object data) {
        // A zero count leaves the stored count untouched.
        if (newArticleCount > 0) {
            subscribe.setNewArticleCount(newArticleCount);
            SubscribeDbManager.updateNewArticleCountForAccount(userId, subscribe, newArticleCount);
        }

        if (pendingSubscribes != null) {
            processNext();
        } else {
            notifySuccess(0, subscribe);
        }
    }

    @Override
    protected void onMessage(int platform, Object data) {
        if (pendingSubscribes != null) {
            processNext();
        } else {
            notifyFailure(0, null);
        }
    }

    @Override
    protected void notifyFailure(int platform, int error, int code, Object reason) {
        super.notifyFailure(platform, error, code, reason);
        // Clears the current and pending subscriptions after the parent's failure handling, so the
        // task keeps no batch state afterward.
        subscribe = null;
        pendingSubscribes = null;
    }
}
