/*
 * Saves a batch of downloaded articles to the offline store and then refreshes the subscription's
 * stored article count. The work runs either as a queued task or by calling the static helper
 * directly.
 */
package com.netease.pris.offline;

import com.netease.framework.task.Task;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.OfflineStore;

import java.util.LinkedList;
import java.util.List;

public class OfflineCleanupTask extends Task {
	
	List<Article> mArticles;
	Subscribe mSub;
	
	protected OfflineCleanupTask(Subscribe sub,  List<Article> articles) {
		super(0);
		mSub = sub;
		if (articles != null) {
			// Copies the caller's list into a new one, so later changes to that list do not change
			// what this task saves.
			mArticles = new LinkedList<Article>();
			mArticles.addAll(articles);
		} else {
			mArticles = null;
		}
	}
	
	@Override
	public void execute() {
		if (mArticles != null) {
			clearOfflineData(mSub, mArticles);
		}
	}
	
	/**
	 * Either argument may be null, and each step runs only for the argument that is not null.
	 */
	protected static void clearOfflineData(Subscribe sub, List<Article> articles) {
		if (articles != null) {
			OfflineStore.insertOfflineArticles(articles);
		}
		
		if (sub != null) {
			OfflineStore.updateArticleCount(sub.getId());
		}		
	}
}
