/*
 * Routes background requests for the app through one shared manager. Nearly every method passes
 * its arguments to one ServiceFacade send call and returns the task id it gets back, handing over
 * listenerRegistry so results reach the ResultHandlers added through addListener. Download and
 * sync methods also pass offlineCallbacks and record task ids under a string key in up to three
 * maps, so a repeat request for a key whose task still runs returns the old id instead of queueing
 * another. A cached id is found to be finished only through isTaskRunning. Ids stay in the maps
 * until removeCachedTask or removeCachedKey drops them. Methods that reject null input return -1
 * and queue nothing.
 */
package com.netease.pris;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.framework.task.TaskCallback;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.BoundApk;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.FattenSet;
import com.netease.pris.atom.data.NewComments;
import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.atom.data.ReadBookDuration;
import com.netease.pris.atom.data.ReadBookFattenReport;
import com.netease.pris.atom.data.ShelfBookBasic;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookChapter;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.cache.BookDao;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.sync.UploadTask;
import com.netease.service.task.ServiceFacade;
import com.netease.service.request.ResultHolder;
import com.netease.settings.AppPrefs;
import com.netease.b.subscribe.ShareTextHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理和操作所有本地任务
 * 
 */
public class PrisTaskManager {
    /**
     * Created lazily by getInstance. The constructor is private, so this field holds the only
     * manager that can exist.
     */
    private static PrisTaskManager instance;
    // 本地任务关键字和对应任务ID
    private Map<String, Integer> taskIdsByKey = new ConcurrentHashMap<String, Integer>();
    // 本地任务关键字和对应任务ID
    private Map<String, Integer> taskIdsByBook = new ConcurrentHashMap<String, Integer>();

    /**
     * Holds subscribe ids whose sync was queued by queueSubscribeSync. isKeyFlagged reads it, and
     * removeCachedKey releases the secondary queue once it is empty. Like the other two maps it is
     * a ConcurrentHashMap, which rejects null keys and null values.
     */
    private Map<String, Integer> taskIdsFlagged=new ConcurrentHashMap<String, Integer>();
    
    /**
     * Handed to the facade with most requests. Handlers added through addListener receive the
     * results; removeListener takes them out again.
     */
    private MessageDispatcher listenerRegistry = new MessageDispatcher();

    // 本地任务监听器引用
    private List<ProcessListener> offlineCallbacks = new LinkedList<ProcessListener>();

    private PrisTaskManager() {
    }

