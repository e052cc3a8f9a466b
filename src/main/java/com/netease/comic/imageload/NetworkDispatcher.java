/*
 * Worker thread that takes requests from a shared priority queue and starts a background download
 * for each page request through the task manager. The page is decoded and delivered later, from
 * the download callback. run only launches downloads. The callback accepts a finished task only if
 * its id is still in downloadIds, then finds the request by the reported item in pendingRequests
 * and posts a response or an error through the Delivery. quit interrupts the blocking take,
 * cancels every outstanding download, and clears the queue, the pending map and the page decoder.
 * Requests that are not BitmapRequests are taken off the queue without further action.
 */
package com.netease.comic.imageload;

import android.os.Process;

import com.netease.Log.Logger;
import com.netease.framework.task.TaskCallback;
import com.netease.pris.PrisTaskManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

public class NetworkDispatcher extends Thread{

    private final String tag = "NetworkDispatcher";
    /** The queue of download requests to service. */
    private final BlockingQueue<ComicImageRequest> queue;
    /** Used for telling us to die. */
    private volatile boolean quitting = false;

    /** Cache handed to the requests when their pages are decoded. */
    PageDecoder cache;
    /** For posting responses and errors. */
    final Delivery delivery;
    /**
     * Keyed by URL; the callbacks remove the entry whose key equals the item they report.
     */
    final Map<String, ComicImageRequest> pendingRequests = Collections.synchronizedMap(new HashMap<String, ComicImageRequest>());
    /**
     * Ids of downloads queued here and not yet reported. A callback whose id is absent is ignored.
     */
    List<Integer> downloadIds = Collections.synchronizedList(new LinkedList<Integer>());

    /**
     * Creates a new download dispatcher.
     *
     * @param queue Queue of incoming requests for triage
     * @param delivery Delivery interface to use for posting responses
     * @param cache Cache handed to the requests when their pages are decoded.
     */
    public NetworkDispatcher(BlockingQueue<ComicImageRequest> queue, Delivery delivery, PageDecoder cache) {
        this.queue = queue;
        this.delivery = delivery;
        this.cache = cache;
    }

    /**
     * The flag is set before interrupt so the run loop returns instead of retrying take. Iteration
     * holds the list's own lock, as a synchronizedList requires.
     */
    public void quit() {
        quitting = true;
        interrupt();
        synchronized (downloadIds) {
            Iterator<Integer> iterator = downloadIds.iterator();
            while(iterator.hasNext()){
                PrisTaskManager.getInstance().cancelTask(iterator.next());
            }
        }
        pendingRequests.clear();
        queue.clear();
        cache.clear();
    }

    @Override
    public void run() {
        // Background priority keeps this loop from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            ComicImageRequest request;
            try {
                // Take a request from the queue.
                request = queue.take();
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (quitting) {
                    return;
                }
                // An interrupt without quitting just goes back to take.
                continue;
            }

            try {

                // Cancelled or already answered requests are finished here, so RequestQueue drops
                // them and releases others waiting on the same cache key.
                if (request.isCanceled() || request.isDelivered() ) {
                    request.finish();
                    continue;
                }
                request.markNetStart();

                if (request instanceof BitmapRequest) {
                    final BitmapRequest dreq = (BitmapRequest) request;
                    // Stored before the download is queued, so the request is already in the map
                    // when the callback looks it up.
                    pendingRequests.put(request.getUrl(), request);
                    PageRequest req = dreq.getRequest();
                    int downloadid;
                    // LOW requests are queued with task priority 0 and every other level with 1.
                    int priority = 1;
                    if (request.getPriority() == Priority.LOW) {
                       downloadid = PrisTaskManager.getInstance().queueLocalSubscribe(downloadListener, req.pageKey, req.chapterId, req.subscribe, 0);
                    } else {
                       downloadid =  PrisTaskManager.getInstance().queueLocalSubscribe(downloadListener, req.pageKey, req.chapterId, req.subscribe, priority);
                    }
                    // The id lets quit cancel the download and lets the callback confirm the task
                    // belongs to this dispatcher.
                    downloadIds.add(downloadid);
                    dreq.setCacheId(downloadid);
                }

            } catch (Exception e) {
                // Frames are appended without separators into one message posted as a LoadError;
                // the loop then continues with the next request.
                StackTraceElement[] trace = e.getStackTrace();
                StringBuffer buffer = new StringBuffer();
                buffer.append(e.toString());
                for (StackTraceElement stackTraceElement : trace) {
                    buffer.append(stackTraceElement.toString());
                }
                delivery.postError(request,
                        new LoadError("NetworkDispatcher run Exception " + buffer.toString()));

            }

        }
    }

	TaskCallback downloadListener = new TaskCallback() {
        @Override
		public void onTaskSuccess(int taskType, int key, int taskId, Object item) {
            // The Integer cast selects List.remove(Object), removing by value rather than by
            // index.
            if (downloadIds.remove((Integer) taskId)) {
                Logger.debug(tag, "onDownloadBookLiveSection item=" + item);
                // Decoding happens here, not in run. markDelivered comes before postResponse, so a
                // later dispatch of this request is finished without downloading again.
                ComicImageRequest request = pendingRequests.remove(item);
                if (request != null && request instanceof BitmapRequest) {
                    request.markNetEnd();
                    ComicImageResponse<?> response;
                    PageRequest req = ((BitmapRequest) request).getRequest();
                    response = request.parseNetworkResponse(new DecodeArgs(cache, req));
                    request.markDelivered();
                    delivery.postResponse(request, response);
                    Logger.debug(tag, "mDelivery image=" + req.cacheKey);
                }
            }
		}

    @Override
		public void onTaskFailure(int errorCode, int taskType, int taskId, Object item) {
            // Unlike success, failure needs no BitmapRequest check. It posts a LoadError carrying
            // the item and error code, and leaves the delivered flag unset.
            if (downloadIds.remove((Integer) taskId)) {
                Logger.debug(tag, "onDownloadBookLiveSection_Error item=" + item);
                ComicImageRequest request = pendingRequests.remove(item);
                if (request != null) {
                    request.markNetEnd();
                    Logger.debug(tag, "mDelivery error image=" + request.getUrl());
                    
                    delivery.postError(request, new LoadError("onDownloadBookLiveSection_Error :" + item+":errorCode="+errorCode));
                }
            }
		    
		}
	};
}
