/*
 * Adds one-tap subscribing to mall lists. A click on a row's add button hides it, records the
 * subscription id in addedIds and the queued task id in pendingIds, and starts a PrisTaskManager
 * subscribe task. subscribeListener is registered in setupListView and removed in onViewsCleared.
 * It matches results against pendingIds and shows toasts. On failure it restores the row by
 * toggling views found by ItemTag ids (the id, the id plus "wait", the id plus "added"). Responses
 * that carry entries go to onDataLoaded.
 */
package com.netease.pris.mall.view.adapter2;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.ResourceUtils;
import com.netease.pris.mall.view.SubscribeActionListener;
import com.netease.pris.mall.view.adapter.ItemTag;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.stat.ActionTracker;

import java.util.HashSet;
import java.util.LinkedList;

public abstract class MallAddListView extends BaseMallListView implements SubscribeActionListener {

	private String logTag = "MallListAddView";
	/**
	 * Set by setStatInfo; suggestion clicks are logged only when the source is non-empty.
	 */
	private String statSource = null;
	private String statPage = null;

	@Override
	protected void setupListView(SaveStatListView listView, boolean addHeader) {
		super.setupListView(listView, addHeader);
		// Ids left from an earlier setup are dropped so no row starts in the added state.
		addedIds.clear();
		PrisTaskManager.getInstance().addListener(subscribeListener);
	}

	public void setStatInfo(String source, String page) {
		statSource = source;
		statPage = page;
	}
	
	@Override
	public void onViewsCleared() {
		super.onViewsCleared();
		PrisTaskManager.getInstance().removeListener(subscribeListener);
		subscribeListener = null;
		if (addedIds != null) {
			addedIds.clear();
			addedIds = null;
		}
		if (pendingIds != null) {
			pendingIds.clear();
			pendingIds = null;
		}
	}

	/**
	 * Row views are found by an ItemTag whose itemId is the subscription id plus a suffix. The
	 * change is posted to the view so it runs on the UI thread, and a view that is already shown
	 * is left as is.
	 */
	private void updateWaitView(String id, boolean show) {
		ItemTag tag = new ItemTag();
		tag.itemId = id + "wait";
		final View view = listView.findViewWithTag(tag);
		if (view != null) {
			view.post(new Runnable() {
				@Override
				public void run() {
					if (show && !view.isShown()) {
						view.setVisibility(View.VISIBLE);
					} else if (!show) {
						view.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	private void updateView(String id, boolean show) {
		ItemTag tag = new ItemTag();
		tag.itemId = id;
		final View view = listView.findViewWithTag(tag);
		if (view != null) {
			view.post(new Runnable() {
				@Override
				public void run() {
					if (show && !view.isShown()) {
						view.setVisibility(View.VISIBLE);
					} else if (!show) {
						view.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Subscription ids the user has tapped add for and that no result has yet removed.
	 */
	public HashSet<String> addedIds = new HashSet<String>();
	/**
	 * Task ids from queueSubscribeWithFlag that still await a result; results for other ids show
	 * no toast.
	 */
	LinkedList<Integer> pendingIds = new LinkedList<Integer>();

	private ResultHandler subscribeListener = new ResultHandler() {
		@Override
		public void notifyFeedDetailMissing(int resultId, int errorCode, String errorString) {
			// Here errorString carries the subscription id, so the row goes back to its add state:
			// wait and added views hidden, add button shown.
			if (pendingIds.contains(resultId) && errorString != null) {
				addedIds.remove(errorString);
				updateWaitView(errorString, false);
				updateAddedView(errorString, false);
				updateView(errorString, true);
			}
		}

		@Override
		public void notifyFeedDetailError(int resultId, int errorCode, String errorString) {
			// The Integer cast selects LinkedList.remove(Object); without it, remove(int) would
			// delete by index. It returns true only for an id that is still pending, so the
			// failure toast shows once.
			if (pendingIds.remove((Integer) resultId)) {
				ToastUtils.showBottomToast(context, ResourceUtils.getStringId(context, "mall_add_fail"),
						Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void notifyFeedDetail(int resultId, FeedResponse response) {
			// A null response only drops the pending id, with no toast.
			if (response == null) {
				pendingIds.remove((Integer) resultId);
			}

			else if (response.entries.size() > 0) {
				AtomEntry entry = response.entries.getFirst();
				if (pendingIds.contains(resultId)) {
					// Book-like entries get a different success message, shown only while this
					// task is still pending.
					if (entry.isBookLike()) {
						ToastUtils.showBottomToast(context,
								ResourceUtils.getStringId(context, "mall_add_ok_book"), Toast.LENGTH_SHORT);
					} else {
						ToastUtils.showBottomToast(context, ResourceUtils.getStringId(context, "mall_add_ok"),
								Toast.LENGTH_SHORT);
					}
				}
				String id = entry.getEntryId();

				ItemTag tag = new ItemTag();
				tag.itemId = id;
				addedIds.remove(id);
				pendingIds.remove((Integer) resultId);
				// Only the first entry decides the toast and the id; the whole response goes to
				// the subclass.
				onDataLoaded(response);

			}

			else if (response.errors.size() > 0) {
				// The first error's description is shown once, then the add button is restored for
				// the id named by that error.
				if (pendingIds.remove((Integer) resultId)) {
					ToastUtils.showBottomTextToast(context, response.errors.getFirst().getDesc(),
							Toast.LENGTH_SHORT);
				}

				String id = response.errors.getFirst().getId();
				updateWaitView(id, false);
				updateAddedView(id, false);
				updateView(id, true);
				addedIds.remove(id);
			}
		}
	};

	protected abstract void onDataLoaded(FeedResponse response);

	final void updateAddedView(String id, boolean show) {
		ItemTag tag = new ItemTag();
		tag.itemId = id + "added";
		final View view = listView.findViewWithTag(tag);
		if (view != null) {
			view.post(new Runnable() {
				@Override
				public void run() {
					if (show && !view.isShown()) {
						view.setVisibility(View.VISIBLE);
					} else if (!show) {
						view.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	public MallAddListView(Context context) {
		super(context);
	}

	public MallAddListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onSubscribeClick(View view, Subscribe subscribe) {
		// Only the add button reacts. It is hidden at once, before the task result arrives.
		if (view.getId() == ResourceUtils.getViewId(context, "sub_addsubs")) {
			if (subscribe != null) {
				view.setVisibility(View.GONE);
				addedIds.add(subscribe.getId());
				// The task id is kept in pendingIds, so callbacks whose resultId matches it count
				// as this view's requests.
				int id = PrisTaskManager.getInstance().queueSubscribeWithFlag(subscribe, 15);
				pendingIds.add(id);

				if (!TextUtils.isEmpty(statSource) && subscribe.isSuggestion()) {
					ActionTracker.logEvent(4121, subscribe.getId(), statSource, statPage);
				}

			}
		}
	}

	@Override
	public void onSubscribeMenu(Subscribe subscribe) {

	}

	@Override
	public void onSubscribeRemove(Subscribe subscribe) {
	}

}
