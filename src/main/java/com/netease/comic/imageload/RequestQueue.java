package com.netease.comic.imageload;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Owns one cache dispatcher thread and DEFAULT_NETWORK_THREAD_POOL_SIZE network dispatchers. They
 * all share one PageDecoder and one main-thread Delivery.
 */
public class RequestQueue {
    /** Number of network request dispatcher threads to start. */
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 3;

    /** Used to generate a monotonically-increasing sequence number for requests. */
    private AtomicInteger sequence = new AtomicInteger();
    /**
     * Per cache key: a null value means one request is in flight and none are waiting. A queue
     * holds duplicates staged until finish() releases them.
     */
    private final Map<String, Queue<ComicImageRequest>> waitingRequests =new HashMap<String, Queue<ComicImageRequest>>();
    private final Set<ComicImageRequest> currentRequests = new HashSet<ComicImageRequest>();
    /** The queue of download requests to run through cache. */
    private final PriorityBlockingQueue<ComicImageRequest> cacheQueue = new PriorityBlockingQueue<ComicImageRequest>();
    /** The queue of download requests ready to send to network. */
    private final PriorityBlockingQueue<ComicImageRequest> networkQueue = new PriorityBlockingQueue<ComicImageRequest>();
    /** Cache shared by the dispatchers. */
    private PageDecoder cache = new PageDecoder();
    /** The network dispatchers. */
    private NetworkDispatcher[] networkDispatchers = new NetworkDispatcher[DEFAULT_NETWORK_THREAD_POOL_SIZE];
    /** The cache dispatcher. */
    private RequestDispatchThread cacheDispatcher;

    /**
     * Posts through a Handler on the main looper, so listeners run on the UI thread.
     */
    private final Delivery delivery = new RequestDispatcher(new Handler(Looper.getMainLooper()));

    /**
     * stop() runs first so that calling start() again does not leave the previous threads running.
     */
    public void start() {
        stop();

        cacheDispatcher = new RequestDispatchThread(cacheQueue, networkQueue,delivery,cache);
        cacheDispatcher.start();

        for (int i = 0; i < networkDispatchers.length; i++) {
            NetworkDispatcher networkDispatcher = new NetworkDispatcher(networkQueue, delivery,cache);
            networkDispatchers[i] = networkDispatcher;
            networkDispatcher.start();
        }
    }

    public void stop() {
        if (cacheDispatcher != null) {
            cacheDispatcher.shutdown();
        }
        for (int i = 0; i < networkDispatchers.length; i++) {
            if (networkDispatchers[i] != null) {
                networkDispatchers[i].quit();
            }
        }
        waitingRequests.clear();
        currentRequests.clear();
        cacheQueue.clear();
        networkQueue.clear();
        cache.clear();
    }

    public int getSequenceNumber() {
        return sequence.incrementAndGet();
    }

    /**
     * Cancels all requests in this queue for which the given filter applies.
     * @param filter The filtering function to use
     */
    private void cancelMatching(RequestFilter filter) {
        synchronized (currentRequests) {
            for (ComicImageRequest<?> request : currentRequests) {
                if (filter.matches(request)) {
                    request.cancel();
                }
            }
        }
    }

    /**
     * Cancels all requests in this queue with the given tag, or every request
     * if the tag is null. Equality is by identity.
     */
    public void cancelAll(final Object tag) {
        // A null tag cancels every current request. Otherwise requests are matched by identity of
        // their tag.
        if (tag == null) {
            synchronized (currentRequests) {
                for (ComicImageRequest<?> request : currentRequests) {
                    request.cancel();
                }
            }
        }else{
            cancelMatching(new RequestFilter() {
                @Override
                public boolean matches(ComicImageRequest<?> request) {
                    return request.getTag() == tag;
                }
            });
        }
    }

    /**
     * Adds a ComicImageRequest to the dispatch queue.
     * @param request The request to service
     * @return The passed-in request
     */
    public ComicImageRequest add(ComicImageRequest request) {
        request.setRequestQueue(this);
        synchronized (currentRequests) {
            currentRequests.add(request);
        }
        // The id is assigned before the request enters either priority queue, so compareWith
        // always has one.
        request.setRequestId(getSequenceNumber());
        // Non-cacheable requests go straight to the network queue and are never staged.
        if (!request.shouldCache()) {
            networkQueue.add(request);
        } else {
            synchronized (waitingRequests) {
                String cacheKey = request.getCacheKey();
                // A duplicate key is staged rather than queued. It reaches the cache queue only
                // when the first request with that key finishes.
                if (waitingRequests.containsKey(cacheKey)) {
                    Queue<ComicImageRequest> stagedRequests = waitingRequests.get(cacheKey);
                    if (stagedRequests == null) {
                        stagedRequests = new LinkedList<ComicImageRequest>();
                    }
                    stagedRequests.add(request);
                    waitingRequests.put(cacheKey, stagedRequests);
                }else {
                    waitingRequests.put(cacheKey, null);
                    cacheQueue.add(request);
                }
            }
        }
        return request;
    }

    /**
     * Called from {@link ComicImageRequest#finish()}, indicating that processing of the given request
     * has finished.
     * @param request The request that has finished processing
     */
    void finish(ComicImageRequest request) {
        synchronized (currentRequests) {
            currentRequests.remove(request);
        }
        if (request.shouldCache()) {
            synchronized (waitingRequests) {
                String cacheKey = request.getCacheKey();
                // The key is removed, so the next add() with it starts a fresh pass. All staged
                // duplicates are re-queued at once.
                Queue<ComicImageRequest> waitingRequests = this.waitingRequests.remove(cacheKey);
                if (waitingRequests != null) {
                    // Process all queued requests. They won't be considered as in flight.
                    cacheQueue.addAll(waitingRequests);
                }
            }
        }
    }

    public List<float[]> getCachedData(PageRequest request) {
        return cache.getPageRects(request);
    }
}
