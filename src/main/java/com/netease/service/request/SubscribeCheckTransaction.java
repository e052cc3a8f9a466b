/*
 * Checks one category for subscription updates and remembers, in a static map keyed by account and
 * category, when a check has completed. execute returns false at once for a checked pair. Guests
 * go straight to checkNewSubscribes. Other users first record a signature of item ids and group
 * ids, then start a SubscribeUpdateTask. Sub-task success codes drive the rest: 605 and 606 run
 * checkNewSubscribes, while 305 marks the pair as checked and reports whether the signature
 * changed.
 */
package com.netease.service.request;

import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.AuthEncoder;
import com.netease.service.task.CompositeTask;
import com.netease.service.task.ServiceFacade;
import com.netease.service.task.SubscribeSyncTask;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SubscribeCheckTransaction extends CompositeTask {
	// keyed by "<account>><category>"
	private static Map<String, Boolean> syncedFlags = new ConcurrentHashMap<String, Boolean>();
	
	private String lastSnapshot;
	
	public static boolean needsSync(DataCategory category) {
		String accountKey = ServiceFacade.getInstance().getUserName();
	    // Only Boolean.TRUE is ever stored, so the reference comparison works, and a missing entry
	    // means a sync is still needed.
	    return Boolean.TRUE != syncedFlags.get(accountKey + ">" + category);
	}

	protected SubscribeCheckTransaction(int id) {
		super(id);
	}
	
	public static SubscribeCheckTransaction create() {
		// Always uses id 340, so getCategory resolves to Subscribe for tasks built here.
		return new SubscribeCheckTransaction(340);
	}
	
	@Override
	public void onSubTaskSuccess(int originId, int msgCode, int arg2,
			Object userMsg) {
		switch (msgCode) {
		case 605: {
			checkNewSubscribes();
		} break;
		case 305:
			syncedFlags.put(ServiceFacade.getInstance().getUserName() + ">" + 
		    	getCategory(), Boolean.TRUE);
		    // Reports true only when a snapshot was taken and the signature now differs; a null
		    // snapshot reports false.
		    notifySuccess(0, Boolean.valueOf(lastSnapshot != null && !lastSnapshot.equals(computeSignature())));
		    break;
		case 606:
		    checkNewSubscribes();
		    break;
		default:
			break;
		}
	}

	@Override
	public void onSubTaskFailure(int originId, int msgCode, int arg2,
			Object userMsg) {
		// The origin id of the failed sub-task is passed on as the failure code.
		notifyFailure(originId, userMsg);
		finish();
	}
	
	private void checkNewSubscribes() {
		List<Subscribe> newSubscribes = new LinkedList<Subscribe>();
		final List<IGroupable> allSubscribes = DataCenter.getAllList(getCategory());
		getCategory();
		int len = allSubscribes.size();
		// one week ago
		long limit = System.currentTimeMillis() - 604800000L;
		for (int i = 0; i < len; ++i) {
		    IGroupable item = allSubscribes.get(i);
		    Subscribe sub = item.getSubscribe();
		    // New items are always picked and lose their new flag. Other items are picked only if
		    // refreshed within the last week and the list holds fewer than 60 items, so with 60 or
		    // more items only new ones qualify.
		    if (item.isNew()) {
		        item.setIsNew(false);
		        newSubscribes.add(sub);
		    } else if (sub.getRefreshTime() > limit && allSubscribes.size() < 60){
		    	newSubscribes.add(sub);
		    }
		}
		if (newSubscribes.size() > 0) {
		    // The sync runs as a sub-task for the picked subscriptions, using the current account
		    // name and session id.
		    startTask(SubscribeSyncTask.ofSubscribes(ServiceFacade.getInstance().getUserName(), ServiceFacade.getInstance().getSessionId(), newSubscribes));
		} else {
            // With nothing to sync, the task reports false and finishes.
            notifySuccess(0, Boolean.FALSE);
            finish();
		}
	}

	@Override
	public void execute() {
	    String accountKey = ServiceFacade.getInstance().getUserName();
	    if (Boolean.TRUE == syncedFlags.get(accountKey + ">" + 
	    	getCategory())) {
			notifySuccess(0, Boolean.FALSE);
			finish();
			return;
		} 
		if (ServiceFacade.getInstance().isGuest()) {
		    checkNewSubscribes();
		    return;
		}
	    // The signature is taken before the update so that the 305 handler can compare against it.
	    lastSnapshot = computeSignature();
	    startTask(new SubscribeUpdateTask(getCategory(), accountKey));
	}
	
	private String computeSignature() {
        List<IGroupable> items = DataCenter.getAllList(getCategory());
        int length = items.size();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; ++i) {
        	IGroupable item = items.get(i);
            // Ids "a" and "b" with group ids 1 and 0 give "a>1b>0", with no separator between
            // items, and the result is then passed to AuthEncoder.encode.
            buffer.append(item.getId()).append('>').append(item.getGid());
        }
        return AuthEncoder.encode(buffer.toString());
    }

    private DataCategory getCategory() {
        return getTaskId() == 339 ? DataCategory.Book : DataCategory.Subscribe;
    }

}
