/*
 * Synchronizes a user's subscriptions and books between the server, the local database and the
 * anonymous-user cache, as one composite task per job. Static factories choose a task id and fill
 * fields, and execute() dispatches on that id: it either builds a single request and sends it
 * quietly, or starts child tasks and lets the child callbacks report. A bulk sync splits
 * subscriptions by custom type into child batches of at most 30, and the parent reports success or
 * failure only when hasNoTasks() says no child is still running. Parsed entries are written to the
 * databases in onEntry and onResponseParsed, and error reason codes mark stored logins invalid. A
 * static set of user ids, shared by every instance, makes the first-login check run at most once
 * per user per process.
 */
package com.netease.service.task;

import android.content.Context;
import android.text.TextUtils;

import com.netease.framework.http.BaseRequest;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.ErrorElement;
import com.netease.pris.atom.ErrorNode;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.MblogRequestNode;
import com.netease.pris.atom.OkElement;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.CursorUtils;
import com.netease.pris.cache.DeletedItemStore;
import com.netease.pris.cache.SubscribeCache;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.settings.AppPrefs;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.request.SubscribeUpdateTask;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.xml.AtomElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class SubscribeSyncTask extends CompositeTask {
	private String userId;
	private String userName;
	/**
	 * Request target for the single-fetch ids; ofCustomLink stores the owner id here, and for 334
	 * it holds the path passed to removeBookByPath.
	 */
	String url;
	/**
	 * Single target of 304 and 309; execute also checks it so a local SD card book skips the wait
	 * for PrisConfig, and onMessage uses its id.
	 */
	Subscribe subscribe;
	/**
	 * Owner id under which entries of 324 and 325 are saved with CursorUtils.saveLinks.
	 */
	String linkId;
	/**
	 * Buffer for entries streamed by task 311, created on first use; onEntry flushes it in groups
	 * of five and onResponseParsed flushes the rest.
	 */
	LinkedList<AtomEntry> pendingResults;
	/**
	 * Null unless set by ofCategory, ofBookSubscribe, ofBatch or derive; syncSubscriptions reads
	 * it only when no explicit list was given.
	 */
	private DataCategory category;

	/**
	 * Custom source of the request; fetchSingleSubscribe and fetchSubscribeItem replace it with
	 * the subscription's own type before it is used.
	 */
	private BlogSource customType;
	/**
	 * Creation time in milliseconds of 309 tasks, copied into each success response by
	 * notifySuccess.
	 */
	private long createTime2;
	/**
	 * Static, so it is shared by every task in the process; holds user ids whose first-login flag
	 * has already been consumed.
	 */
	private static HashSet<String> requestedKeys = new HashSet<String>();
	/**
	 * Explicit work list for 305 and 311; when it is null, task 305 loads its list from the
	 * database instead.
	 */
	List<Subscribe> subscribes;
	/**
	 * When true, the 305 sync batches only Normal-type subscriptions plus books and drops all
	 * custom-source subscriptions.
	 */
	private boolean localOnly;

	/**
	 * Leaves subscribe, subscribes and url null, so what the task does depends only on its id and
	 * on the fields its factory sets.
	 */
	private SubscribeSyncTask(int taskId, String userId, String userName) {
		super(taskId);
		this.userId = userId;
		this.userName = userName;
	}

	private SubscribeSyncTask(int taskId, String userId, String userName,
			Subscribe subscribe) {
		super(taskId);
		this.userId = userId;
		this.userName = userName;
		this.subscribe = subscribe;
		localOnly = false;
	}

	private SubscribeSyncTask(int taskId, String userId, String userName,
			List<Subscribe> subscribes) {
		super(taskId);
		this.userId = userId;
		this.userName = userName;
		this.subscribes = subscribes;
	}

	public SubscribeSyncTask(int taskId, String userId, String userName,
			String url) {
		super(taskId);
		this.userId = userId;
		this.userName = userName;
		this.url = url;
	}

	/**
	 * Task 3 sends createMidRequest; its parsed response takes the same path as task 309 in
	 * onResponseParsed.
	 */
	public static SubscribeSyncTask ofAccount(String userId, String userName) {
		return new SubscribeSyncTask(3, userId, userName);
	}

	/**
	 * The default label sits before Subscribe, so any category other than Book maps to 337; both
	 * 337 and 338 run syncLocalBooks.
	 */
	private static int categoryCode(DataCategory category) {
		int taskId;
		switch (category) {
		default:
		case Subscribe:
			taskId = 337;
			break;
		case Book:
			taskId = 338;
			break;
		}
		return taskId;
	}

	public static SubscribeSyncTask ofCategory(String userId, String userName,
			DataCategory category, boolean localOnly) {
		SubscribeSyncTask task = new SubscribeSyncTask(categoryCode(category),
				userId, userName);
		task.category = category;
		task.localOnly = localOnly;
		return task;
	}

	/**
	 * Task 315 uploads the anonymous user's subscriptions; syncLocalBooks uses it only on a user's
	 * first login.
	 */
	private static SubscribeSyncTask ofLocal(String userId, String userName) {
		return new SubscribeSyncTask(315, userId, userName);
	}

	/**
	 * Wraps the entry into a new Subscribe and records the creation time, which is later stamped
	 * on the success response.
	 */
	public static SubscribeSyncTask ofItem(String userId, String userName,
			AtomEntry entry) {
		SubscribeSyncTask task = new SubscribeSyncTask(
				309, userId, userName, new Subscribe(
						entry));
		task.createTime2 = System.currentTimeMillis();
		return task;
	}

	public static SubscribeSyncTask ofSubscribe(String userId, String userName,
			Subscribe subscribe) {
		SubscribeSyncTask task = new SubscribeSyncTask(
				309, userId, userName, subscribe);
		task.createTime2 = System.currentTimeMillis();
		return task;
	}

	/**
	 * Wraps one subscription in a list and picks its category from the book status; localOnly
	 * stays false, so custom-source types are batched too.
	 */
	public static SubscribeSyncTask ofBookSubscribe(String userId,
			String userName, Subscribe subscribe) {
		LinkedList<Subscribe> subs = new LinkedList<Subscribe>();
		subs.add(subscribe);
		SubscribeSyncTask task = new SubscribeSyncTask(
				305, userId, userName, subs);
		if (subscribe.isBookStatus()){
			task.category = DataCategory.Book;
		} else {
			task.category = DataCategory.Subscribe;
		}
		return task;
	}
	
	/**
	 * Category stays null, which works because an explicit list makes syncSubscriptions split by
	 * isBookOrMagazine and never read the category.
	 */
	public static SubscribeSyncTask ofSubscribes(String userId, String userName,
			List<Subscribe> subscribes) {
		SubscribeSyncTask task = new SubscribeSyncTask(
				305, userId, userName, subscribes);
		task.localOnly = true;
		return task;
	}	

	/**
	 * Builds a 305 task with no list, so it reloads from the database; it keeps this task's
	 * localOnly setting.
	 */
	private SubscribeSyncTask derive(String userId, String userName,
			DataCategory category) {
		SubscribeSyncTask task = new SubscribeSyncTask(
				305, userId, userName);
		task.category = category;
		task.localOnly = localOnly;
		return task;
	}

	/**
	 * Task 304 fetches one subscription, by its id or, if the id is empty, by its alternate link.
	 */
	public static SubscribeSyncTask ofUpdate(String userId, String userName,
			Subscribe subscribe) {
		return new SubscribeSyncTask(304, userId,
				userName, subscribe);
	}

	public static SubscribeSyncTask ofCustomSource(String userId,
			String userName, String url, BlogSource stype) {
		SubscribeSyncTask task = new SubscribeSyncTask(
				304, userId, userName, url);
		task.customType = stype;
		return task;
	}

	/**
	 * The owner id serves as both the request URL and linkId; task 324 bypasses the cache and is
	 * not silent.
	 */
	public static SubscribeSyncTask ofCustomLink(String userId,
			String userName, String ownerId, BlogSource stype) {
		SubscribeSyncTask task = new SubscribeSyncTask(
				324, userId, userName, ownerId);
		task.customType = stype;
		task.linkId = ownerId;
		return task;
	}

	public static SubscribeSyncTask ofCustomEntry(String userId,
			String userName, String url, String ownerId, BlogSource stype) {
		SubscribeSyncTask task = new SubscribeSyncTask(
				325, userId, userName, url);
		task.customType = stype;
		task.linkId = ownerId;
		return task;
	}

	/**
	 * Task 312 keeps only entries of certain custom types and then saves their links under url.
	 */
	public static SubscribeSyncTask ofCustomRefresh(String userId,
			String userName, String url, BlogSource stype) {
		SubscribeSyncTask task = new SubscribeSyncTask(
				312, userId, userName, url);
		task.customType = stype;
		return task;
	}

	// Builds one batch task; for books the locally known update time wins if it is newer
	private static SubscribeSyncTask ofBatch(String userId, String userName,
			List<Subscribe> subscribes, BlogSource stype, DataCategory category) {
		SubscribeSyncTask task = new SubscribeSyncTask(
				311, userId, userName, subscribes);
		task.customType = stype;
		task.category = category;
		// The Subscribe objects are changed in place, so the caller's objects see the new time
		// too. For example, an updated time of 1000 against a stored endOffset of 1500 becomes
		// 1500; a time of 0 is skipped without any lookup.
		if (category == DataCategory.Book) {
			String currentUserId = ServiceFacade.getInstance().getUserName();
			Context ctx = ShareTextHelper.getContext();
			if (subscribes != null) {
				int size = subscribes.size();
				for (int i = 0; i < size; i++) {
					Subscribe sub = subscribes.get(i);
					if (sub.getUpdated() > 0L) {
						BookLayout info = BookDao.findBookRecord(ctx,
								currentUserId, sub.getId());
						if (info != null && info.endOffset > sub.getUpdated()) {
							sub.setUpdated(info.endOffset);
						}
					}
				}
			}
		}
		return task;
	}

	/**
	 * Task 334 never sends a request; it treats url as a path and drops the books stored under it.
	 */
	public static SubscribeSyncTask ofSearch(String userId, String userName,
			String url) {
		return new SubscribeSyncTask(334, userId,
				userName, url);
	}

	@Override
	public void execute() {
		// Before the config is loaded, the task only registers as an observer and does nothing
		// else here; local SD card books skip this wait.
		if (!PrisConfig.ensureLoaded() && (subscribe == null || !subscribe.isLocalSDCardBook())) {
			ServiceFacade.getInstance().addObserver(this);
		} else {
			BaseRequest request = null;
			switch (getTaskId()) {

			case 3: {
				request = ProtocolRequestFactory.createMidRequest(userId, userName);
			}
			break;

			// These ids and 305 return at once: they work through child tasks, whose callbacks do
			// the reporting.
			case 337:
			case 338:{
				syncLocalBooks();
			}
			return;
			
			// fetchLocalSubscribes may report success itself and return null, in which case the
			// finish() at the end runs.
			case 315: {
				request = fetchLocalSubscribes();    	
			}
			break;
			
			case 305: {
				syncSubscriptions();
			}
			return;
			case 311: {
				request = fetchCustomSubscribes();
			}
			break;

			case 309: {
				request = fetchSubscribeItem();    	
			}
			break;

			case 312:
			case 324:
			case 304:
			case 316:
			case 325: {
				request = fetchSingleSubscribe();
			}
			break;

			// restoreLocalBooks leaves request null, so the task finishes right after it.
			case 334: {
				restoreLocalBooks();
			}
			break;

			default:
				break;
			}
			// A null request means either the work is already done locally or a failure has been
			// reported, and in both cases the task finishes.
			if (request != null) {
				request.setQuiet(true);
				sendRequest(request);
			} else {
				finish();
			}
		}
	}

	/**
	 * For a guest with nothing stored, reports an empty success; with stored data, runs a derived
	 * 305 sync. A logged-in user gets the 315 upload on the first call per process if first login
	 * is flagged, and otherwise a SubscribeUpdateTask.
	 */
	private void syncLocalBooks() {
		if (ServiceFacade.getInstance().isGuest()) {
			int subCount = SubscribeDbManager.countAllSubscribes(
						ShareTextHelper.getContext(), userId);
			if (subCount <= 0) {
				notifySuccess(0, new FeedResponse());
			} else {
				startTask(derive(userId, userName, category));
			}
		} else if (consumeFlag(userId)) {
			startTask(ofLocal(userId, userName));
		} else {
			startTask(new SubscribeUpdateTask(category, userId));
		}		
	}
	/**
	 * Anonymous data comes from two places. If the cache queue holds entries, they are written to
	 * the database before the cache copy is deleted and then sent. Otherwise stored subscriptions
	 * and books are sent, and if none exist, success with bit 8 set is reported and null is
	 * returned.
	 */
	private BaseRequest fetchLocalSubscribes() {
		Context ctx = ShareTextHelper.getContext();
		LinkedList<AtomEntry> queuedSubs = SubscribeCache.getSubscribes(ctx,
				ProtocolRequestFactory.anonymousUser, true);
		BaseRequest request = null;
		if (queuedSubs == null || queuedSubs.size() == 0) {
			List<Subscribe> subscribes = loadLocalSubscribes(ProtocolRequestFactory.anonymousUser);
			if (subscribes == null || subscribes.size() == 0) {
				FeedResponse response = new FeedResponse();
				response.setFlagBit8(true);
				notifySuccess(0, response);
			} else {
				request = ProtocolRequestFactory
						.createSubscribeListRequest(subscribes, null, userId,
								userName);
			}
		} else {
			SubscribeDbManager.addSubscribes(ctx,
					ProtocolRequestFactory.anonymousUser, queuedSubs, false, true);
			SubscribeCache
					.deleteByAccount(ctx, ProtocolRequestFactory.anonymousUser);
			List<Subscribe> subscribes = new LinkedList<Subscribe>();
			for (AtomEntry entry : queuedSubs) {
				subscribes.add(new Subscribe(entry));
			}
			request = ProtocolRequestFactory.createSubscribeListRequest(
					subscribes, null, userId, userName);
		}
		return request;
	}

	/**
	 * The work list is either the explicit list, split into books or magazines versus other
	 * subscriptions, or it is loaded from the database by customType or category.
	 */
	private void syncSubscriptions() {
		List<Subscribe> subscribes = new LinkedList<Subscribe>();
		List<Subscribe> books = new LinkedList<Subscribe>();
		Context ctx = ShareTextHelper.getContext();
		if (this.subscribes == null) {
			if (customType == BlogSource.SinaMblog) {
				subscribes = SubscribeDbManager.findCustomSubscribes(ctx,
						userId, "sinamblog");
			} else if (customType == BlogSource.NetEaseMblog) {
				subscribes = SubscribeDbManager.findCustomSubscribes(ctx,
						userId, "neteasemblog");
			} else if (customType == BlogSource.YoudaoNote) {
				subscribes = SubscribeDbManager.findCustomSubscribes(ctx,
						userId, "youdaonote");
			} else if (customType == BlogSource.WeiXinPublic) {
				subscribes = SubscribeDbManager.findCustomSubscribes(ctx,
						userId, "weixinpublic");
			} else {
				switch (category) {
				case Subscribe:
					subscribes = SubscribeDbManager.findSimpleSubscribes(ctx,
							userId);
					break;
				case Book:
					books = SubscribeDbManager.findSimpleBooksUnfiltered(ctx,
							userId);
					break;
				default:
					break;
				}
			}
		} else {
			for (Subscribe sub : this.subscribes) {
				if (sub.isBookOrMagazine()) {
					books.add(sub);
				} else {
					subscribes.add(sub);
				}
			}
		}
		if (subscribes != null && subscribes.size() > 0) {
			List<Subscribe> neteaseSubscribes = new LinkedList<Subscribe>();
			List<Subscribe> sinaSubscribes = new LinkedList<Subscribe>(); 
			List<Subscribe> otherSubscribes = new LinkedList<Subscribe>();
			List<Subscribe> youdaoSubscribes = new LinkedList<Subscribe>();
			List<Subscribe> weixinSubscribes = new LinkedList<Subscribe>();
			// Sorts each subscription by custom type so each child batch carries a single type and
			// needs at most one auth node.
			for (Subscribe sub : subscribes) {
				BlogSource source = sub.getCustomizationType();
				switch (source) {
				case NetEaseMblog:
					if (!localOnly) {
						neteaseSubscribes.add(sub);
					}
					break;
				case SinaMblog:
					if (!localOnly) {
						sinaSubscribes.add(sub);
					}
					break;
				case YoudaoNote:
					if (!localOnly) {
						youdaoSubscribes.add(sub);
					}
					break;
				case WeiXinPublic:
					if (!localOnly) {
						weixinSubscribes.add(sub);
					}
					break;
				default:
					// With localOnly false, every remaining type goes here. With localOnly true,
					// only Normal is kept, so a SinaMblog subscription is dropped by its own case
					// and never reaches this branch.
					if ((!localOnly) || (sub.getCustomizationType() == BlogSource.Normal)) {
						otherSubscribes.add(sub);					
					}
					break;
				}
			}		
			
			// Batches start in this order: other, NetEaseMblog, SinaMblog, YoudaoNote and
			// WeiXinPublic subscriptions, then books.
			if (otherSubscribes.size() > 0) {
				enqueueBatches(DataCategory.Subscribe, otherSubscribes, BlogSource.Normal);
			}			
			
			if (neteaseSubscribes.size() > 0) {
				enqueueBatches(DataCategory.Subscribe, neteaseSubscribes, BlogSource.NetEaseMblog);
			}
			
			if (sinaSubscribes.size() > 0) {
				enqueueBatches(DataCategory.Subscribe, sinaSubscribes, BlogSource.SinaMblog);
			}
			
			if (youdaoSubscribes.size() > 0) {
				enqueueBatches(DataCategory.Subscribe, youdaoSubscribes, BlogSource.YoudaoNote);
			}		
			
			if (weixinSubscribes.size() > 0) {
				enqueueBatches(DataCategory.Subscribe, weixinSubscribes, BlogSource.WeiXinPublic);
			}
		}
		if (books != null && books.size() > 0) {
			enqueueBatches(DataCategory.Book, books, BlogSource.Normal);
		}
		// No child was started because both lists were empty, so success is reported and the task
		// finishes here; otherwise the child callbacks report.
		if (!isStarted()) {
			FeedResponse response = new FeedResponse();
			response.setFlagBit8(true);
			notifySuccess(0, response);
			finish();
		}
	}

	/**
	 * Maximum number of subscriptions per child request.
	 */
	private static final int BATCH = 30;

	/**
	 * Example: 65 items give the slices [0,30), [30,60) and [60,65). Each slice is copied because
	 * subList is only a view. ofBatch receives this.category, so the book update-time fix runs
	 * only when the parent's category is Book; the child's category is then replaced with the
	 * group's category.
	 */
	private void enqueueBatches(DataCategory category, List<Subscribe> list, BlogSource stype) {
		int size = list.size();
		for (int i = 0; i < size; i += BATCH) {
			LinkedList<Subscribe> batch = new LinkedList<Subscribe>();
			batch.addAll(list.subList(i, (i + BATCH) > size ? size : (i + BATCH)));
			SubscribeSyncTask batchTask = SubscribeSyncTask.ofBatch(userId,
					userName, batch, stype, this.category);
			batchTask.category = category;
			startTask(batchTask);
		}
	}

	/**
	 * Types that need authentication get an auth node from the stored login. If none is stored,
	 * failure 10501 is reported with the type name and null is returned, so execute finishes the
	 * task.
	 */
	private BaseRequest fetchCustomSubscribes() {
		AtomElement authNode = null;
		if (needsAuthNode(customType)) {
			authNode = buildAuthRequest(customType);
			if (authNode == null) {
				notifyFailure(10501,
						customType.name());
				return null;
			}
		}
		BaseRequest request = ProtocolRequestFactory
				.createSubscribeListWithCountRequest(subscribes, authNode, userId,
						userName);
		return request;
	}

	/**
	 * The subscription's type wins over customType, and a non-null url wins over the subscription.
	 * Salt is the user id. Task 324 disables cache and silence, while the others use the cache
	 * silently. With neither url nor subscribe set, it returns null.
	 */
	private BaseRequest fetchSingleSubscribe() {
		BaseRequest request = null;
		if (subscribe != null)
			customType = subscribe.getCustomizationType();
		AtomElement authNode = null;
		if (needsAuthNode(customType)) {
			authNode = buildAuthRequest(customType);
			if (authNode == null) {
				notifyFailure(10501,
						customType.name());
				return null;
			}
		}
		if (url != null) {
			request = ProtocolRequestFactory.createAtomPostRequest(
					url, authNode, userId, userName);
			request.setSalt(userId);
			if (getTaskId() == 324) {
				request.setUseCache(false);
				request.setSilent(false);
			} else {
				request.setUseCache(true);
				request.setSilent(true);
			}
		} else if (subscribe != null) {
			// A subscription without an id but with an alternate link is posted to that link;
			// otherwise it goes as a one-element list request.
			if (TextUtils.isEmpty(subscribe.getId())
					&& !TextUtils.isEmpty(subscribe.getLink_Alernate())) {
				request = ProtocolRequestFactory.createAtomPostRequest(
						subscribe.getLink_Alernate(), authNode, userId,
						userName);
			} else {
				LinkedList<Subscribe> subscribes = new LinkedList<Subscribe>();
				subscribes.add(subscribe);
				request = ProtocolRequestFactory
						.createSubscribeListWithArRequest(subscribes, authNode, userId,
								userName);
			}
		}
		return request;
	}

	/**
	 * Expects subscribe to be set, which ofItem and ofSubscribe always do.
	 */
	private BaseRequest fetchSubscribeItem() {
		BaseRequest request = null;
		customType = subscribe.getCustomizationType();
		// A local book is handled entirely on the device: it is written to the book tables, its
		// link is saved, the shelf is told, counters are raised, and a one-entry response is built
		// and reported before null is returned.
		if (subscribe.isLocalBook()) {
			SubscribeDbManager.insertMyBook(userId, subscribe);
			SubscribeDbManager.insertShelfBook(userId, subscribe);
			BookDao.insertDefaultBook(ShareTextHelper.getContext(), userId,
					subscribe.getId());
			CursorUtils.saveBookLink(subscribe.getId(),
					subscribe.getLink_Alernate(), true);
			ShelfManager.postUpdateEvent();
			// Guests keep a count of anonymous subscriptions, later used when that data is
			// uploaded.
			if (ServiceFacade.getInstance().isGuest()) {
				AppPrefs.setAnonymousSubscribeCount(AppPrefs
						.getAnonymousSubscribeCount() + 1);
			}
			if (!AppPrefs.isPromptHomeEdit()) {
				int addBookCount = AppPrefs.getAddBookCount();
				++addBookCount;
				AppPrefs.setAddBookCount(addBookCount);
			}
			
			AtomEntry entry = new AtomEntry();
			entry.setSubscribe(subscribe);
			FeedResponse response = new FeedResponse();
			response.setTags(CursorUtils.getBookLinks(subscribe
					.getId()));
			response.entries.add(entry);
			notifySuccess(0, response);
			finish();
		} else {
			AtomElement authNode = null;
			if (needsAuthNode(customType)) {
				authNode = buildAuthRequest(customType);
				if (authNode == null) {
					// Reports the item's id with -100 and then 501 before finishing, so listeners
					// learn both which item failed and why.
					notifyFailure(-100, subscribe.getId());
					notifyFailure(501, null);
					finish();
					return null;
				}
			}
			request = ProtocolRequestFactory.createSubscribeRequest(
					subscribe, authNode, userId, userName);
		}
		return request;
	}

	/**
	 * Only when books were removed: they are dropped from the Book data center and each id is
	 * reported as an OK result, together with an entry marked as a local book. Nothing is reported
	 * when no book matched the path.
	 */
	private void restoreLocalBooks() {
		List<String> bookLinks = SubscribeDbManager.removeBookByPath(url);
		if (bookLinks != null && bookLinks.size() > 0) {
			String[] ids = new String[bookLinks.size()];
			bookLinks.toArray(ids);
			DataCenter.getDataSubCenter(DataCategory.Book).remove(false, ids);
			FeedResponse response = new FeedResponse();
			for (String link : bookLinks) {
				OkElement ok = new OkElement();
				ok.setId(link);
				response.okResults.add(ok);
				AtomEntry entry = new AtomEntry();
				entry.setEntryId(link);
				Subscribe subscribe = new Subscribe(link);
				subscribe.setLocalBook();
				entry.setSubscribe(subscribe);
				response.entries.add(entry);
			}
			notifySuccess(0, response);
		}
	}

	/**
	 * Reads the anonymous user's stored subscriptions and then books, subscriptions first; null
	 * results add nothing, so the list returned is never null.
	 */
	private List<Subscribe> loadLocalSubscribes(String account) {
		List<Subscribe> list = new LinkedList<Subscribe>();
		Context ctx = ShareTextHelper.getContext();
		List<Subscribe> subs = SubscribeDbManager.findSimpleSubscribes(ctx,
				ProtocolRequestFactory.anonymousUser);
		if (subs != null) {
			list.addAll(subs);
		}
		LinkedList<Subscribe> books = SubscribeDbManager.findSimpleBooks(ctx,
				ProtocolRequestFactory.anonymousUser);
		if (books != null) {
			list.addAll(books);
		}
		return list;
	}

	/**
	 * These five types need a stored login on the request; WeiXinPublic and Normal do not.
	 */
	private static boolean needsAuthNode(BlogSource type) {
		return type == BlogSource.SinaMblog || type == BlogSource.NetEaseMblog
				|| type == BlogSource.YoudaoNote
				|| type == BlogSource.GoogleReader
				|| type == BlogSource.YoudaoReader ;
	}

	/**
	 * Looks up the stored login by an integer type per source; the same integers are passed to
	 * markInvalid when the server rejects that login. It returns null when no login is stored or,
	 * for GoogleReader, when the token secret is empty.
	 */
	private AtomElement buildAuthRequest(BlogSource type) {
		AtomElement authNode = null;
		switch (type) {
		case SinaMblog: {
			LoginResult login = WeiboAccountStore.getLoginForType(
					ShareTextHelper.getContext(), userId, 3);
			if (login != null) {
				authNode = new MblogRequestNode(login);
			}
		}
			break;
		case NetEaseMblog: {
			LoginResult login = WeiboAccountStore.getLoginForType(
					ShareTextHelper.getContext(), userId, 1);
			if (login != null) {
				authNode = new MblogRequestNode(login);
			}
		}
			break;
		case YoudaoNote: {
			LoginResult login = WeiboAccountStore.getLoginForType(
					ShareTextHelper.getContext(), userId, -1);
			if (login != null) {
				authNode = new MblogRequestNode(login);
			}
		}
			break;
		case GoogleReader: {
			LoginResult login = WeiboAccountStore.getLoginForType(
					ShareTextHelper.getContext(), userId,
					-2);
			if (login != null) {
				String token = login.getTokenSecret();
				if (!TextUtils.isEmpty(token)) {
					// This source sends the token secret under the attribute named token.
					authNode = new AtomElement("pris:googlereaderReq");
					authNode.getChild("auth").setAttribute("token", token);
				}
			}
		}
			break;
		case YoudaoReader: {
			LoginResult login = WeiboAccountStore.getLoginForType(
					ShareTextHelper.getContext(), userId,
					-3);
			if (login != null) {
				authNode = new AtomElement("pris:youdaoreaderReq");
				AtomElement node = authNode.getChild("auth");
				node.setAttribute("token", login.getToken());
				node.setAttribute("token_secret", login.getTokenSecret());
			}
		}
			break;
		default:
			break;
		}
		return authNode;
	}

	/**
	 * msgId 305 comes from a derived sync, reported only once no child is left. Any other result
	 * gets flag 2. If it has entries, a derived 305 task reloads the full list, and that child's
	 * result is the one reported; an empty result is reported at once with bit 8 set.
	 */
	private void handleResult(int taskId, FeedResponse response) {
		if (taskId == 305) {
			if (hasNoTasks()) {
				response.setFlagBit8(true);					
				notifySuccess(0, response);
			}
		} else {
			if (response.entries.size() > 0) {
				response.addFlags(2);
				startTask(derive(userId, userName, category));
			} else {
				response.addFlags(2);
				response.setFlagBit8(true);
				notifySuccess(0, response);
			}
		}
	}

	/**
	 * Before the default handling, a task that holds a subscription reports its id as a per-item
	 * failure: -101 for 303 and -100 for 309.
	 */
	@Override
	protected void onMessage(int msgId, Object arg) {
		String id = null;
		if (subscribe != null) {
			id = subscribe.getId();
		}
		if (id != null) {
			switch (getTaskId()) {
			case 303:
				notifyFailure(-101, id);
				break;
			case 309:
				notifyFailure(-100, id);
				break;
			default:
				break;
			}
		}
		super.onMessage(msgId, arg);
	}

	@Override
	public void onSubTaskSuccess(int taskId, int msgId, int count, Object data) {
		// After the first-login upload, the update task runs next whatever the upload returned.
		if (msgId == 315) {
			startTask(new SubscribeUpdateTask(category, userId));
		} else if (data != null && data instanceof FeedResponse) {
			FeedResponse response = (FeedResponse) data;
			switch (getTaskId()) {
			case 337:
			case 338: {
                 handleResult(msgId, response);
			}
			break;
			default: {
				// With several batch children, only the success that arrives when no child is left
				// is passed on, and it carries bit 8.
				if (hasNoTasks()) {
					response.setFlagBit8(true);					
					notifySuccess(0, response);
				}
			}
			break;
			}
		} else {
			if (hasNoTasks()) {
				notifySuccess(0, data);
			}
		}
	}

	@Override
	public void onSubTaskFailure(int taskId, int msgId, int count, Object data) {
		// A failed upload still moves on to the update task, so the update runs after a first
		// login either way.
		if (msgId == 315) {
			startTask(new SubscribeUpdateTask(category, userId));
		} else {
			if (hasNoTasks()) {
				// Failures of earlier children are not passed on; only the one seen when no child
				// remains is reported, with that child's task id.
				notifyFailure(taskId, data);
			}
		}
	}

	@Override
	public void onErrorNode(ErrorNode manager) {
		super.onErrorNode(manager);

		// For 304 and 324, certain reason codes mark the stored login of the reader source
		// invalid: 1, 2 and 12 for YoudaoReader and 502 for GoogleReader.
		if (getTaskId() == 304 || getTaskId() == 324) {
			if (customType == BlogSource.YoudaoReader) {
				int reason = manager.getReasonCode();
				switch (reason) {
				case 1:
				case 2:
				case 12: {
					WeiboAccountStore.markInvalid(-3);
					break;
				}
				default:
					break;
				}
			} else if (customType == BlogSource.GoogleReader) {
				int reason = manager.getReasonCode();
				switch (reason) {
				case 502: {
					WeiboAccountStore.markInvalid(-2);
					break;
				}
				}
			}
		}
	}

	@Override
	public void onEntry(AtomEntry entry) {
		switch (getTaskId()) {
		// Only 311 streams entries; every fifth buffered entry triggers a write to the database
		// under this task's category.
		case 311: {
			if (queuePendingItem(entry)) {
				List<Subscribe> subscribes = flushPending();
				Context ctx = ShareTextHelper.getContext();
				SubscribeDbManager.updateSubscribesAll(ctx, category, userId,
						subscribes);
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponseParsed(FeedResponse response) {
		Context ctx = ShareTextHelper.getContext();
		switch (getTaskId()) {
		case 3:
		case 309: {
			// Marks the entries as subscribed and removes their ids from the deleted-item store,
			// so items that are subscribed again are no longer hidden.
			response.setFlagBit8(true);
			SubscribeDbManager.markAllSubscribed(response);
			if (response.entries.size() > 0) {
				if (ServiceFacade.getInstance().isGuest()) {
					AppPrefs.setAnonymousSubscribeCount(AppPrefs
							.getAnonymousSubscribeCount()
							+ response.entries.size());
				}

				// The add counter is chosen by the first entry alone: a book-like first entry
				// counts as a book, anything else as info.
				if (getTaskId() == 309
						&& !AppPrefs.isPromptHomeEdit()) {
					if (response.entries.get(0).isBookLike()) {
						int addBookCount = AppPrefs.getAddBookCount();
						++addBookCount;
						AppPrefs.setAddBookCount(addBookCount);
					} else {
						int addInfoCount = AppPrefs.getAddInfoCount();
						++addInfoCount;
						AppPrefs.setAddInfoCount(addInfoCount);
					}
				}

				LinkedList<String> ids = new LinkedList<String>();
				for (AtomEntry entry : response.entries) {
					ids.add(entry.getEntryId());
				}
				DeletedItemStore.removeDeletedItems(ctx, userId, ids);
				persistItems(response.entries);
				SubscribeDbManager.addSubscribes(ctx, userId,
						response.entries, true, true);
				// Links and tags are kept only for a single-entry result; several entries get an
				// empty tag list.
				if (response.entries.size() == 1) {
					AtomEntry item = response.entries.getFirst();
					CursorUtils.saveBookLink(item.getEntryId(),
							item.getLinkHref(LinkType.EAlernate), true);
					response.setTags(CursorUtils.getBookLinks(item
							.getEntryId()));
				} else {
					response.setTags(new LinkedList());
				}
			}
		}
			break;

		// Task 324 first clears the links stored for its url and then falls through to the shared
		// handling.
		case 324:
			CursorUtils.removeLinks(url);
		case 304:
		case 316:
		case 325: {
			List<AtomEntry> entries = response.entries;
			int count = entries.size();
			// The loop runs over an array copy because it removes self-customized entries from the
			// list, and removing from a list while iterating over that list would throw.
			AtomEntry[] array = new AtomEntry[count];
			entries.toArray(array);
			// Keyed by book id, so a book that appears more than once is saved once, with the last
			// entry's info.
			HashMap<String, BaoyueInfo> baoyueList = new HashMap<String, BaoyueInfo>();
			for (AtomEntry entry : array) {
				if (entry.hasCustomization() && entry.isSelfCustomized()) {
					entries.remove(entry);
					continue;
				}
				if (entry.hasReadBook()) {
					BaoyueInfo info = new BaoyueInfo(entry.getReadBookNode());
					baoyueList.put(entry.getReadBookId(), info);
				}
				if (entry.hasFreeBook()) {
					BaoyueInfo info = new BaoyueInfo(entry.getFreeBookNode());
					baoyueList.put(entry.getFreeBookId(), info);
				}
				if (entry.hasFreeRead()) {
					BaoyueInfo info = new BaoyueInfo(
							entry.getFreeReadNode());
					info.setBookId(entry.getEntryId());
					baoyueList.put(entry.getFreeReadBookId(), info);
				}
			}
			if (baoyueList.size() > 0) {
				ArrayList<BaoyueInfo> infos = new ArrayList<BaoyueInfo>();
				infos.addAll(baoyueList.values());
				BookDao.saveBaoyueInfos(ctx, userId, infos);
			}
			SubscribeDbManager.syncSubscribedState(ctx, userId, response);
			switch (getTaskId()) {
			case 324:
			case 325:
				CursorUtils.saveLinks(linkId, response.entries, true);
				break;
			default:
				break;
			}
		}
			break;

		case 311: {
			// Unlike the case above, the keys come from getBookKey and self-customized entries are
			// kept.
			HashMap<String, BaoyueInfo> baoyueList = new HashMap<String, BaoyueInfo>();
			for (AtomEntry entry : response.entries) {
				if (entry.hasReadBook()) {
					BaoyueInfo info = new BaoyueInfo(entry.getReadBookNode());
					baoyueList.put(info.getBookKey(), info);
				}
				if (entry.hasFreeBook()) {
					BaoyueInfo info = new BaoyueInfo(entry.getFreeBookNode());
					baoyueList.put(info.getBookKey(), info);
				}
				if (entry.hasFreeRead()) {
					BaoyueInfo info = new BaoyueInfo(
							entry.getFreeReadNode());
					baoyueList.put(info.getBookKey(), info);
				}
			}
			if (baoyueList.size() > 0) {
				ArrayList<BaoyueInfo> infos = new ArrayList<BaoyueInfo>();
				infos.addAll(baoyueList.values());
				BookDao.saveBaoyueInfos(ctx, userId, infos);
			}

			// Writes the entries left after the last group of five.
			if (pendingResults != null && pendingResults.size() > 0) {
				List<Subscribe> subscribes = flushPending();
				SubscribeDbManager.updateSubscribesAll(ctx, category, userId,
						subscribes);
			}
		}
			break;

		case 312: {
			CursorUtils.removeLinks(url);
			filterMblogs(response);
			CursorUtils.saveAllLinks(url, response.entries);
		}
			break;
		default:
			break;
		}
		// An empty result with 501 or 502 as its first error marks the stored login of customType
		// invalid.
		if (response.entries.size() == 0) {
			LinkedList<ErrorElement> errors = response.errors;
			if (errors == null || errors.size() <= 0) {
				return;
			}
			int reason = errors.getFirst().getReasonCode();
			switch (reason) {
			case 501:
			case 502: {
				switch (customType) {
				case SinaMblog:
					WeiboAccountStore.markInvalid(3);
					break;
				case NetEaseMblog:
					WeiboAccountStore.markInvalid(1);
					break;
				case YoudaoNote:
					WeiboAccountStore.markInvalid(-1);
					break;
				case GoogleReader:
					WeiboAccountStore.markInvalid(-2);
					break;
				default:
					break;
				}
			}
				break;
			}
		}
		// Removes from the database the subscriptions the server returned errors for.
		switch (getTaskId()) {
		case 310:
		case 311:
			SubscribeDbManager.deleteErrorSubscribes(ctx, userId,
					response.errors);
			break;
		default:
			break;
		}
	}

	/**
	 * Buffers entries and reports true once five are pending, so onEntry flushes them to the
	 * database in groups. With 12 entries, flushes happen at the 5th and 10th, and the last 2 stay
	 * pending until the FeedResponse handler for 311 flushes them.
	 */
	private boolean queuePendingItem(AtomEntry entry) {
		if (pendingResults == null)
			pendingResults = new LinkedList<AtomEntry>();
		pendingResults.add(entry);
		return pendingResults.size() >= 5;
	}

	/**
	 * Only book-like entries go to the book table; others are ignored.
	 */
	private void persistItems(List<AtomEntry> entries) {
		if (entries != null && entries.size() > 0) {
			List<AtomEntry> books = new LinkedList<AtomEntry>();
			for (AtomEntry entry : entries) {
				if (entry.isBookLike()) {
					books.add(entry);
				}
			}
			if (books.size() > 0) {
				BookDao.insertAtomBooks(ShareTextHelper.getContext(), userId,
						books);
			}
		}
	}

	/**
	 * The conversion must happen before clear(), since the same buffer is reused for the next
	 * group.
	 */
	private List<Subscribe> flushPending() {
		FeedResponse response = new FeedResponse(pendingResults);
		SubscribeDbManager.markAllSubscribed(response);
		persistItems(pendingResults);
		List<Subscribe> subscribes = SubscribeDbManager
				.toSubscribeList(pendingResults);
		pendingResults.clear();
		return subscribes;
	}

	/**
	 * Keeps only entries of the five listed custom types and replaces response.entries with the
	 * new list; a null or empty list is left as it is.
	 */
	private void filterMblogs(FeedResponse response) {
		LinkedList<AtomEntry> entries = response.entries;
		if (entries != null && entries.size() > 0) {
			LinkedList<AtomEntry> allEntries = new LinkedList<AtomEntry>();
			for (AtomEntry entry : entries) {
				BlogSource stype = entry.getCustomizationType();
				if (stype == BlogSource.NetEaseMblog
						|| stype == BlogSource.SinaMblog
						|| stype == BlogSource.QQZone
						|| stype == BlogSource.RSS
						|| stype == BlogSource.WeiXinPublic) {
					allEntries.add(entry);
				}
			}
			response.entries = allEntries;
		}
	}

	@Override
	public void notifySuccess(int what, Object obj) {
		// 309 results carry the time the task was created, not the time they arrived.
		if (getTaskId() == 309 && obj != null
				&& obj instanceof FeedResponse) {
			FeedResponse response = (FeedResponse) obj;
			response.setTimestamp(createTime2);
		}
		super.notifySuccess(what, obj);
	}

	/**
	 * The first call per user per process reads the stored first-login flag and clears it.
	 * Example: for a new user, the first call returns true and stores false; a second call returns
	 * false without reading the store.
	 */
	private static boolean consumeFlag(String userId) {
		boolean first = false;
		if (!requestedKeys.contains(userId)) {
			requestedKeys.add(userId);
			first = AccountStore.isFirstLogin(
					ShareTextHelper.getContext(), userId);
			if (first) {
				AccountStore.setFirstLogin(
						ShareTextHelper.getContext(), userId, false);
			}
		}
		return first;
	}

	/**
	 * Marks the user as seen and clears the stored flag without reading it, so later consumeFlag
	 * calls for this user return false.
	 */
	public static void applySettingsJson(String userId) {
		if (!requestedKeys.contains(userId)) {
			requestedKeys.add(userId);
			AccountStore.setFirstLogin(ShareTextHelper.getContext(),
					userId, false);
		}
	}
}