    /**
     * Double-checked creation. The unlocked test skips the lock once the manager exists. The
     * second test inside the lock stops two threads that both saw null from each building a
     * manager.
     */
    public static PrisTaskManager getInstance() {
        if (instance == null) {
            synchronized (PrisTaskManager.class) {
                if (instance == null) {
                    instance = new PrisTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Static, so it works without getInstance. It returns the facade's pending task count as it
     * stands.
     */
    public static int getAccountType() {
        return com.netease.service.task.ServiceFacade.getPendingTaskCount();
    }

    public int copyAnonymousBooks() {
        return ServiceFacade.getInstance().sendCopyAnonymousBooksRequest(listenerRegistry);
    }

    public void addListener(ResultHandler listener) {
        listenerRegistry.addListener(listener);
    }

    /**
     * The handler is removed from the registry before reset is called on it. The null check guards
     * only the reset; the registry still receives a null argument.
     */
    public void removeListener(ResultHandler listener) {
        listenerRegistry.removeListener(listener);
        if (listener != null) {
            listener.reset();
        }
    }

    /**
     * Callbacks added here are not registered with the facade. The list itself is sent with each
     * download, section and offline request below. addOfflineItem is the method that registers a
     * listener with the facade directly.
     */
    public void addOfflineCallback(ProcessListener callback) {
        offlineCallbacks.add(callback);
    }

    public void removeOfflineCallback(ProcessListener callback) {
        offlineCallbacks.remove(callback);
    }

    /**
     * Drops the key from all three maps. Unlike removeCachedKey, it takes no lock and never
     * releases the secondary queue. A null key is skipped because ConcurrentHashMap.remove throws
     * on null.
     */
    public void removeCachedTask(String key) {
        if (key != null) {
            taskIdsByKey.remove(key);
            taskIdsByBook.remove(key);
            if(taskIdsFlagged!=null){
                taskIdsFlagged.remove(key);
            }
        }
    }

    /**
     * Returns -1 when the key has no entry. The dedupe methods test containsKey next to this
     * rather than comparing with -1. A null key throws NullPointerException from
     * ConcurrentHashMap.get.
     */
    public int getCachedTaskId(String key) {
        Integer i = taskIdsByKey.get(key);
        return (i != null) ? i.intValue() : -1;
    }

    public void cancelTaskGroup(int id) {
        ServiceFacade.getInstance().cancelTaskGroup(id);
    }

    /**
     * Removes the id from the facade only. Every map entry that holds this id stays until
     * removeCachedTask or removeCachedKey drops it.
     */
    public void cancelTask(int id) {
        ServiceFacade.getInstance().removeTaskId(id);
    }

    /**
     * This is the check that lets the dedupe methods tell that a cached id belongs to a finished
     * task, so that a new one gets queued.
     */
    public boolean isTaskRunning(int taskId) {
        return ServiceFacade.getInstance().hasTask(taskId);
    }

    public int submitKeyedTask(String key, String callback, int type) {
        return ServiceFacade.getInstance().sendAccountRequest(key, callback, type, listenerRegistry);
    }

    public int requestHeadlineWords() {
        return ServiceFacade.getInstance().sendDefaultCategoryRequest(listenerRegistry);
    }

    public int queueBatchSync(List<String> ids, List<String> contentUrls) {
        return ServiceFacade.getInstance().sendTagRequest(ids, contentUrls, listenerRegistry);
    }

    /**
     * The facade gets null where the other requests get listenerRegistry, so registered handlers
     * are not handed this request.
     */
    public int dislikeHeadlineArticle(String url) {
        return ServiceFacade.getInstance().sendDeleteRequest(url, null);
    }

    public int queueKeyedTask(String callback, String url) {
        return ServiceFacade.getInstance().sendImageTaskRequest(callback, url, listenerRegistry);
    }

    public int saveImage(String url) {
        return ServiceFacade.getInstance().sendSaveImageRequest(url, listenerRegistry);
    }

    public int queueFlaggedTask(boolean flag, String categoryId, boolean isFolder, Object obj) {
        return ServiceFacade.getInstance().sendArticleListRequest(flag, categoryId, isFolder, obj, listenerRegistry);
    }

    public int queueArticleTask(Article article, boolean start) {
        return ServiceFacade.getInstance().sendArticleCacheRequest(article, start, listenerRegistry);
    }

    public int requestFontList() {
        return ServiceFacade.getInstance().sendFontDownloadRequest(listenerRegistry);
    }

    public int queueFontTask(PrisFont font) {
        return ServiceFacade.getInstance().sendFontRequest(font, listenerRegistry);
    }

    public int queueFontListTask(List<PrisFont> fonts) {
        return ServiceFacade.getInstance().sendFontListRequest(fonts, listenerRegistry);
    }


    /**
     * Registers the listener with the facade straight away. addOfflineCallback, by contrast, only
     * adds to the local list that later requests carry.
     */
    public void addOfflineItem(ProcessListener listener) {
        ServiceFacade.getInstance().addOfflineListener(listener);
    }

    public void removeOfflineItem(ProcessListener listener) {
        ServiceFacade.getInstance().removeOfflineListener(listener);
    }

    /**
     * Returns nothing and passes no listener; the facade applies the font directly.
     */
    public void installFont(PrisFont font) {
        ServiceFacade.getInstance().applyFont(font);
    }

    public List<PrisFont> getFonts() {
        return ServiceFacade.getInstance().getFontList();
    }

    /**
     * Answers from the facade's hasFontData, not from any cached task id.
     */
    public boolean isFontDownloadRunning() {
        return ServiceFacade.getInstance().hasFontData();
    }

    public int queueTaggedListTask(List<String> parts, String name) {
        return ServiceFacade.getInstance().sendStringListRequest(parts, name, listenerRegistry);
    }

    public int queueSubscribeTask(Subscribe subscribe) {
        return ServiceFacade.getInstance().sendSubscribeRequest(subscribe, listenerRegistry);
    }

    public int requestRecomCategories() {
        return ServiceFacade.getInstance().sendRecomCategoryRequest(listenerRegistry);
    }

    public int queueNewsSubscription(List<String> names) {
        return ServiceFacade.getInstance().sendNewsSubscriptionRequest(names, listenerRegistry);
    }

    public int queueUpdateTask(List<String> entries) {
        return ServiceFacade.getInstance().sendBookSubscriptionRequest(entries, listenerRegistry);
    }

    public int requestNewsCategories() {
        return ServiceFacade.getInstance().sendNewsCategoriesRequest(listenerRegistry);
    }

    public int requestBookCategories() {
        return ServiceFacade.getInstance().sendBookCategoriesRequest(listenerRegistry);
    }

    public int requestShareBooks() {
        return ServiceFacade.getInstance().sendShareBooksRequest(listenerRegistry);
    }

    public int queueFrameworkTask(String taskId) {
        return ServiceFacade.getInstance().sendBaoYueSettingsRequest(listenerRegistry, taskId);
    }

    public int queueFrameworkRemoval(String name) {
        return ServiceFacade.getInstance().sendColumnsPageRequest(listenerRegistry, name);
    }

    public int queueTimedTask(String taskId, boolean status, boolean isPublished, int callbackId) {
        return ServiceFacade.getInstance().sendBaoYueInfoRequest(listenerRegistry, taskId, status, isPublished, callbackId);
    }

    public int requestBaoYue(String key) {
        return ServiceFacade.getInstance().sendBaoYueRequest(listenerRegistry, key);
    }

    public int requestBaoYueDetail(String key) {
        return ServiceFacade.getInstance().sendBaoYueDetailRequest(listenerRegistry, key);
    }

    public int requestBaoYueUserBooks() {
        return ServiceFacade.getInstance().sendUserBooksRequest(listenerRegistry);
    }

    public int requestFreeReadStatus() {
        return ServiceFacade.getInstance().sendFreeReadStatusRequest(listenerRegistry);
    }

    /**
     * A monthly package was opened (the store page reports the book): the stored package infos are
     * synced with the server, those by package key and those by book id, as after a login, so the
     * book's chapters count as paid. The id is that of the free-read status request.
     */
    public int notifyBookPurchased(String bookId) {
        // The user-books request goes first and its id is dropped. Only the free-read status id
        // reaches the caller, so cancelling by the returned id leaves the first request queued.
        requestBaoYueUserBooks();
        return requestFreeReadStatus();
    }

    public int queueCategorySync(DataCategory category) {
        // The flag is read per user key and switched on at the first call, but the request gets
        // the value read before the switch. Example: the first call for a user sends false and
        // sets the flag, and every later call for that user sends true.
        String accountId = ServiceFacade.getInstance().getUserKey();
        boolean isSubscribed = AppPrefs.isCustomSubscribed(accountId);
        if (!isSubscribed) {
            AppPrefs.setCustomSubscribed(accountId, true);
        }
        return ServiceFacade.getInstance().sendSubscribeListRequest(category, isSubscribed, listenerRegistry);
    }

    public int queueBookTask(AtomEntry entry, int saveMode) {
        return ServiceFacade.getInstance().sendItemRequest(listenerRegistry, entry);
    }

    public int queueSubscribeRemoval(Subscribe subscribe) {
        return ServiceFacade.getInstance().sendSubscribeItemRequest(listenerRegistry, subscribe);
    }

    public int queueSubscribeWithFlag(Subscribe subscribe, int flag) {
        return ServiceFacade.getInstance().sendSubscribeItemRequest(listenerRegistry, subscribe);
    }

    public int queueDefaultSubscribe() {
        return ServiceFacade.getInstance().sendCategoryUpdateCallback(listenerRegistry, DataCategory.Subscribe);
    }

    /**
     * Queues nothing and returns -1, the same value the null-checked methods return for rejected
     * input. legacySubscribeTask below does the same.
     */
    @Deprecated
    public int legacyBookTask(AtomEntry entry, int saveMode) {
        return -1;
    }

    @Deprecated
    public int legacySubscribeTask(Subscribe subscribe, int flag) {
        return -1;
    }

    public int syncSubscribe(Subscribe subscribe, int storePolicy) {
        return ServiceFacade.getInstance().sendBookSubscribeRequest(listenerRegistry, subscribe);
    }

    public int checkSubscribes() {
        return ServiceFacade.getInstance().sendSyncRequest(listenerRegistry);
    }

    public int fetchSubscribe(Subscribe subscribe) {
        return ServiceFacade.getInstance().sendCustomUpdateRequest(listenerRegistry, subscribe);
    }

    public int fetchSubscribeWithFlag(Subscribe subscribe, int flag) {
        return ServiceFacade.getInstance().sendCustomUpdateRequest(listenerRegistry, subscribe);
    }

    public int fetchSubscribeByUrl(String key) {
        return ServiceFacade.getInstance().sendCustomSourceRequest(listenerRegistry, key);
    }

    /** A page of the store's list of JSON items at a URL (users, books); answered by notifyCenterList. */
    public int queueCenterList(String url) {
        return ServiceFacade.getInstance().sendForNodeTreeRequest(listenerRegistry, url);
    }

    public int getResultByKey(String key) {
        return ServiceFacade.getInstance().sendCustomLinkRequest(listenerRegistry, key);
    }

    public int queueNamedPair(String key, String value) {
        return ServiceFacade.getInstance().sendCustomEntryRequest(listenerRegistry, key, value);
    }

    /**
     * Uses the overload of the request that getResultByKey sends, with the options added.
     */
    public int queueTaskWithOptions(String key, BlogSource options) {
        return ServiceFacade.getInstance().sendCustomLinkRequest(listenerRegistry, key, options);
    }

    public int queueTaskWithOptionsPair(String key, String value, BlogSource options) {
        return ServiceFacade.getInstance().sendCustomEntryRequest(listenerRegistry, key, value, options);
    }

    public int getPendingByKey(String key) {
        return ServiceFacade.getInstance().sendCustomRefreshRequest(listenerRegistry, key);
    }

    public int addRecommendedSubscribes() {
        return ServiceFacade.getInstance().sendRecommendedSubscribesRequest(listenerRegistry);
    }

    public int syncFavorites() {
        return ServiceFacade.getInstance().sendArticleMarkRequest(listenerRegistry);
    }

    public int queueStringTask(String key) {
        return ServiceFacade.getInstance().sendArticleMarkRequest(key, listenerRegistry);
    }

    /**
     * Passes null instead of listenerRegistry, unlike the other article mark and unmark calls
     * around it.
     */
    public int uploadLocalFavorites() {
        return ServiceFacade.getInstance().sendArticleUnmarkRequest(null);
    }

    public int queueArticle(Article article) {
        return ServiceFacade.getInstance().sendArticleMarkRequest(listenerRegistry, article);
    }

    public int removeArticleTask(Article article) {
        return ServiceFacade.getInstance().sendArticleUnmarkRequest(listenerRegistry, article);
    }

    public int queueArticleWithOptions(Article article, BlogSource options) {
        return ServiceFacade.getInstance().sendArticleRequest(article, options, listenerRegistry);
    }

    public int queueDetailedTask(String callback, String filePath, String bookId, String subscribeId, String jsonString, String uid) {
        return ServiceFacade.getInstance().sendBookRequest(callback, filePath, bookId, subscribeId, jsonString, uid, listenerRegistry);
    }

    public int queueSubscribeDetail(Subscribe subscribe, String callback, String result, String error, String uid) {
        return ServiceFacade.getInstance().sendSubscribeInfoRequest(subscribe, callback, result, error, uid, listenerRegistry);
    }

    public int queueSubscribeArticleTask(Subscribe subscribe, Article article, Subscribe parent, String callback, String result) {
        return ServiceFacade.getInstance().sendSubscribeArticleRequest(subscribe, article, parent, callback, result, listenerRegistry);
    }

    public int queueQuadTask(String callback, String url, String name, String body) {
        return ServiceFacade.getInstance().sendBookInfoRequest(callback, url, name, body, listenerRegistry);
    }

    public int requestPoints(String parts) {
        return ServiceFacade.getInstance().sendNameRequest(listenerRegistry, parts);
    }

    public int requestSwitchCategories() {
        return ServiceFacade.getInstance().sendUserConfigRequest(listenerRegistry);
    }

    /**
     * requestAccountMoney, queueIndexedTask, queueIndexedPairTask and removeNamedPair all call
     * sendUserActionRequest. Java picks the overload from the argument types that follow
     * listenerRegistry.
     */
    public int requestAccountMoney() {
        return ServiceFacade.getInstance().sendUserActionRequest(listenerRegistry);
    }

    public int queueIndexedTask(int version,String url) {
        return ServiceFacade.getInstance().sendUserActionRequest(listenerRegistry, version, url);
    }

    public int queueIndexedPairTask(int id, String param,String callback) {
        return ServiceFacade.getInstance().sendUserActionRequest(listenerRegistry, id, param, callback);
    }

    public int removeNamedPair(String key, String callback) {
        return ServiceFacade.getInstance().sendUserActionRequest(listenerRegistry, key, callback);
    }

    public int requestDuibaLogin(String className) {
        return ServiceFacade.getInstance().sendUserActionUpdateRequest(className, listenerRegistry);
    }

    public int queueStringKeyTask(String key) {
        return ServiceFacade.getInstance().sendUserActionRemoveRequest(listenerRegistry, key);
    }

    public int queryAccountSync() {
        return ServiceFacade.getInstance().sendAccountListRequest(listenerRegistry);
    }

    public int queueLoginResult(LoginResult info) {
        // The single result is wrapped in a one-element list so the list form of
        // sendAccountListRequest can carry it.
        List<LoginResult> lst = new ArrayList<LoginResult>();
        lst.add(info);
        return ServiceFacade.getInstance().sendAccountListRequest(listenerRegistry, lst);
    }
        
    public int removePairTask(String id, String callback) {
        return ServiceFacade.getInstance().sendMessageRequest(listenerRegistry, id, callback);
    }

    public int getPairStatus(String id, String callback) {
        return ServiceFacade.getInstance().sendMessageReplyRequest(listenerRegistry, id, callback);
    }

    public int queueTripleTask(String callback, String id1, String id2) {
        return ServiceFacade.getInstance().sendMessageRequest(listenerRegistry, callback, id1, id2);
    }

    public int requestComments(String key) {
        return ServiceFacade.getInstance().sendCommentRequest(listenerRegistry, key);
    }

    public int requestHotComments(String key) {
        return ServiceFacade.getInstance().sendCommentDeleteRequest(listenerRegistry, key);
    }

    public int requestAllComments(String key) {
        return ServiceFacade.getInstance().sendCommentListRequest(listenerRegistry, key);
    }

    public int queueCommentTask(String start, String end, String callback, NewComments.NewComment comment, boolean saveContext) {
        return ServiceFacade.getInstance().sendCommentRequest(listenerRegistry, start, end, callback, comment, saveContext);
    }

    public int queueArticleRange(Article entries, int startPositon, int endPosition){
      // Same as queueArticleRangeFlagged with isText set to false.
      return queueArticleRangeFlagged(entries, false, startPositon, endPosition);
    }
    
    public int queueArticleRangeFlagged(Article entries, boolean isText, int startPositon, int endPosition) {
        return ServiceFacade.getInstance().sendArticleContentRequest(listenerRegistry, entries, isText, startPositon, endPosition);
    }

    public int queueFlaggedPair(String key, String url, boolean isPersistent) {
        return ServiceFacade.getInstance().sendArticleContentRequest(listenerRegistry, key, url, isPersistent);
    }

    public int queueSubscribeFlags(String key, Subscribe subscribe, boolean isPersistent, boolean flag, boolean clear) {
        return ServiceFacade.getInstance().sendArticleFeedRequest(listenerRegistry, key, subscribe, isPersistent, flag, clear);
    }

    public int queueKeyedSubscribe(String key, Subscribe subscribe) {
        return ServiceFacade.getInstance().sendArticleFeedRequest(listenerRegistry, key, subscribe);
    }

    public int queueProfileUpload(AppUserProfileInfo appUserProfileInfo, Bitmap avatarBitmap, String avatarName){
        return ServiceFacade.getInstance().sendProfileUpdateRequest(listenerRegistry, appUserProfileInfo, avatarBitmap, avatarName);
    }

    /**
     * This and the next three methods call sendQueryRequest overloads, told apart only by their
     * argument lists.
     */
    public int removeWithOptions(String key, String value, BlogSource options) {
        return ServiceFacade.getInstance().sendQueryRequest(listenerRegistry, key, value, options);
    }

    public int queueFullCategoryTask(String url, String callback, BlogSource options, boolean bool, DataCategory category, int priority, String param) {
        return ServiceFacade.getInstance().sendQueryRequest(listenerRegistry, url, callback, options, bool, category, priority, param);
    }

    public int queueCategoryTaskDetail(String id1, String id2, String callback, BlogSource options, boolean bool, DataCategory category) {
        return ServiceFacade.getInstance().sendQueryRequest(listenerRegistry, id1, id2, callback, options, bool, category);
    }

    public int queueOptionTask(String id, String value, String callback, BlogSource options) {
        return ServiceFacade.getInstance().sendQueryRequest(listenerRegistry, id, value, callback, options);
    }

    public int queueCategoryKey(DataCategory category, String url, boolean flag) {
        return ServiceFacade.getInstance().sendCategoryRequest(listenerRegistry, category, url, flag);
    }

    public int queueCategoryPair(String key, DataCategory category, String url, boolean flag) {
        return ServiceFacade.getInstance().sendCategoryUrlRequest(listenerRegistry, key, category, url, flag);
    }

    public int requestDefaultSearchHints() {
        return ServiceFacade.getInstance().sendSearchDefaultRequest(listenerRegistry);
    }

    public int queueCategoryPairTask(String callback, String blogId, DataCategory option, boolean flag) {
        return ServiceFacade.getInstance().sendArticleHtmlRequest(listenerRegistry, callback, blogId, option, flag);
    }

    public int requestPushMessages(boolean flag) {
        return ServiceFacade.getInstance().sendSubscribeSettingRequest(listenerRegistry, flag);
    }

    public int requestPushMessage(String parts) {
        return ServiceFacade.getInstance().sendSubscribeSettingRequest(listenerRegistry, parts);
    }

    public int queueArticleStrings(Article article, String callback, String articleUrl) {
        return ServiceFacade.getInstance().sendArticleStatusRequest(listenerRegistry, article, callback, articleUrl);
    }

    public int queueListRange(List<String> callback, boolean flag, int level, int delay) {
        return ServiceFacade.getInstance().sendListRequest(listenerRegistry, callback, flag, level, delay);
    }

    public int requestConfig() {
        return ServiceFacade.getInstance().sendDefaultRequest(listenerRegistry);
    }

    public int getCompletedForKey(String parts) {
        return ServiceFacade.getInstance().sendShortUrlRequest(parts, listenerRegistry);
    }

    /**
     * This and the next three methods take the same arguments and differ only in the facade method
     * they call.
     */
    public int queueIntTask(String id, int callbackId, boolean flag1, boolean flag2) {
        return ServiceFacade.getInstance().sendNUrlRequest(id, callbackId, flag1, flag2, listenerRegistry);
    }

    public int requestShortUrl(String id, int callbackId, boolean flag1, boolean flag2) {
        return ServiceFacade.getInstance().sendShortUrlRequest(id, callbackId, flag1, flag2, listenerRegistry);
    }

    public int cancelIntTask(String id, int callbackId, boolean flag1, boolean flag2) {
        return ServiceFacade.getInstance().sendOUrlRequest(id, callbackId, flag1, flag2, listenerRegistry);
    }

    public int getIntTaskStatus(String id, int callbackId, boolean flag1, boolean flag2) {
        return ServiceFacade.getInstance().sendAltUrlRequest(id, callbackId, flag1, flag2, listenerRegistry);
    }

    public int queueTripleFlag(String blogId, String callbackId, String requestId, boolean addToCache) {
        return ServiceFacade.getInstance().sendFileIdRequest(listenerRegistry, blogId, callbackId, requestId, addToCache);
    }

    public int sendFeedback(String blogId, String callbackId, String requestId) {
        return ServiceFacade.getInstance().sendFeedbackRequest(listenerRegistry, blogId, callbackId, requestId);
    }

    public int queueDefaultTask() {
        // Same as queueKeyIndex with a null id and index 0.
        return queueKeyIndex((String)null, 0);
    }

    public int queueKeyIndex(String id, int idx) {
        return ServiceFacade.getInstance().sendIdRequest(id, idx, listenerRegistry);
    }

    public int requestEasyeyeUpdate() {
        return ServiceFacade.getInstance().sendCheckRequest(listenerRegistry);
    }

    // 同一关键字的任务仍在运行时直接复用其任务ID
    public int queueBundleTask(String key, Bundle param, boolean reqType) {
        int id = getCachedTaskId(key);
        // The id is reused only when the key is present and its task still runs. Example: key k
        // maps to 12 and hasTask(12) is true, so 12 comes back and nothing is sent. Once task 12
        // has ended, a new login report is sent and its id replaces 12.
        if (!taskIdsByKey.containsKey(key) || !isTaskRunning(id)) {
            // When a running task is reused, the Bundle and reqType of that call are never sent.
            id = ServiceFacade.getInstance().sendLoginReportRequest(key, param, reqType, listenerRegistry);
            taskIdsByKey.put(key, id);

        }

        return id;
    }

    /**
     * The key serves only as the cache slot; the request itself carries no key. Two different keys
     * can therefore each hold their own running copy of the same request.
     */
    public int ensureTaskForKey(String key) {
        int id = getCachedTaskId(key);
        if (!taskIdsByKey.containsKey(key) || !isTaskRunning(id)) {
            id = ServiceFacade.getInstance().sendOpenMidRequest(listenerRegistry);
            taskIdsByKey.put(key, id);

        }

        return id;
    }

    public void cancelPrisTask() {
        // Only ids above zero are cancelled, so an absent key, which gives -1, does nothing. The
        // entry stays in taskIdsByKey after the cancel.
        int id = getCachedTaskId("PRIS");
        if (id > 0) {
            cancelTask(id);
        }
    }

    /** Fetches the book's store entry (its price with it); answered by notifyListResponse. */
    public int requestBookPrice(Subscribe subscribe) {
        // subscribe must not be null, since its id is read directly. Only that id is sent.
        return ServiceFacade.getInstance().sendPkgRequest(listenerRegistry, subscribe.getId());
    }

    public int queueSubscribeCheck(Subscribe subscribe) {
        return ServiceFacade.getInstance().sendSubscribeSyncRequest(subscribe, listenerRegistry);
    }

    public int requestAuthorId(Subscribe subscribe) {
        return ServiceFacade.getInstance().sendAuthorFollowRequest(subscribe, listenerRegistry);
    }

    public int queueFattenReport(ReadBookFattenReport appFattenReport) {
        return ServiceFacade.getInstance().sendFattenReportRequest(appFattenReport, listenerRegistry);
    }

    public int queueSubscribeFlagged(Subscribe subscribe, boolean forceReload) {
        return ServiceFacade.getInstance().sendSubscribeFlagRequest(subscribe, forceReload, listenerRegistry);
    }

    public int removeSubscribeFlagged(Subscribe subscribe, boolean forceReload) {
        return ServiceFacade.getInstance().sendSubscribeFlagRemoveRequest(subscribe, forceReload, listenerRegistry);
    }

    public int queueJsonTask(JSONObject shareObj) {
        return ServiceFacade.getInstance().sendJsonRequest(shareObj, listenerRegistry);
    }

    public int queueCategoryFlag(boolean bool,DataCategory type) {
        return ServiceFacade.getInstance().sendJsonCategoryRequest(bool,type, listenerRegistry);
    }

    public int getKeyedState(String url) {
        return ServiceFacade.getInstance().sendAppRequest(listenerRegistry, url);
    }

    public int queueStringArrayTask(String[] consumerKeys) {
        return ServiceFacade.getInstance().sendPkgsRequest(listenerRegistry, consumerKeys);
    }

    public int queryBooks(String[] consumerKeys) {
        return ServiceFacade.getInstance().sendQueryBooksRequest(listenerRegistry, consumerKeys);
    }

    /**
     * Returns -1 for a null entry. Otherwise the entry id is the cache key, which it shares with
     * queueEntryDownload.
     */
    public int queueBookTaskWithCache(AtomEntry entry) {
        if (entry == null) {
            return -1;
        }
        int id = getCachedTaskId(entry.getEntryId());
        if (!taskIdsByKey.containsKey(entry.getEntryId()) || !isTaskRunning(id)) {
            // The id goes only into taskIdsByKey, so hasRunningTasks and stopAllTasks do not see
            // this download. While it runs, queueEntryDownload for the same entry returns this id
            // without queueing a book file request.
            id = ServiceFacade.getInstance().sendDownloadRequest(listenerRegistry, offlineCallbacks, entry);
            taskIdsByKey.put(entry.getEntryId(), id);
        }
        return id;
    }

    public int queueSubscribeWithCache(Subscribe subscribe) {
        if (subscribe == null) {
            return -1;
        }
        // Keyed by the subscribe id. queueSubscribeUpdate, queueShelfBookDownload,
        // queueSubscribeNamed, queueSubscribeRefresh and queueObjectSubscribe use the same slot. A
        // running task from any of them, or from queueSubscribeSync, which also writes this map,
        // makes all of these return its id.
        int id = getCachedTaskId(subscribe.getId());
        if (!taskIdsByKey.containsKey(subscribe.getId()) || !isTaskRunning(id)) {
            id = ServiceFacade.getInstance().sendSubscribeDownloadRequest(listenerRegistry, offlineCallbacks, subscribe);
            taskIdsByKey.put(subscribe.getId(), id);
        }
        return id;
    }


    public int requestCss() {
        return ServiceFacade.getInstance().sendCssRequest(listenerRegistry);
    }

    public int syncBookCapability() {
        return ServiceFacade.getInstance().sendBookCapabilityRequest(listenerRegistry);
    }

    public int requestBookByUrl(String keyedUrl) {
        return ServiceFacade.getInstance().sendNamedUrlRequest(listenerRegistry, keyedUrl);
    }

    public int queueServiceSubscribe(UploadTask task, Subscribe subscribe) {
        return ServiceFacade.getInstance().sendUploadRequest(listenerRegistry, task, subscribe);
    }

    public int cancelFrameworkTask(String name) {
        // Sends a named request and returns its new id. No cached task is cancelled or removed
        // here.
        return ServiceFacade.getInstance().sendNamedRequest(listenerRegistry, name);
    }

    public synchronized int queueBookListTask(ArrayList<BookKeyInfo> lst, Subscribe subscribe, boolean isFromNow) {
        // Both arguments are required. Each element's bookId is read while the key is built, so a
        // null element throws.
        if (subscribe == null || lst == null) {
            return -1;
        }
        // 以订阅ID和各书籍ID拼接作为任务关键字
        StringBuilder ids = new StringBuilder(subscribe.getId());
        // Example: subscribe s1 with books b1 and b2 gives key s1,b1,b2. Order matters, so b2 then
        // b1 makes a separate entry. With one book the key equals queueBookSubscribe's key for
        // that book. With an empty list it is the bare subscribe id, the slot the subscribe-keyed
        // methods share.
        for(BookKeyInfo info : lst){
            ids.append(",").append(info.bookId);
        }
        String key = ids.toString();
        int id = getCachedTaskId(key);
       if (!taskIdsByKey.containsKey(key) || !isTaskRunning(id)) {
            // The id is not added to taskIdsByBook, so hasRunningTasks and stopAllTasks ignore it.
            id = ServiceFacade.getInstance().sendBookListRequest(listenerRegistry, offlineCallbacks, lst, subscribe, isFromNow);
            taskIdsByKey.put(key, id);
        }
        return id;
    }


    /**
     * No caching: every accepted call queues a new section request. Only subscribe and bkInfo are
     * checked; lst goes through as given.
     */
    public synchronized int queueBookListWithSubscribe(ArrayList<BookChapter> lst, BookKeyInfo bkInfo, Subscribe subscribe, int position) {
        if (subscribe == null || bkInfo == null) {
            return -1;
        }
        return ServiceFacade.getInstance().sendSectionRequest(listenerRegistry, offlineCallbacks, lst, bkInfo, subscribe, position);
    }


    public synchronized int queueSubscribeSync(Subscribe subscribe) {
        if (subscribe == null) {
            return -1;
        }
        String subId = subscribe.getId();
        int id = getCachedTaskId(subId);
        
        // Presence is tested in taskIdsFlagged, while the id checked for running comes from
        // taskIdsByKey, which the other subscribe-keyed methods also write. So a running task
        // queued by queueSubscribeUpdate does not stop this request. A flagged entry is reused
        // only while the id now under the subscribe in taskIdsByKey still runs.
        if (!taskIdsFlagged.containsKey(subId) || !isTaskRunning(id)) {
            id = ServiceFacade.getInstance().sendUpdateRequest(listenerRegistry, offlineCallbacks, subscribe);
            // Written to all three maps: taskIdsByBook for hasRunningTasks and stopAllTasks,
            // taskIdsByKey for the other subscribe-keyed methods, and taskIdsFlagged for
            // isKeyFlagged and removeCachedKey.
            taskIdsByBook.put(subId, id);
            taskIdsByKey.put(subId, id);
            taskIdsFlagged.put(subId, id);
        }
        return id;
    }

    
    /**
     * Unlike removeCachedTask, this holds the manager's lock and runs the size test even when
     * subId is null. Example: with flagged entries s1 and s2, removing s1 leaves one and nothing
     * is released. Removing s2 then empties the map and releaseSecondaryQueue is called. Each
     * later call on the empty map calls it again.
     */
    public synchronized void removeCachedKey(String subId) {
        if (subId != null) {
            taskIdsByKey.remove(subId);
            taskIdsByBook.remove(subId);
            taskIdsFlagged.remove(subId);
        } 

        if (taskIdsFlagged.size() == 0) {
            ServiceFacade.getInstance().releaseSecondaryQueue();

        }
    }

    /**
     * Only ids in taskIdsByBook are checked. These come from queueSubscribeSync, queueEntryDownload,
     * queueSubscribeUpdate and queueShelfBookDownload. Entries stay until removed, so finished tasks
     * are rechecked each time. The method returns at the first running id and returns false when
     * the map is empty.
     */
    public synchronized boolean hasRunningTasks() {
        if (taskIdsByBook != null) {
            Iterator<Integer> itr = taskIdsByBook.values().iterator();
            while (itr.hasNext()) {
                Integer id = itr.next();
                if (isTaskRunning(id.intValue())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Each id in taskIdsByBook is removed from the facade. The map entries stay until
     * removeCachedTask or removeCachedKey drops them.
     */
    public synchronized void stopAllTasks() {
        if (taskIdsByBook != null) {
            Iterator<Integer> itr = taskIdsByBook.values().iterator();
            while (itr.hasNext()) {
                Integer id = itr.next();
                cancelTask(id.intValue());
            }
        }
    }

    /**
     * True from queueSubscribeSync until removeCachedTask or removeCachedKey drops the subscribe
     * id, whether or not its task still runs.
     */
    public synchronized boolean isKeyFlagged(String subId) {
        return taskIdsFlagged != null ? taskIdsFlagged.containsKey(subId) : false;
    }

    public synchronized int queueBookSubscribe(BookKeyInfo bkInfo, Subscribe subscribe) {
        if (subscribe == null || bkInfo == null) {
            return -1;
        }
        // Example: subscribe s1 and book b7 give key s1,b7. queueBookListTask builds the same key
        // for the one-book list b7, so each method reuses the other's running task. This method
        // always sends isFromNow as false.
        String key = subscribe.getId()+","+bkInfo.bookId;
        int id = getCachedTaskId(key);
        if (!taskIdsByKey.containsKey(key) || !isTaskRunning(id)) {
            ArrayList<BookKeyInfo> lst = new ArrayList<BookKeyInfo>();
            lst.add(bkInfo);
            id = ServiceFacade.getInstance().sendBookListRequest(listenerRegistry, offlineCallbacks, lst, subscribe, false);
            taskIdsByKey.put(key, id);
        }
        return id;
    }

    public int queueEntryDownload(AtomEntry entry) {
        if (entry == null) {
            return -1;
        }
        // Shares the entry-id slot with queueBookTaskWithCache. Here the id also goes into
        // taskIdsByBook, so hasRunningTasks and stopAllTasks cover it.
        int id = getCachedTaskId(entry.getEntryId());
        if (!taskIdsByKey.containsKey(entry.getEntryId()) || !isTaskRunning(id)) {
            id = ServiceFacade.getInstance().sendBookFileRequest(listenerRegistry, offlineCallbacks, entry);
            taskIdsByBook.put(entry.getEntryId(), id);
            taskIdsByKey.put(entry.getEntryId(), id);
        }
        return id;
    }
    
    /**
     * Recorded in taskIdsByBook as well as taskIdsByKey, like queueEntryDownload.
     */
    public int queueSubscribeUpdate(Subscribe subscribe) {
        if (subscribe == null) {
            return -1;
        }
        int id = getCachedTaskId(subscribe.getId());
        if (!taskIdsByKey.containsKey(subscribe.getId()) || !isTaskRunning(id)) {
            id = ServiceFacade.getInstance().sendOfflineRequest(listenerRegistry, offlineCallbacks, subscribe);
            taskIdsByBook.put(subscribe.getId(), id);
            taskIdsByKey.put(subscribe.getId(), id);
        }
        return id;
    }
    
    /**
     * The book's download, as queueSubscribeUpdate queues it (the shelf's download entry). Recorded in
     * taskIdsByBook as well as taskIdsByKey, like queueEntryDownload.
     */
    public int queueShelfBookDownload(Subscribe subscribe) {
        if (subscribe == null) {
            return -1;
        }
        int id = getCachedTaskId(subscribe.getId());
        if (!taskIdsByKey.containsKey(subscribe.getId()) || !isTaskRunning(id)) {
            // Same request and same key as queueSubscribeUpdate, so while either task runs the
            // other method returns its id.
            id = ServiceFacade.getInstance().sendOfflineRequest(listenerRegistry, offlineCallbacks, subscribe);
            taskIdsByBook.put(subscribe.getId(), id);
            taskIdsByKey.put(subscribe.getId(), id);
        }
        return id;
    }
    
    public int queueSubscribeNamed(Subscribe subscribe,String name) {
        // subscribe must not be null, since its id is read before anything else. The name is sent
        // only when a new task is queued.
        int id = getCachedTaskId(subscribe.getId());
        if (!taskIdsByKey.containsKey(subscribe.getId()) || !isTaskRunning(id)) {
            id = ServiceFacade.getInstance().sendOfflineNamedRequest(listenerRegistry, offlineCallbacks, subscribe, name);
            taskIdsByKey.put(subscribe.getId(), id);
        }
        return id;
    }
    
    
    public int queueSubscribeRefresh(Subscribe subscribe) {
        if (subscribe == null) {
            return -1;
        }
        int id = getCachedTaskId(subscribe.getId());
        if (!taskIdsByKey.containsKey(subscribe.getId()) || !isTaskRunning(id)) {
            id = ServiceFacade.getInstance().sendOfflineUpdateRequest(listenerRegistry, offlineCallbacks, subscribe);
            taskIdsByKey.put(subscribe.getId(), id);
        }
        return id;
    }
    
    public int queueObjectSubscribe(Object obj,Subscribe subscribe) {
        if (subscribe == null) {
            return -1;
        }
        int id = getCachedTaskId(subscribe.getId());
        if (!taskIdsByKey.containsKey(subscribe.getId()) || !isTaskRunning(id)) {
            // obj is passed through unchanged and is sent only when no task for the subscribe id
            // is running.
            id = ServiceFacade.getInstance().sendOfflineObjectRequest(listenerRegistry, offlineCallbacks, obj, subscribe);
            taskIdsByKey.put(subscribe.getId(), id);
        }
        return id;
    }

    public int importLocalBook(String key) {
        // Same request as getKeyedState.
        return ServiceFacade.getInstance().sendAppRequest(listenerRegistry, key);
    }

    /**
     * Queues a delete request through the facade and returns its id; no cached id is touched.
     */
    public int cancelKeyTask(String bundleId) {
        return ServiceFacade.getInstance().sendAppDeleteRequest(listenerRegistry, bundleId);
    }

    public int removeLocalBook(String key) {
        return ServiceFacade.getInstance().sendCategoryCallbackRequest(listenerRegistry, key);
    }
    
    public int queueServiceRequest(ResultHolder holder) {
        return ServiceFacade.getInstance().sendServiceRequest(listenerRegistry,holder);
    }
    
    public int getStoppedCount() {
        return ServiceFacade.getInstance().sendDefaultSyncRequest(listenerRegistry);
    }
    public int refreshPushMessages(boolean flag) {
        return ServiceFacade.getInstance().sendNetworkRequest(listenerRegistry, flag);
    }

    public int queueFiveFieldTask(String id1, String id2, String id3, String id4, String id5) {
        // No listener is passed; the five values go to the facade in order. reportBook and
        // reportNews below work the same way.
        return ServiceFacade.getInstance().sendIlgReportRequest(id1, id2, id3, id4, id5);
    }
    public int reportBook(String id1, String id2, String id3, String id4, String id5) {
        return ServiceFacade.getInstance().sendBookReportRequest(id1, id2, id3, id4, id5);
    }
    public int reportNews(String id1, String id2, String id3, String id4, String id5) {
        return ServiceFacade.getInstance().sendNewsReportRequest(id1, id2, id3, id4, id5);
    }
    public synchronized int queueLocalSubscribe(TaskCallback callback,String bookId,String sectionId,Subscribe subscribe, int position) {
        if (subscribe == null||TextUtils.isEmpty(sectionId)||TextUtils.isEmpty(bookId)) {
            return -1;
        }

        // The catalog entry and the section are looked up in local storage under the current user
        // name and the subscribe id. A missing catalog entry makes queueLocalBookList return -1.
        Context context = ShareTextHelper.getContext();
        String name = ServiceFacade.getInstance().getUserName();
        
        BookKeyInfo bkInfo = BookDao.findCatalogItem(context, name , subscribe.getId(), bookId);
        
        BookChapter section = BookDao.findSection(context, name, subscribe.getId(),bookId,sectionId);
        ArrayList<BookChapter> lst=new ArrayList<BookChapter>();
        lst.add(section);
        // The nested call is synchronized on the same instance. Java allows this because the
        // calling thread already holds that lock.
        return queueLocalBookList(callback,lst, bkInfo, subscribe, position);
    }
    public synchronized int queueLocalBookList(TaskCallback callback,ArrayList<BookChapter> lst, BookKeyInfo bkInfo, Subscribe subscribe, int position) {
        if (subscribe == null || bkInfo == null) {
            return -1;
        }
        // Results go to the given callback instead of listenerRegistry. No id is cached, so every
        // accepted call queues a new section request.
        return ServiceFacade.getInstance().sendSectionRequest(callback, offlineCallbacks, lst, bkInfo, subscribe, position);
    }

    public int getDefaultPending() {
        // Passes null as the listener, so registered handlers are not handed this request.
        return ServiceFacade.getInstance().sendPopupMessageRequest(null);
    }
    public int getKeyCount(String key) {
        // Same request as requestPoints.
        return ServiceFacade.getInstance().sendNameRequest(listenerRegistry, key);
    }
    public int queueListWithKey(String key, List<String> callbackIds, String bundle) {
        return ServiceFacade.getInstance().sendNamedListRequest(listenerRegistry, key, callbackIds, bundle);
    }
    public int queueListWithIndex(String key, List<String> callbackIds, int idx) {
        return ServiceFacade.getInstance().sendNamedIndexRequest(listenerRegistry, key, callbackIds, idx);
    }
    public int removeIndexedTask(String key, int idx) {
        return ServiceFacade.getInstance().sendIndexRequest(listenerRegistry, key,idx);
    }
    public int requestBoundApkInfo() {
        // No listener is passed with this request.
        return ServiceFacade.getInstance().sendBoundApkRequest();
    }
    public int queueBoundApkTask(BoundApk entry) {
        return ServiceFacade.getInstance().sendApkDownloadRequest(listenerRegistry, entry);
    }
    
    public int getBoundStatus(String key) {
        return ServiceFacade.getInstance().sendUrlRequest(listenerRegistry, key);
    }
    public int requestFontInfo(String pkgName) {
        return ServiceFacade.getInstance().sendAppFontRequest(listenerRegistry, pkgName);
    }
    
    public int requestNodeTree() {
        return ServiceFacade.getInstance().sendCenterNodeQueryRequest(listenerRegistry);
    }
    
    public int queueCenterNodeTask(CenterNode node, CenterNode parent, String id, boolean b){
        return ServiceFacade.getInstance().sendCenterNodeRequest(listenerRegistry, node, parent, id, b);
    }
    public int queueCenterNodePair(CenterNode node, CenterNode parent, String id) {
        return ServiceFacade.getInstance().sendCenterNodeSimpleRequest(listenerRegistry, node,parent,id);
    }
    public int requestCenterNodePage(String id, int index) {
        return ServiceFacade.getInstance().sendPagedCenterNodeRequest(listenerRegistry, id, index);
    }
    public int requestBookPage(String key) {
        return ServiceFacade.getInstance().sendForBookPageRequest(listenerRegistry, key);
    }
    public int requestSubscribePage(String key) {
        return ServiceFacade.getInstance().sendForSubscribePageRequest(listenerRegistry, key);
    }
    public int requestSubscribes(String key) {
        return ServiceFacade.getInstance().sendForSubscribesRequest(listenerRegistry, key);
    }
    public int getFailForKey(String key) {
        // Same request as queueCenterList.
        return ServiceFacade.getInstance().sendForNodeTreeRequest(listenerRegistry, key);
    }
    public int requestReadTaste(boolean b) {
        return ServiceFacade.getInstance().sendCacheEnabledRequest(listenerRegistry, b);
    }
    public int queueCenterNodeList(boolean b, List<CenterNode> nodes) {
        return ServiceFacade.getInstance().sendReadTasteRequest(listenerRegistry, b, nodes);
    }
    public int queueReadDuration(ReadBookDuration appDuration) {
        return ServiceFacade.getInstance().sendReadDurationRequest(listenerRegistry, appDuration);
    }
    public int uploadReadExposure() {
        return ServiceFacade.getInstance().sendReadExposureRequest(listenerRegistry);
    }
    public int queryFattenSet() {
        return ServiceFacade.getInstance().sendDefaultRecordRequest(listenerRegistry);
    }
    public int queueFattenSet(FattenSet fattenSet) {
        return ServiceFacade.getInstance().sendFattenSetRequest(fattenSet, listenerRegistry);
    }
    public int requestShelfInfo() {
        return ServiceFacade.getInstance().sendShelfDefaultRequest(listenerRegistry);
    }
    public int queueShelfSync(List<ShelfBookBasic> books, boolean cleared) {
        return ServiceFacade.getInstance().sendShelfBooksRequest(listenerRegistry, books,cleared);
    }
    public int queueJsonArrayTask(JSONArray jsonArray) {
        return ServiceFacade.getInstance().sendShelfJsonRequest(listenerRegistry, jsonArray);
    }
    public int queueSubscribeList(List<Subscribe> subList) {
        return ServiceFacade.getInstance().sendDeleteBookRequest(listenerRegistry, subList);
    }
    public int addBaoyueToShelf(String key) {
        return ServiceFacade.getInstance().sendShelfNameRequest(listenerRegistry, key);
    }
    public int removeBaoyueFromShelf(List<String> keys) {
        return ServiceFacade.getInstance().sendShelfIdsRequest(listenerRegistry, keys);
    }
    public void removeKeyedTask(String key) {
        // Returns nothing. Any answer from the facade is dropped, and no cached entry is touched.
        ServiceFacade.getInstance().sendAtStatus(key);
    }
   
}
