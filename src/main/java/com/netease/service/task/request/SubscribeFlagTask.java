/*
 * execute picks a request by task id, builds it for the current user name, applies forceReload as
 * the cache flag and sends it. The background step reports success with the incoming status code
 * whatever the answer holds; the body is never read.
 */
package com.netease.service.task.request;

import com.netease.framework.http.PrisRequest;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.service.task.ProtocolRequest;
import com.netease.service.task.ServiceFacade;

import java.util.Collections;

/**
 * Keeps one subscription in step with the server: create(subscribe) asks for its current state
 * (111), create(subscribe, forceReload) adds it (113) and createRemove(subscribe, forceReload)
 * deletes it (112). forceReload makes the request skip the HTTP cache. Success reports the subscription itself,
 * which is what the 111-113 result hooks take.
 */
public class SubscribeFlagTask extends ProtocolRequest {

    private final Subscribe subscribe;
    /**
     * Left false by create(subscribe), so a 111 query does not skip the cache.
     */
    private boolean forceReload;

    private SubscribeFlagTask(int taskId, Subscribe subscribe) {
        super(taskId);
        this.subscribe = subscribe;
    }

    public static SubscribeFlagTask create(Subscribe subscribe) {
        return new SubscribeFlagTask(111, subscribe);
    }

    public static SubscribeFlagTask create(Subscribe subscribe, boolean forceReload) {
        SubscribeFlagTask task = new SubscribeFlagTask(113, subscribe);
        task.forceReload = forceReload;
        return task;
    }

    public static SubscribeFlagTask createRemove(Subscribe subscribe, boolean forceReload) {
        SubscribeFlagTask task = new SubscribeFlagTask(112, subscribe);
        task.forceReload = forceReload;
        return task;
    }

    @Override
    public void execute() {
        String account = ServiceFacade.getInstance().getUserName();
        PrisRequest request;
        // 111 falls to the default branch, as does any other id.
        switch (getTaskId()) {
        case 113:
            request = ProtocolRequestFactory.createSubscribeRequest(subscribe, null, account, null);
            break;
        // Deletion reuses the entry request as DeleteBookTask does: a FeedResponse holding one
        // AtomEntry that carries only the subscription's id.
        case 112:
            FeedResponse response = new FeedResponse();
            AtomEntry entry = new AtomEntry();
            // subscribe must not be null here because its id is read.
            entry.setEntryId(subscribe.getId());
            response.entries.add(entry);
            request = ProtocolRequestFactory.createEntryRequest(response, null, account, null);
            break;
        default:
            // The list request takes a collection, so the single subscription is wrapped in a
            // one-element list.
            request = ProtocolRequestFactory.createSubscribeListWithArRequest(
                    Collections.singletonList(subscribe), null, account, null);
            break;
        }
        // Applied to every branch, so a plain create leaves the cache in use.
        request.setCacheIgnored(forceReload);
        sendRequest(request);
    }

    @Override
    protected void onBackgroundMessage(int statusCode, Object payload) {
        // payload is ignored; the status code is passed on as the notification code.
        notifySuccess(statusCode, subscribe);
    }
}
