/*
 * Writes the last-open data of one subscription to the subscription database when the task runs.
 */
package com.netease.service.request;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.task.Task;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.SubscribeDbManager;

public class SubscribeSaveTask extends Task {

	Subscribe subscribe;
	
	public SubscribeSaveTask(Subscribe subscribe) {
		super(0);
		this.subscribe = subscribe;
		
	}

	@Override
	public void execute() {
		SubscribeDbManager.updateLastOpen(ShareTextHelper.getContext(), subscribe);
	}

}
