/*
 * Base class for a prioritized, cancellable image load whose subclasses decode a page and deliver
 * the result. RequestQueue.add attaches the queue and assigns a sequence id. The priority queues
 * then order requests through compareWith. Dispatchers check isCanceled and isDelivered before
 * doing work, and finish hands the request back so its queue stops tracking it. With tracing on,
 * the mark methods record timestamps, and each logged duration subtracts the previous stage's
 * timestamp, so the figures only make sense when stages are marked in the order start, file, net,
 * delivery.
 */
package com.netease.comic.imageload;

public abstract class ComicImageRequest<T> implements Comparable{
   private final String logTag = "Request";
   private RequestQueue requestQueue;
   /**
    * Stays null until setRequestId runs, and compareWith unboxes it, so a request must go through
    * RequestQueue.add before it is compared in a priority queue.
    */
   private Integer requestId;
   /**
    * Private and only set at declaration, so shouldCache returns true for every request and add
    * always routes through the cache key and cache queue.
    */
   private boolean cacheable = true;
   /** An opaque token tagging this request; used for bulk cancellation. */
   private Object tag;
   /**
    * When false, every mark method and logFinish returns at once without touching the timestamps.
    */
   private boolean tracing;

   /** Whether or not this request has been canceled. */
   private boolean canceled = false;
   /**
    * May be null, in which case deliverError does nothing.
    */
   private final ErrorListener errorListener;
   /** Whether the decode parsed is delivered */
   private boolean delivered = false;
   /**
    * Wall-clock milliseconds, written only while tracing.
    */
   private long startTime;
   private long fileStartTime;
   private long fileEndTime;
   private long netStartTime;
   private long netEndTime;
   private long deliveryStartTime;
   private long deliveryEndTime;
   private final String url;

   public Object getTag() {
       return tag;
   }

   /**
    * Does nothing before setRequestQueue. Without a queue, the request is never removed from
    * currentRequests and never releases requests waiting on its cache key.
    */
   void finish() {
       if (requestQueue != null) {
           if (tracing) {
               logFinish();
           }
           requestQueue.finish(this);
       }
   }

   /**
    * Called from RequestQueue.add, so the trace start time is the enqueue time. setTracing must be
    * called before add for it to be recorded.
    */
   public void setRequestQueue(RequestQueue requestQueue) {
       this.requestQueue = requestQueue;
       if (tracing) {
           markStart();
       }
   }

   public final void setRequestId(int requestId) {
       this.requestId = requestId;
   }
   
   public ComicImageRequest(String url, ErrorListener listener) {
       this.url = url;
       errorListener = listener;
   }
   
   /**
    * Turns the page decoder plus page request into a success or failure response.
    * NetworkDispatcher calls it from its download success callback.
    */
   protected abstract ComicImageResponse<T> parseNetworkResponse(DecodeArgs handle);
   
   protected abstract void deliverResponse(T response);
   
   public String getUrl() {
       return url;
   }
   
   /**
    * RequestQueue coalesces requests with equal keys: only the first goes to the cache queue, and
    * later ones wait until it finishes.
    */
   public String getCacheKey(){
       return getUrl();
   }
   
   /**
    * Only sets a flag that the dispatchers read. It neither calls finish nor removes the request
    * from any queue.
    */
   public void cancel() {
       canceled = true;
   }
   
   public boolean isCanceled(){
       return canceled;
   }
   
   public final boolean shouldCache() {
       return cacheable;
   }

   /**
    * Priority values.  Requests will be processed from higher priorities to
    * lower priorities, in FIFO order.
    */
   public Priority getPriority() {
       // Subclasses override this to change ordering; the base level is NORMAL.
       return Priority.NORMAL;
   }
   /**
    * NetworkDispatcher sets this just before posting a response, so a later dispatch of the same
    * request finishes it instead of downloading again.
    */
   public void markDelivered() {
       delivered = true;
   }

   public boolean isDelivered() {
       return delivered;
   }

