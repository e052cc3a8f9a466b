/*
 * Delivers one task result to a snapshot list of listeners on whatever thread runs it. The add
 * flag selects success or failure hooks.
 */
package com.netease.pris.social;

import java.util.List;

public class BroadcastTask implements Runnable {

	boolean add;
	int what;
	int arg1;
	int arg2;
	Object obj;
	List<SocialResponseHandler> listeners;
	final SocialNotifier owner;

	public BroadcastTask(SocialNotifier _owner , boolean add, List listeners, int what, int arg1,
			int arg2, Object obj) {
		super();
		owner = _owner ;
		this.listeners = listeners;
		this.add = add;
		this.what = what;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.obj = obj;
	}

	@Override
	public void run() {
		if (listeners == null) {
			return;
		}
		// The catch wraps the whole loop, so one listener throwing stops delivery to the rest of
		// the list.
		try {
			if (add) {
				for (SocialResponseHandler l : listeners) {
					l.dispatchSuccess(what, arg1, arg2, obj);
				}
			}else {
				for (SocialResponseHandler l : listeners) {
					l.dispatchFailure(what, arg1, arg2, obj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
