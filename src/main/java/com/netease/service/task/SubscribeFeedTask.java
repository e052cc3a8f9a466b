/*
 * Loads a subscription's feed, answering from a cached response when allowed and otherwise sending
 * a background request, and turns parsed entries into stored articles. During parsing,
 * onResponseStarted picks ads and may clear the subscription's stored articles, onEntry caches
 * each entry's body and queues it, and onResponseParsed flushes what is still queued.
 * onBackgroundMessage then writes the Subscribe's refresh time, next-page link and last-open info
 * and queues image downloads. Ids 901 and 906 load a feed and 903 a later page; the shared
 * subscribe, offline and cacheOnly fields steer every stage.
 */
package com.netease.service.task;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ad.document.AdItem;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.net.cache.CacheManager;
import com.netease.net.cache.CacheRecord;
import com.netease.cache.CacheEntry;
import com.netease.framework.http.BaseRequest;
import com.netease.xml.AtomElement;
import com.netease.xml.ElementWriter;
import com.netease.xml.XmlWriter;
import com.netease.pris.a.AdProvider;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.ErrorNode;
import com.netease.pris.atom.AtomFeed;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.MblogRequestNode;
import com.netease.pris.atom.UpdatedElement;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Feed;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.atom.data.ImageInfo;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.ArticleReadStore;
import com.netease.pris.cache.OfflineStore;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.cache.TmpArticleStore;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.pris.template.ImageUrls;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class SubscribeFeedTask extends ProtocolRequest {

    /**
     * Passed to the request factory; groupId is also used to find the stored Subscribe when the
     * message what is 1.
     */
    private String groupId;

    private String groupName;

    /**
     * execute replaces a null value with a Subscribe built from "-2" before any request goes out.
     */
    private Subscribe subscribe;
    
    /**
     * Chosen in onResponseStarted and inserted with each batch in flushPending; stays null when
     * the entry format is one of the excluded values.
     */
    private List<AdItem> adItems;

    private int articleCount;

    private String feedUrl;

    /**
     * When true, execute first tries the cache record for the request's cache key and sends the
     * request only if that fails.
     */
    private boolean useCache;
    
    /**
     * Passed to every cache lookup; offline loads also prefetch feed images, while next-page links
     * and the clearing of stored articles are skipped.
     */
    private boolean offline;

    /**
     * Set only by createRefreshTask; when true, entries are released instead of stored, the
     * response is dated with the stored refresh time, and no database or image follow-up runs
     * after the superclass handler.
     */
    private boolean cacheOnly;
    
    /**
     * When false, createRefreshTask skips the subscription ad lookup.
     */
    private boolean reportEnabled = true;
    
    /**
     * Created lazily on the first entry, filled by addEntry and emptied in batches by
     * flushPending.
     */
    private List<AtomEntry> pendingArticles;
    

    private static final String TAG = SubscribeFeedTask.class
            .getSimpleName();

    /**
     * cacheOnly and reportEnabled keep their defaults (false and true) unless createRefreshTask
     * overrides them.
     */
    private SubscribeFeedTask(int taskId, String groupId, String groupName,
            String sourceUrl, Subscribe subscribe, boolean useCache, boolean offline) {
        super(taskId);
        this.groupId = groupId;
        this.groupName = groupName;
        this.feedUrl = sourceUrl;
        this.subscribe = subscribe;
        this.useCache = useCache;
        this.offline = offline;
    }

    /**
     * Page task 903 never uses the cache and, when online, records the next-page link after
     * parsing.
     */
    public static SubscribeFeedTask createPageTask(String groupId,
            String groupName, String sourceUrl, Subscribe subscribe, boolean offline) {
        return new SubscribeFeedTask(903, groupId, groupName,
                sourceUrl, subscribe, false, offline);
    }

    public static SubscribeFeedTask createFeedTask(String groupId,
            String groupName, String sourceUrl, Subscribe subscribe,
            boolean useCache, boolean offline) {
        return new SubscribeFeedTask(901, groupId, groupName,
                sourceUrl, subscribe, useCache, offline);
    }

    /**
     * Refresh variant of the 901 task that also sets cacheOnly and reportEnabled.
     */
    public static SubscribeFeedTask createRefreshTask(String groupId,
            String groupName, String sourceUrl, Subscribe subscribe,
            boolean useCache, boolean offline, boolean cacheOnly, boolean reportEnabled) {
        SubscribeFeedTask task = new SubscribeFeedTask(901, groupId,
                groupName, sourceUrl, subscribe, useCache, offline);
        task.cacheOnly = cacheOnly;
        task.reportEnabled = reportEnabled;
        // A refresh asked to use the cache still goes to the network when the subscription has new
        // articles and cacheOnly is off: useCache true, cacheOnly false and a new-article count of
        // 3 end with useCache false.
        if (useCache && !cacheOnly && subscribe != null
                && subscribe.getNewArticleCount() > 0) {
            task.useCache = false;
        }
        // The ad lookup with argument 2 runs only for a non-null subscription with reporting
        // enabled.
        if (subscribe != null && reportEnabled) {
            AdProvider.getSubscribeAdItem(subscribe, 2);
        }
        return task;
    }
    
    /**
     * Subscribe task 906 shares the 901 handling in the callbacks, skips copying feed arguments,
     * and always prefetches the background image when offline.
     */
    public static SubscribeFeedTask createSubscribeTask(String groupId,
            String groupName, String sourceUrl, Subscribe subscribe,
            boolean useCache, boolean offline) {
        return new SubscribeFeedTask(906, groupId,
                groupName, sourceUrl, subscribe, useCache, offline);
    }

    @Override
    public void execute() {
        // An empty source URL fails at once with code 0 and ends the task without any request.
        if (TextUtils.isEmpty(feedUrl)) {
            notifyFailure(0, null);
            finish();
        } else {
            if (subscribe == null) {
                subscribe = new Subscribe("-2");
            }
            BlogSource customType = subscribe.getCustomizationType();
            MblogRequestNode account = null;
            // Microblog-type subscriptions need a stored account; without one the task fails with
            // 501 and stops.
            if (isMblogType(customType)) {
                account = getAccount(customType);
                if (account == null) {
                    notifyFailure(501, null);
                    finish();
                    return;
                }
            }
            BaseRequest request = ProtocolRequestFactory.createNewsSourceRequest(
                    subscribe, feedUrl, account, groupId, groupName);
            request.setBackground(true);
            // A usable cache record means loadCachedFeed has queued a delivery that parses the
            // cached bytes, so the task finishes without a network request; a miss or a failed
            // load falls through to sending.
            if (useCache) {
                CacheRecord rec = CacheManager.getCacheRecordFor(
                        request.computeCacheKey(), offline);
                if (rec != null && rec.getEntry() != null
                        && loadCachedFeed(this, rec.getEntry(), rec)) {
                    finish();
                    return;
                }
            }
            request.setBackground(true);
            request.setSilent(true);
            // Request-level cache use follows the offline flag rather than useCache.
            request.setUseCache(offline);
            request.setCancelable(true);
            sendRequest(request);
        }
    }

    /**
     * Post-processes a parsed response by task id before handing it to the superclass, then, for
     * 901 and 906 unless cacheOnly, writes the refresh state again and queues template image
     * downloads.
     */
    @Override
    protected void onBackgroundMessage(int what, Object data) {
        final Context context = ShareTextHelper.getContext();
        switch (getTaskId()) {
        case 906:
        case 901:
        	FeedResponse response = ((FeedResponse) data);
            // Cache-only responses are marked as cached and dated with the stored refresh time,
            // and none of the bookkeeping below runs.
            if (cacheOnly) {            	
                response.setFromCache(true);
                response.setDate(subscribe.getRefreshTime());
            } else {
            	// Only the plain feed task copies feed-level arguments into the Subscribe; 906
            	// skips this.
            	if(getTaskId() == 901 && response.feed != null){
            		AtomFeed feed = response.feed;
                    subscribe.setSubscribeFeedArgs(feed);
            	}           	           	
                // Offline loads store offline feed arguments, mark the subscription offline and
                // prefetch its background image, feed image, logo and list cover.
                if (offline) {
                    AtomFeed feed = response.feed;
                    if (feed != null) {
                        subscribe.setSubscribeOfflineFeedArgs(feed);
                        int mPixelWidth = DeviceUtils.getScreenWidth(ShareTextHelper.getContext());
                        if (getTaskId() == 906 || subscribe.isSpecialTopic())
                        {
                            ImageInfo bgImage = feed.getBackgroundImage();
                            if (bgImage != null && bgImage.getWidth() > 0) {
                                // Height is scaled to the screen width keeping the aspect ratio: a
                                // 1080 screen and a 720x360 image give 1080*360/720 = 540.
                                // Multiplying first limits integer truncation, and the getWidth()
                                // > 0 check prevents division by zero.
                                int mHeight = mPixelWidth * bgImage.getHeight() / bgImage.getWidth();;
                                String bgImageUrl = ImageUrls.cutText(bgImage.getUrl(), mPixelWidth, mHeight);
                                ImageLoadTask imgTask = ImageLoadTask.createWithFlags(
                                        bgImageUrl, true, false, false, true);
                                getManager().submit(imgTask);
                            }  
                        }
                        ImageInfo bgImage = feed.getImage();
                        if (bgImage != null) {
                            String bgImageUrl = bgImage.getUrl();                            
                            ImageLoadTask imgTask = ImageLoadTask.createWithFlags(
                                    bgImageUrl, true, false, false, true);
                            getManager().submit(imgTask);
                        }
                        String logo = feed.getLogoUrl();
                        if (!TextUtils.isEmpty(logo)) {
                            getManager().submit(
                                    ImageLoadTask.createWithFlags(logo, true, false, false, true));
                        }
                        OfflineStore.markOfflineSubscribe(subscribe);
                    }
                    // The list cover prefetch sits outside the feed check, so it runs for offline
                    // loads even when the response has no feed.
                    String img250 = subscribe.getSourceListCoverImage();
                    if (!TextUtils.isEmpty(img250)) {
                        getManager().submit(
                                ImageLoadTask.createWithFlags(img250, true, false, false, true));
                    }
                }

                Subscribe tmpSubscribe;
                // For what == 1 the stored refresh time is kept. Any other message stamps the
                // current time, clears the update flag, stores the next-page URL when online with a feed, and
                // saves.
                if (what == 1) {
                    tmpSubscribe = SubscribeDbManager.findSubscribe(context,
                            groupId, subscribe);
                    if (tmpSubscribe != null) {
                        subscribe.setRefreshTime(tmpSubscribe.getRefreshTime());
                    }
                } else {
                    response.setTitle(subscribe.getId());
                    subscribe.setRefreshTime(System.currentTimeMillis());
                    subscribe.setNeedUpdate(false);
                    if (!offline && response.feed != null) {
                        String nextUrl = response.feed
                                .getLinkHref(LinkType.EPageNext);
                        subscribe.setPage2Url(nextUrl);
                    }
                    SubscribeDbManager.updateSubscribeRefresh(context, subscribe,
                            !offline);
                }
                // Last-open info is written only for online loads of non-book subscriptions not
                // taken from offline with at least one entry, using the first entry's id and
                // updated time (0 when missing).
                if (!subscribe.isBookStatus() && !subscribe.isFromOffline()
                        && response.entries.size() > 0 && !offline) {
                    AtomEntry first = response.entries.getFirst();
                    UpdatedElement up = first.getUpdated();
                    long lastUpdate = (up != null ? up.getUpdatedMillis() : 0);
                    // For what 0 or 1 the first entry's id is kept only if it matches the Feed's
                    // stored last aid; a different stored aid turns it into null, and an empty or
                    // missing one leaves the first id in place.
                    boolean isFromNotification = what == 1
                            || what == 0;
                    String aid = first.getEntryId();
                    if (isFromNotification) {
                        IGroupable sub = DataCenter
                                .getIGroupable(subscribe.getId(),
                                        DataCategory.Subscribe);
                        if (sub != null && sub instanceof Feed) {
                            String lastAid = ((Feed) sub).getLastAid();
                            if (!TextUtils.isEmpty(lastAid)) {
                                if (lastAid
                                        .equals(first.getEntryId())) {
                                    aid = lastAid;
                                } else {
                                    aid = null;
                                }
                            }
                        }
                    }                
                    SubscribeDbManager.updateLastOpenInfo(context, subscribe,
                            aid, lastUpdate);
                }
                // A zero or negative refresh time is replaced by now, so the response always gets
                // a positive date.
                if(subscribe.getRefreshTime() <= 0){
                	subscribe.setRefreshTime(System.currentTimeMillis());
                }
                response.setDate(subscribe.getRefreshTime());
            }
            break;
        // Page responses only store the next-page link, and only when online; offline nothing is
        // recorded.
        case 903:
            FeedResponse pageResponse = (FeedResponse) data;
            String pageUrl = null;
            if (!offline) {
                pageUrl = pageResponse.feed
                        .getLinkHref(LinkType.EPageNext);
                subscribe.setPage2Url(pageUrl);
                SubscribeDbManager.updateNextUrl(context,
                        subscribe);
            }
            break;
        default:
            break;
        }
        super.onBackgroundMessage(what, data);
        if (!cacheOnly) {        	
            switch (this.getTaskId()) {
            case 906:
            case 901:
                // Second refresh write for this message: what 1 saves with false and then asks
                // ServiceFacade for the feed's image request, while other messages save with true.
                if (what == 1) {
                    SubscribeDbManager.updateSubscribeRefresh(context,
                            subscribe, false);
                    saveSubscribe();
                } else {
                    SubscribeDbManager.updateSubscribeRefresh(context,
                            subscribe, true);
                }
                if (data != null && data instanceof FeedResponse) {
                    FeedResponse feedResponse = (FeedResponse) data;
                    // The set drops duplicate template URLs, so three entries sharing one template
                    // URL yield a single ImageLoadTask.
                    HashSet<String> imageUrls = new HashSet<String>();
                    for (AtomEntry entry : feedResponse.entries) {
                        String imgUrl = entry.getTemplate();
                        if (!TextUtils.isEmpty(imgUrl)
                                && !imageUrls.contains(imgUrl)) {
                            imageUrls.add(imgUrl);
                        }
                    }
                    for (String url : imageUrls) {
                        getManager().submit(
                                ImageLoadTask.createRefresh(url, false, offline));
                    }
                }
                break;
            default:
                break;
            }
        }    
    }
    
    /**
     * Chooses ads using the subscription id and 46 unless the entry format is one of four excluded
     * values, then, for an online, non-cancelled, non-cacheOnly 901 load, deletes the
     * subscription's stored articles so the incoming entries replace them.
     */
    @Override
    public void onResponseStarted(FeedResponse response) {       
    	if (subscribe != null) {        	
    		switch (subscribe.getEntryStatus_Format()) {
                case 2048:
                case 16384:
                case 20480:
                case 36864:
                    break;
                default:
                	List<String> subIds = new ArrayList<String>(); 
                	subIds.add(subscribe.getId());
                	adItems = AdProvider.getSortedAds(subIds, 46);                	
                    break;
            }
        }
        if (!offline && !isCancelled()) {
            if (901 == getTaskId() && !cacheOnly) {
                TmpArticleStore.deleteCachedArticlesBySubId(ShareTextHelper.getContext(), subscribe.getId());
            }
        }
    }

    /**
     * Each entry is tied to the subscription first; a cancelled or cache-only task releases it
     * instead of caching and queueing it.
     */
    @Override
    public void onEntry(AtomEntry entry) {    	
        entry.setSubscribe(subscribe);
        if (!isCancelled() && !cacheOnly) {
            cacheArticleContent(entry, offline);
            addEntry(entry);
        } else {
            entry.release();
        }        
    }
    
    /**
     * After the superclass handles the error, reason codes 501 and 502 mark the stored account
     * invalid for the two microblog customization types, each with its own store key; other types
     * are left alone.
     */
    @Override
    public void onErrorNode(ErrorNode errNode) {
        super.onErrorNode(errNode);
        int code = errNode.getReasonCode();
        if (code == 501 || code == 502) {
            switch (subscribe.getCustomizationType()) {
            case NetEaseMblog:
                WeiboAccountStore.markInvalid(1);
                break;
            case SinaMblog:
                WeiboAccountStore.markInvalid(3);
                break;
            }
        }
    }

    /**
     * For offline 901 and 906 loads, reads the feed's template parameter text as JSON and queues a
     * download of logo.src; malformed JSON is only printed. Then, when online and not cancelled,
     * flushes entries still pending below the batch size.
     */
    @Override
    public void onResponseParsed(FeedResponse feedResp) {
        switch (getTaskId()) {
        case 906:
        case 901: {
            if (feedResp.feed != null && offline) {
                String body = feedResp.feed.getTemplateParamText();
                if (body != null) {
                    try {
                        JSONObject obj = new JSONObject(body);
                        JSONObject pic = obj.optJSONObject("logo");
                        if (pic != null) {
                            String logoUrl = pic.optString("src");
                            if (!TextUtils.isEmpty(logoUrl)) {
                                ImageLoadTask imgTask = ImageLoadTask.createWithSize(
                                        logoUrl, 0, offline);
                                getManager().submit(imgTask);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            break;
        }
        default:
            break;
        }

        if (!cacheOnly) {
            if (!offline && !this.isCancelled()) {
                if (pendingArticles != null) {
                    flushPending();
                }
            }
        }
    }

    /**
     * Writes an entry's detail body to the cache as gzip-compressed XML, keyed by its alternate
     * link or, when that is empty, by its entry id, then drops the in-memory detail. A valid
     * non-empty cache entry is not rewritten. Entries without a detail node or id are skipped, and
     * an exception is printed and leaves the detail in place.
     */
    protected static void cacheArticleContent(AtomEntry entry, boolean offline) {
        if (entry.getDetailEntryNode() != null && !TextUtils.isEmpty(entry.getEntryId())) {
            String entryId = entry.getLinkHref(LinkType.EAlernate);
            final CacheRecord rec = CacheManager.openCacheRecord(TextUtils
                    .isEmpty(entryId) ? entry.getEntryId() : entryId, offline);
            if (rec != null && rec.getEntry() != null) {
                CacheEntry entryCache = rec.getEntry();
                try {
                    entryCache.create();
                    if (!entryCache.isValid() || entryCache.length() <= 0) {
                        AtomElement element = new AtomElement(entry);
                        element.setDetail(entry.getDetailEntry());
                        final ElementWriter writer;
                        GZIPOutputStream out = new GZIPOutputStream(
                                entryCache.openOutputStream(false));
                        writer = new XmlWriter(out);
                        // endDocument and close must run before commit, so the gzip trailer is
                        // part of the committed bytes.
                        writer.write(element);
                        writer.endDocument();
                        out.close();
                        entryCache.commit();
                    }
                    entry.clearDetail();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Queues an entry and flushes once six are pending; online, with the remainder flushed by
     * onResponseParsed, 14 entries are written as 6, 6, then 2.
     */
    private void addEntry(AtomEntry entry) {
        if (pendingArticles == null) {
            pendingArticles = new LinkedList<AtomEntry>();
        }
        pendingArticles.add(entry);
        articleCount++;
        if (pendingArticles.size() >= 6 && !cacheOnly) {
            flushPending();
        }
    }

    /**
     * Marks pending entries the user has read, converts them to articles, releases the entries,
     * inserts the articles with the chosen ads, then empties the queue.
     */
    private void flushPending() {
        if (pendingArticles != null && pendingArticles.size() > 0) {
            List<String> uids = ArticleReadStore.queryReadUids(
                             ShareTextHelper.getContext(), 
                             ServiceFacade.getInstance().getUserName(), pendingArticles); 
            if (uids != null && uids.size() > 0) {
                for (AtomEntry entry : pendingArticles) {
                    String uid = entry.getEntryId();
                    // Special-topic entries are matched under a "_sp"-prefixed uid, and remove
                    // lets each read uid match at most one entry.
                    if (entry.hasSpecialTopic()) {
                        uid = "_sp"
                                + uid;
                    }
                    if (uids.remove(uid)) {
                        entry.setRead(true);
                    }
                }
            }

            // The articles are built from the entries before those entries are released.
            LinkedList<Article> list = TmpArticleStore.toArticles(
                    pendingArticles, subscribe);
            for (AtomEntry entry : pendingArticles) {
                entry.release();
            }
            TmpArticleStore.insertArticlesWithAds(
                    ShareTextHelper.getContext(), list, adItems,
                    subscribe, false);
            pendingArticles.clear();
        }
    }

    
    /**
     * Asks ServiceFacade to send the image request for this feed with the task's callback; does
     * nothing for cache-only tasks.
     */
    private void saveSubscribe() {
        if (!cacheOnly) {
            ServiceFacade.getInstance().sendImageRequest(
                    getCallback(), feedUrl, subscribe, true);
        }
    }

    /**
     * Hands a cached response to the request's delivery task as a stream, decompressing with gzip
     * when the record says so, or always when there is no record. A missing record is replaced by
     * a new one holding the entry, which becomes the stream handler. Returns true once the
     * delivery is submitted; any exception returns false and closes the stream.
     */
    protected static boolean loadCachedFeed(ProtocolRequest request,
            CacheEntry entry, CacheRecord rec) {
        if (entry != null) {
            InputStream in = null;
            try {
                in = entry.openStream();
                if (rec != null) {
                    if ("gzip".equals(rec.getContentEncoding())) {
                        in = new GZIPInputStream(in);
                    }
                } else {
                    in = new GZIPInputStream(in);
                }
                StreamProtocolTask streamTask = (StreamProtocolTask) request
                        .createDelivery(in, 0, 1);
                if (rec == null) {
                    rec = new CacheRecord();
                }
                rec.setEntry(entry);
                streamTask.setStreamHandler(rec);
                request.getManager().submit(streamTask);
                // the delivery task reads the stream later, so it stays open
                in = null;
                return true;
            } catch (Exception e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                    }
                }
            }
        }
        return false;
    }

}
