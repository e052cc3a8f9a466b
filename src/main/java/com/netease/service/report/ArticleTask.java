/*
 * Runs one of several small local jobs as a Task, with the task id given at construction choosing
 * the job: fetching the popup message, marking an article read, marking a message-center item
 * read, or clearing converted images. Static factories pair each id with its payload, which is
 * kept in target and read back in execute() through a cast that matches the id.
 */
package com.netease.service.report;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.task.Task;
import com.netease.pris.atom.data.Article;
import com.netease.pris.cache.ArticleReadStore;
import com.netease.pris.cache.ConvertImageCache;
import com.netease.pris.cache.HeadlineStore;
import com.netease.pris.cache.OfflineStore;
import com.netease.pris.cache.TmpArticleStore;
import com.netease.pris.msgcenter.MsgCenterHelper;
import com.netease.service.task.ServiceFacade;

import java.util.List;

public class ArticleTask extends Task {

	protected ArticleTask(int taskId, Object obj) {
		super(taskId);
		target = obj;
	}

	public static Task createPopupMessageQuery() {
		// No payload is needed here; the popup message is handed back through notifySuccess with
		// code 0.
		return new ArticleTask(1804, null);
	}
	
	public static Task createMarkArticleRead(Article article) {
		return new ArticleTask(1800, article);
	}
	
	public static Task createMarkMessageRead(String uid) {
		return new ArticleTask(1801, uid);
	}

	@Override
	public void execute() {
		ServiceFacade mgr = ServiceFacade.getInstance();
		switch (this.getTaskId()) {
		case 1804:
			notifySuccess(0, MsgCenterHelper.getPopupMessage(ShareTextHelper.getContext()));
			break;
		case 1800: {
			// A null target ends the task without touching any store.
			if (target == null)
				break;
			
			// A String target is used as the uid as is, and only the Article branch below also
			// marks the offline store.
			if (target instanceof String){
				String uid = (String)target;
				ArticleReadStore.addReadRecord(ShareTextHelper.getContext(), mgr.getUserName(), uid);
				HeadlineStore.markHeadlineRead(ShareTextHelper.getContext(), uid);
				TmpArticleStore.markReadByUid(ShareTextHelper.getContext(), uid);
			}else if (target instanceof Article){
				Article article = (Article)target;
				// The article id is the uid for every store, and the read record is filed under
				// the current user name from ServiceFacade.
				ArticleReadStore.addReadRecord(ShareTextHelper.getContext(), mgr.getUserName(), article.getId());
				HeadlineStore.markHeadlineRead(ShareTextHelper.getContext(), article.getId());
				TmpArticleStore.markReadByUid(ShareTextHelper.getContext(), article.getId());
				OfflineStore.markOfflineArticleRead(ShareTextHelper.getContext(), article.getId());
			}
			break;
		}
		case 1801: {
			// createMarkMessageRead always supplies a String here.
			String uid = (String)target;
			MsgCenterHelper.markRead(ShareTextHelper.getContext(), uid);
			break;
		}
		case 1803: {
			// The payload is cast to a list of strings without a check, so a task with id 1803
			// must carry one.
			ConvertImageCache.clearConvertImages((List<String>)target);
			break;
		}
		default:
			break;
		}
	}
	
	Object     target;
}
