/*
 * Receives task results as a TaskCallback and broadcasts them on the main thread to the listeners
 * registered at that moment. Listeners are held weakly, so one no longer referenced elsewhere
 * drops out without removeListener.
 */
package com.netease.pris.social;

import android.os.Handler;
import android.os.Looper;

import com.netease.framework.task.TaskCallback;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class SocialNotifier implements TaskCallback {

	WeakHashMap<SocialResponseHandler, Void> listeners = new WeakHashMap<SocialResponseHandler, Void>();

	/**
	 * Bound to the main looper, so every BroadcastTask runs on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	public void addListener(SocialResponseHandler listener) {
		if (listener != null) {
			listeners.put(listener, null);
		}
	}

	public void removeListener(SocialResponseHandler listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	@Override
	public void onTaskSuccess(int taskId, int arg1, int arg2, Object value) {
		Set<SocialResponseHandler> keySet = listeners.keySet();
		List<SocialResponseHandler> copy = new LinkedList<SocialResponseHandler>();
		// Copying at callback time fixes the recipient set. Copied listeners stay strongly held
		// until the posted task runs.
		copy.addAll(keySet);
		handler.post(new BroadcastTask(this, true, copy, taskId, arg1, arg2, value));
	}

	@Override
	public void onTaskFailure(int taskId, int arg1, int arg2, Object value) {
		Set<SocialResponseHandler> keySet = listeners.keySet();
		List<SocialResponseHandler> copy = new LinkedList<SocialResponseHandler>();
		copy.addAll(keySet);
		handler.post(new BroadcastTask(this, false, copy, taskId, arg1, arg2, value));
	}

}