   public void deliverError(LoadError error) {
          if (errorListener != null) {
            errorListener.onError(error);
          }
        }

   @Override
   public int compareTo(Object another) {
       // Raw Comparable, so any argument that is not a ComicImageRequest throws
       // ClassCastException.
       return compareWith((ComicImageRequest) another);
   }

   /**
    * Example: HIGH (ordinal 2) against NORMAL (ordinal 1) gives 1 - 2 = -1, so HIGH sorts first.
    * Two NORMAL requests with ids 5 and 7 give -2, so the older one goes first.
    */
   public int compareWith(ComicImageRequest<T> other) {
       Priority left = this.getPriority();
       Priority right = other.getPriority();

       // High-priority requests are "lesser" so they are sorted to the front.
       // Equal priorities are sorted by sequence number to provide FIFO ordering.
       return left == right ?
               this.requestId - other.requestId :
               right.ordinal() - left.ordinal();
   }

   public void setTracing(boolean tr) {
       this.tracing = tr;
   }

   /**
    * Records the baseline that markFileStart and both total figures measure from.
    */
   public void markStart() {
       if (!tracing) {
           return;
       }
       startTime = System.currentTimeMillis();
       com.netease.Log.Logger.warn(logTag, "---## request start ##---");
       com.netease.Log.Logger.debug(logTag, "url =" +url);
   }

   public void markFileStart() {
       if (!tracing) {
           return;
       }
       fileStartTime = System.currentTimeMillis();
       com.netease.Log.Logger.info(logTag, "---## fileDispatchStart ##--- ");
       com.netease.Log.Logger.debug(logTag, "url =" +url + ",durtion =" +(fileStartTime-startTime));
   }

   public void markFileEnd() {
       if (!tracing) {
           return;
       }
       fileEndTime = System.currentTimeMillis();
       com.netease.Log.Logger.info(logTag, "---##  fileDispatchEnd  ##---");
       com.netease.Log.Logger.debug(logTag, "url =" +url + ",file durtion =" +(fileEndTime-fileStartTime));
   }

   public void markNetStart() {
       if (!tracing) {
           return;
       }
       netStartTime = System.currentTimeMillis();
       com.netease.Log.Logger.error(logTag, "---##   netDispatchStart  ##---");
       com.netease.Log.Logger.debug(logTag, "url =" +url + ",durtion =" +(netStartTime-fileEndTime));
   }

   public void markNetEnd() {
       if (!tracing) {
           return;
       }
       netEndTime = System.currentTimeMillis();
       com.netease.Log.Logger.error(logTag, "---##   netDispatchEnd   ##---");
       com.netease.Log.Logger.verbose(logTag, "url =" +url + ",net durtion =" +(netEndTime-netStartTime));
   }

   public void markDeliveryStart() {
       if (!tracing) {
           return;
       }
       deliveryStartTime = System.currentTimeMillis();
       com.netease.Log.Logger.info(logTag, "---##   deliveryStart  ##---");
       com.netease.Log.Logger.debug(logTag, "url =" +url + ",durtion =" +(deliveryStartTime-netEndTime));
   }

   public void markDeliveryEnd() {
       if (!tracing) {
           return;
       }
       deliveryEndTime =  System.currentTimeMillis();
       com.netease.Log.Logger.info(logTag, "---##   deliveryEnd   ##---");
       com.netease.Log.Logger.debug(logTag, "url =" +url + ",durtion =" +(deliveryEndTime-deliveryStartTime) + ",total =" +(deliveryEndTime-startTime));
   }

   /**
    * Called from finish. The total spans enqueue to finish, whether the request was delivered or
    * cancelled.
    */
   public void logFinish() {
       if (!tracing) {
           return;
       }
       com.netease.Log.Logger.warn(logTag, "---##   finishRequest   ##--- ");
       com.netease.Log.Logger.debug(logTag, "url =" +url + ",total =" +(System.currentTimeMillis()-startTime));
   }
}
