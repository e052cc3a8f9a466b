/*
 * Downloads a special-topic article for offline use in two stages. First it fetches the topic's
 * feed. Then it starts one article preview sub-task per entry, collects the returned articles, and
 * stores them all once no sub-tasks remain. Success is reported even when some previews fail; only
 * a failure of the feed request reports failure. execute must run before the callbacks, because it
 * creates the list they append to.
 */
package com.netease.pris.offline;

import com.netease.framework.task.CallbackTask;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.OfflineStore;
import com.netease.pris.protocol.FeedResponse;
import com.netease.service.task.ArticleTask;
import com.netease.service.task.CompositeTask;
import com.netease.service.task.ProtocolRequest;
import com.netease.service.task.SubscribeFeedTask;

import java.util.LinkedList;

public class SpecialTopicOfflineTransaction extends CompositeTask {


	boolean fullDownload;
	Article article;
	Subscribe subscribe;
	String accountId;
	String accountToken;
	LinkedList<Article> articles;
	public SpecialTopicOfflineTransaction(String accountId, String accountToken, Article article, boolean fullDownload) {
		super(906);
		this.article = article;
		this.fullDownload = fullDownload;
		this.accountId = accountId;
		this.accountToken = accountToken;
	}
	
	@Override
	protected void startTask(CallbackTask task) {
		// Only protocol requests get a session id. The full-download flag picks 7 or 3, the same
		// mapping SubscribeOfflineTransaction uses.
		if(task instanceof ProtocolRequest) {
			ProtocolRequest rpcTask = (ProtocolRequest)task;
			if(fullDownload) { 
				rpcTask.setSessionId(7);
			}
			else {
				rpcTask.setSessionId(3);
			}
			setPriority(getPriority());
		}
		super.startTask(task);
	}
	
	@Override
	public void onSubTaskSuccess(int taskId, int rootTaskid, int taskResult,
			Object obj) {
		if (rootTaskid == 906) {
			// When the feed has no entries, the loop starts nothing, and the hasNoTasks check
			// decides completion at once.
			if (obj != null && obj instanceof FeedResponse) {
				FeedResponse feed = (FeedResponse)obj;
				for (AtomEntry entry: feed.entries) {
					Article news = new Article(entry);
					news.setSubscribe(entry.getSubscribeInfo());
					startTask(ArticleTask.forArticlePreview(accountId, accountToken, news, false));
				}
				if (hasNoTasks()) {
					notifySuccess(0, article);
				}
				return;
			}
			notifyFailure(0, article);
		}else {
			// Only successes from task id 4 add an article and can complete the run; other
			// sub-task successes are ignored.
			if (taskId == 4) {
				if (obj != null && obj instanceof Article) {
					Article news = (Article)obj;
					addArticle(news);
				}
				if (hasNoTasks()) {
					OfflineStore.insertOfflineArticles(articles);
					notifySuccess(0, article);
				} 
			}
		}
	}

	@Override
	public void onSubTaskFailure(int taskId, int rootTaskid, int errCode,
			Object data) {
		if (rootTaskid == 906) {
			notifyFailure(0, article);
		}else {
			// A failed preview is dropped, but the articles collected so far are still stored once
			// the last sub-task ends.
			if (hasNoTasks()) {
				OfflineStore.insertOfflineArticles(articles);
				notifySuccess(0, article);
			}
		}
	}
	
	private void addArticle(Article news) {
		articles.add(news);
	}
	
	@Override
	public void execute() {
		subscribe = article.getSpecialTopic();
		articles = new LinkedList<Article>();
		startTask(SubscribeFeedTask.createSubscribeTask(accountId, accountToken, article.getLink_Alernate(), subscribe, false, true));
	}

}
