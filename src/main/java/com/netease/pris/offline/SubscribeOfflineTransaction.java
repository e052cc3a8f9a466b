/*
 * Drives an offline download of a queue of subscriptions, one subscription at a time. For each
 * subscription it requests the feed, follows next-page links up to the subscription's offline
 * level, and collects the entries as pending articles. It then starts up to five article downloads
 * and starts another each time one finishes. When a subscription's articles are done, an
 * OfflineCleanupTask saves them and the next subscription begins. After the last one it records
 * the time, reports success and trims the offline cache. Progress, bytes and status build up in
 * one ProcessResult, which is sent to the shared notifier and to the optional listener.
 */
package com.netease.pris.offline;

import android.text.TextUtils;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.task.TaskCallback;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.EntryType;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.OfflineStore;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.protocol.FeedResponse;
import com.netease.service.task.ArticleTask;
import com.netease.service.task.ProtocolRequest;
import com.netease.service.task.SubscribeFeedTask;
import com.netease.settings.AppPrefs;
import com.netease.net.cache.CacheManager;
import com.netease.streamstats.ByteCountListener;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SubscribeOfflineTransaction extends ProtocolRequest implements TaskCallback, ByteCountListener{
	
	String accountId;
	String accountToken;
	/**
	 * Shared with the caller and consumed from the front, because the constructor keeps the
	 * reference rather than a copy.
	 */
	LinkedList<Subscribe> pendingSubscribes;
	LinkedList<Article> pendingArticles;
	LinkedList<Article> completedArticles;
	boolean fullDownload;
	int currentOfflineLevel;
	int pageIndex;
	int currentTransactionId;
	AtomicBoolean pageLoading = new AtomicBoolean(false);
	/**
	 * Serials of the article downloads in flight, guarded by the list's own monitor. It is created
	 * in execute, so execute must run before any callback.
	 */
	LinkedList<Integer> runningTransactionIds;
	ProcessListener processListener;
	Subscribe currentSubscribe;
	ProcessResult result = new ProcessResult();
	long startTime;
	/**
	 * Reported once by reportResult and then set to null, so later reports are dropped.
	 */
	LinkedList<String> subscribeIds = new LinkedList<String>();
	
	public static SubscribeOfflineTransaction create(LinkedList<Subscribe> pendingSubscribes, 
			boolean fullDownload, String accountId, String accountToken) {
		
		SubscribeOfflineTransaction ret = new SubscribeOfflineTransaction(pendingSubscribes, fullDownload, accountId, accountToken);

		return ret;
	}
	
	public SubscribeOfflineTransaction(LinkedList<Subscribe> pendingSubscribes, 
			boolean full, String accountId, String accountToken){
		super(2100);
		// Ids are captured before any subscription is consumed, so the final report covers the
		// whole queue.
		if (pendingSubscribes != null) {
			for (Subscribe subscribe: pendingSubscribes) {
				subscribeIds.add(subscribe.getId());
			}
		}
		this.accountId = accountId;
		this.accountToken = accountToken;
		this.pendingSubscribes = pendingSubscribes;
		fullDownload = full;
	}
	

	public void setCallback(ProcessListener listener) {
		processListener = listener;
	}
	
	private void notifyListener(int status) {
		ProcessNotifier.getInstance().dispatchResult(status, result);
		if (processListener != null) {
			processListener.onStatusChanged(status, result);
		}
	}
	
	@Override
	public void execute()
	{
		startTime = System.currentTimeMillis();
		runningTransactionIds = new LinkedList<Integer>();
		// The status field carries the current network code, not a progress code.
		result.setStatus(DeviceUtils.getNetworkCode(ShareTextHelper.getContext()));
		result.setSubscriptionCount(pendingSubscribes.size());
		notifyListener(1);
		downloadNext();
	}
	 
	/**
	 * Returns the submitted request's serial, or -1 when the run is already cancelled and nothing
	 * was submitted.
	 */
	private int startTransaction(ProtocolRequest transaction) {
		if (!isCancelled()) {
			transaction.setPriority(0);
			transaction.setCallback(this);
			transaction.setGroup(getGroup());
			if(fullDownload) {
				transaction.setSessionId(7);
			}else {
				transaction.setSessionId(3);
			}
			// Registering as the byte listener feeds onTransfer, which adds to bytesProcessed.
			transaction.setListener((ByteCountListener) this);
			getManager().submit(transaction);
			return transaction.getSerial();
		}
		return -1;
	}
		
	/**
	 * Moves to the next subscription that has an alternate link. Each subscription skipped along
	 * the way still counts as completed and triggers a save task.
	 */
	private void downloadNext() {
		if(!isCancelled()) {
			if(DeviceUtils.isConnected(ShareTextHelper.getContext()))
			{
				do {
					if (pendingSubscribes == null || pendingSubscribes.size() <= 0)
					{
						pageLoading.set(false);
						if(!isCancelled())
						{
							// Article downloads are still running, so their callbacks will
							// re-enter here to finish the run.
							if (runningTransactionIds.size() > 0) {
								return;
							}
							Logger.debug("offline", "offline time: "+(System.currentTimeMillis()-startTime));
							if (currentSubscribe != null) {
								// The last subscription's articles are saved synchronously here
								// instead of by a queued task.
								OfflineCleanupTask.clearOfflineData(currentSubscribe, completedArticles);
								currentSubscribe = null;
							}
							
							AppPrefs.setLastOfflineTime(System.currentTimeMillis());
							reportResult(1);
							notifyListener(7);
							
							//evict files after 5 days;
							CacheManager.getOfflineCache().trim(new CacheCleanTask(), 432000000, false);
						}
						// Uses the base cancel, so this class's reportResult(2) is not sent;
						// setting the flag marks the run as ended.
						super.cancel();
						finish();
						return;
					}
					// On the first pass both currentSubscribe and completedArticles are null, so
					// the submitted task does nothing.
					getManager().submit(new OfflineCleanupTask(currentSubscribe, completedArticles));
					completedArticles = new LinkedList<Article>();
					currentSubscribe = pendingSubscribes.removeFirst();
					result.setSubscribeId(currentSubscribe.getId());
					result.setTitle(currentSubscribe.getTitle());
					// The completed count is raised when a subscription starts, so it includes the
					// one in progress: with 3 queued, starting the first shows 1 of 3.
					result.markCompleted(1);
					notifyListener(1);
				} while (TextUtils.isEmpty(currentSubscribe.getLink_Alernate()));
				currentOfflineLevel = currentSubscribe.getOfflineLevel();
				pageIndex = 0;
				currentTransactionId = startTransaction(SubscribeFeedTask.createFeedTask(accountId, accountToken, currentSubscribe.getLink_Alernate(), currentSubscribe, false, true));
				pageLoading.set(false);
			}else {
				notifyListener(2);
				super.cancel();
				finish();
				return;
			}
		}
	}
	
	/**
	 * Called after each feed page. While pageIndex is within the offline level and a next link
	 * exists, it requests that page. Otherwise it marks the subscription offline and starts up to
	 * five article downloads. With level 2, the feed and two more pages load, because the third
	 * response makes pageIndex 3. It returns false only when no article could be started, which
	 * sends the caller on to the next subscription.
	 */
	private boolean applySettingsJson(String link)
	{
		if (!isCancelled()) {
			if (pageIndex > currentOfflineLevel || TextUtils.isEmpty(link))
			{
				resetPageState();
				OfflineStore.markOfflineSubscribe(currentSubscribe);
				// Holding the lock across the whole batch keeps completion callbacks from
				// interleaving with it. The nested lock in downloadNextArticle is reentrant.
				synchronized(runningTransactionIds)
				{
					if (downloadNextArticle()) {
						for (int i=0; i<4; i++) {
							if (!downloadNextArticle()) {
								break;
							}
						}
					}else {
						return false;
					}
				}
			} else {
				currentTransactionId = startTransaction(SubscribeFeedTask.createPageTask(accountId, accountToken, link, currentSubscribe, true));
			}
			return true;
		}
		return true;
	}
	
	/**
	 * Sends the id list once, with the result code and whether the network code is 0; later calls
	 * do nothing.
	 */
	private void reportResult(int result) {
		if (subscribeIds != null) {
			PrisTaskManager.getInstance().queueListRange(subscribeIds, DeviceUtils.getNetworkCode(ShareTextHelper.getContext()) == 0, 0, result);
			subscribeIds = null;
		}
	}

	/**
	 * Submits the next non-null pending article and returns true. It returns false when none are
	 * left or when cancelled. With no network it also sends status 2 and ends the run.
	 */
	private boolean downloadNextArticle() {
		if(!isCancelled()) {
			Article article;
			if(DeviceUtils.isConnected(ShareTextHelper.getContext()))
			{
				do {
					if(pendingArticles == null || pendingArticles.size() <= 0)
					{
						return false;
					}
					synchronized (pendingArticles) {
						article = pendingArticles.removeFirst();
					}
				}while(article == null);

				ProtocolRequest task;
				// Special topics get their own composite transaction. Other articles get a preview
				// task whose flag is true for the EOicture, EAlbum and EIStyle entry types.
				if (article.isSpecialTopic()) {
					task = new SpecialTopicOfflineTransaction(accountId, accountToken, article, fullDownload);
				}else {
					if(isSupportedEntryType(article)) {
						task = ArticleTask.forArticlePreview(accountId, accountToken, article, true);
					} else {
						task = ArticleTask.forArticlePreview(accountId, accountToken, article, false);
					}
				}
				// The serial is recorded before submission, so a fast completion callback already
				// finds it in the set.
				synchronized(runningTransactionIds)
				{
					runningTransactionIds.add(task.getSerial());
				}
				startTransaction(task);
				return true;
			} 
			notifyListener(2);
			super.cancel();
			finish();
		}
		return false;
	};

	/**
	 * Checks the subscription's entry type first and then the article's own; either match is
	 * enough.
	 */
	private boolean isSupportedEntryType(Article news) {
		EntryType entryType = currentSubscribe.getEntryStatus_Type();
		switch(entryType) {
		case EOicture:
		case EAlbum:
		case EIStyle:
			return true;
		default:
			break;
		}
		entryType = news.getEntryStatus_Type();
		switch(entryType) {
		case EOicture:
		case EAlbum:
		case EIStyle:
			return true;
		default:
			break;
		}
		return false;
	}
	
	private void resetPageState(){
		
	}
	
	@Override
	public void onTaskSuccess(int resultCode, int rootTaskid, int serial,
			Object ret)
	{
		// Results that arrive after cancellation, or that carry result code 20003 or 20004, change
		// nothing.
		if (isCancelled() || resultCode == 20003 || resultCode == 20004) {
			return;
		}
		switch(rootTaskid)
		{
			case 900:
			case 906:
				// For root 900 only result code 4 counts, while root 906 always counts.
				if (resultCode == 4 || rootTaskid == 906) {
					if (ret != null && ret instanceof Article) {
						addCompletedArticle((Article) ret);
					}
					boolean needDownloadNext = false;
					boolean duplicated = false;
					synchronized(runningTransactionIds)
					{
						// Boxing the serial selects remove(Object) instead of remove(int index). A
						// false return means the serial was already handled, so progress is not
						// sent again.
						if(runningTransactionIds.remove(new Integer(serial)))
						{
							// Special-topic completions free a slot but add nothing to the
							// processed or success counts.
							if (rootTaskid == 900) {							
								result.addProcessed(1);
								result.addSuccess(1);
							}
							// Each completion starts one replacement. The subscription ends only
							// when no article is left and nothing is running.
							if (!downloadNextArticle() && runningTransactionIds.size() == 0) {
								needDownloadNext = true;
							}
						}else {
							duplicated = true;
						}
					}
					if (!duplicated) {
						notifyListener(1);
					}
					if (needDownloadNext) {
						downloadNext();
					}
				}
				break;		
			case 903:
				if(ret != null && ret instanceof FeedResponse)
				{
					FeedResponse feed = (FeedResponse)ret;
					addPendingArticles(feed.entries);
					// Articles only start after the last page, so this total ends up equal to the
					// subscription's article count.
					result.setTotalCount(pendingArticles.size());
					pageIndex++;
					// A true result means a next page or article downloads were started, so this
					// callback is done.
					if (applySettingsJson(feed.feed.getLinkHref(LinkType.EPageNext))) {
						return;
					}
				}
				downloadNext();
				break;
			// Handled the same way as 903.
			case 901:
				if(ret != null && ret instanceof FeedResponse)
				{
					FeedResponse feed = (FeedResponse)ret;
					addPendingArticles(feed.entries);
					result.setTotalCount(pendingArticles.size());
					pageIndex++;
					if (applySettingsJson(feed.feed.getLinkHref(LinkType.EPageNext))) {
						return;
					}
				}
				downloadNext();
				break;
		}
	}

	@Override
	public void onTaskFailure(int errCode, int rootTaskId, int serial,
			Object data) {
		if (isCancelled()) {
			Logger.debug("OfflineSubscribeTransaction", "onTransactionError isCancel() mDownloadingSubs: "
					+ currentSubscribe.getTitle());
			return;
		}
		Logger.debug("OfflineSubscribeTransaction", "onTransactionError errCode is: " + errCode + " mDownloadingSubs: "
				+ currentSubscribe.getTitle());
		
		// The mapped error codes below abort the whole run. Any other error affects only the
		// failed request.
		int notifyCode = 0;
		switch (errCode) {
		case 10002:
		case 10013:
			notifyCode = 4;
			break;
		case 20403:
			notifyCode = 5;
			break;
		case 10011:
			notifyCode = 3;
			break;
		case 10014:
			notifyCode = 6;
			break;
		}
		
		// Shows the matching notification, ends the run, passes the failure on, and reports code
		// 3.
		if (notifyCode != 0) {
			notifyListener(notifyCode);
			finish();
			super.cancel();
			notifyFailure(errCode, data);
			reportResult(3);
			return;
		}
		boolean notifyProcess = false;
		boolean needDownloadNext = false;
		
		switch(rootTaskId)
		{
			case 906:
			case 900:
				synchronized(runningTransactionIds)
				{
					// A failed article counts as processed but not as a success, so the success
					// count can trail the processed count.
					if(runningTransactionIds.remove(new Integer(serial)))
					{
						result.addProcessed(1);
						notifyProcess = true;
						if (!downloadNextArticle() && runningTransactionIds.size() == 0) {
							needDownloadNext = true;
						}
					}
						
				}
				if (notifyProcess) {
					notifyListener(1);
				}
				if (needDownloadNext) {
					downloadNext();
				}
				break;
			case 901:
				// The subscription is abandoned and the next one starts.
				downloadNext();
				break;
			case 903:
				// Passing null forces the stop-paging branch, so articles from the pages already
				// loaded still download.
				if(!applySettingsJson(null)) downloadNext();
				break;
		}
	}
	
	/**
	 * Creates the list on the first page and turns each entry into an Article tied to its
	 * subscribe info.
	 */
	private void addPendingArticles(List<AtomEntry> entries)
	{
		if(pendingArticles == null)
		{
			pendingArticles = new LinkedList<Article>();
		}
		synchronized (pendingArticles) {
			for(Iterator<AtomEntry> iter = entries.iterator(); iter.hasNext();)
			{
				AtomEntry entry = iter.next();
				Article news = new Article(entry);
				news.setSubscribe(entry.getSubscribeInfo());
				pendingArticles.add(news);
			}
		}
	}
	
	/**
	 * The list is created in downloadNext when each subscription starts.
	 */
	private void addCompletedArticle(Article news) {
		completedArticles.add(news);
	}
	
	@Override
	public void cancel() {
		// An outside cancel reports code 2. If the run already reported, reportResult does
		// nothing.
		super.cancel();
		reportResult(2);
	}

	/**
	 * Every end of the run (done, cancelled, failed) sets the cancel flag, so it marks the end.
	 */
	public boolean isFinished() {
		return isCancelled();
	}

	@Override
	public void onTransferSummary(byte direction, long rqLength, long rspLength) {}

	@Override
	public void onTransfer(byte direction, int bytes) {
		// Adds every transfer chunk's byte count, whatever its direction.
		result.addBytes(bytes);
	}
}
