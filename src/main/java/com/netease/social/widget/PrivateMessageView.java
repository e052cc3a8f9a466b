/*
 * Shows the list of private message conversations and switches among the loading, login, empty and
 * list panels. Requests go out through SocialTaskManager, and their answers come back through
 * socialListener, which is registered on construction and must be removed with release().
 * pendingRequestId holds the one refresh, load-more or mark-all-read request in flight, with -1
 * meaning none, while deletes are tracked separately in pendingDeletes. The list has a refresh
 * header, so list positions run one higher than indexes into users. A leading entry whose
 * isEnabled() is true serves as the mark-all-read row.
 */
package com.netease.social.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.b.subscribe.DateTimeUtils;
import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.SkinManager;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.PullDataScheduler;
import com.netease.pris.activity.view.RefreshableListView;
import com.netease.pris.activity.view.OnToggleListener;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.PrivateMessageUser;
import com.netease.pris.social.data.UserNotificationInfo;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.TalkActivity;
import com.netease.social.activity.action.PrivateMessagePeerAdapter;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class PrivateMessageView extends SocialBaseView implements View.OnClickListener {
	
	Context context;
	private LinearLayout contentView;
	View loadingView;
	LinearLayout loginLayout;
	RefreshableListView listView;
	TextView emptyView;
	PrivateMessagePeerAdapter adapter;
	
	Vector<PrivateMessageUser> users;
	/**
	 * Maps each delete request id to the user id it removes. Only responses to this view's own
	 * deletes are handled, and several deletes can be pending at once.
	 */
	Hashtable<Integer, String> pendingDeletes;
	/**
	 * Absolute list position of the last visible row, header included, updated on every scroll.
	 */
	int lastVisibleIndex;
	LinearLayout loadMoreView;
	
	/**
	 * Paging cursor from the last response; empty or null means there are no further pages to
	 * fetch.
	 */
	String nextCursor;
	/**
	 * Date pattern used to format the time shown when a refresh completes.
	 */
	String refreshLabel;
	
	/**
	 * True until the first bindIntent, which chooses between the login panel and the first load.
	 */
	boolean initialLoad = true;
	/**
	 * Id of the outstanding list or mark-all-read request, or -1 when idle; responses carrying any
	 * other id are ignored.
	 */
	int pendingRequestId = -1;
	
	/**
	 * Set when an unread notification arrives and cleared after a full reload completes.
	 */
	boolean needsRefresh = false;
	
	public PrivateMessageView(Context content) {
		super(content);
		this.context = content;
		initViews();
	}

	private void initViews() {
		users = new Vector<PrivateMessageUser>();
		pendingDeletes = new Hashtable<Integer, String>();
		
		refreshLabel = context.getString(R.string.yy_mm_dd_hh_mm_refresh_text);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = (LinearLayout)inflater.inflate(R.layout.social_message_private_message, null);
		LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		this.addView(contentView, vlp);
		
		loadingView = contentView.findViewById(R.id.include_loading);
		loadingView.setVisibility(View.GONE);
		loginLayout = (LinearLayout)contentView.findViewById(R.id.linearLayout_message_login);
		loginLayout.setVisibility(View.GONE);
		Button loginBtn = (Button)contentView.findViewById(R.id.button_message_login);
		loginBtn.setOnClickListener(this);
		emptyView = (TextView)contentView.findViewById(R.id.textView_none_message);
		emptyView.setVisibility(View.GONE);
		// Looked up on this view after contentView was added, so the search reaches into the
		// inflated layout.
		listView = (RefreshableListView)this.findViewById(R.id.refreshableListView_private_message);
		listView.setDivider(SkinManager.getInstance(context)
				.getSkinDrawable(R.drawable.line));
		listView.setVisibility(View.GONE);
		listView.showHeader();
		listView.setOnUpdateTask(updateListener);
		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnCreateContextMenuListener(contextMenuListener);
				
		adapter = new PrivateMessagePeerAdapter(context);
		adapter.setMessageUsers(users);
		listView.setAdapter(adapter);
		
		// Kept detached and added as a list footer only while another page is being fetched.
		loadMoreView = (LinearLayout)inflater.inflate(R.layout.social_private_message_load_more, null);
		
		// Stays registered for the lifetime of the view; release() must unregister it.
		SocialTaskManager.getInstance().registerObserver(socialListener);
	}

	@Override
	public void release() {
		SocialTaskManager.getInstance().unregisterObserver(socialListener);
	}

	@Override
	public void refresh() {
		
	}

	@Override
	public void restoreState(Bundle bundle) {
			
	}

	@Override
	public void bindIntent(Intent intent) {
		// On the first bind, guests get the login panel and signed-in users a fresh load. Later
		// binds reattach the adapter to a visible list and refresh if unread messages arrived in
		// the meantime.
		if (initialLoad) {
			initialLoad = false;
			if (ServiceFacade.getInstance().isGuest()) {
				showLogin();
			} else {
				requestRefresh();
				showLoading();
			}
		} else {
			if (listView.getVisibility() == View.VISIBLE) {
				listView.setAdapter(adapter);
			}
			
			if (needsRefresh) {
				scrollToTopAndRefresh();
			}
		}
	}
	
	/**
	 * Does nothing while another request is pending, so a refresh never overlaps a load-more or a
	 * mark-all-read.
	 */
	final void requestRefresh() {
		if (pendingRequestId == -1) {
			pendingRequestId = SocialTaskManager.refreshPrivateMessagePeersRequest();
		}
	}
	
	/**
	 * Follows the same one-at-a-time rule as requestRefresh; the result arrives in
	 * onAllMessagesMarkedRead or onMarkAllReadFailed.
	 */
	final void requestMarkAllRead() {
		if (pendingRequestId == -1) {
			pendingRequestId = SocialTaskManager.markAllPrivateMessagesReadRequest();
		}
	}
	
	/**
	 * Fetches the page after nextCursor; the result comes back through onMessageUsers or
	 * onMessageUsersFailed.
	 */
	final void requestMore() {
		if (pendingRequestId == -1) {
			pendingRequestId = SocialTaskManager.getMorePrivateMessagePeersRequest(nextCursor);
		}
	}

	@Override
	public void handleIntent(Intent intent) {
				
	}

	@Override
	public void onShow() {
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Each of the four show methods makes exactly one of the loading, login, empty and list panels
	 * visible.
	 */
	final void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		loginLayout.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}
	
	private void showLogin() {
		loadingView.setVisibility(View.GONE);
		loginLayout.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}
	
	final void showEmpty() {
		loadingView.setVisibility(View.GONE);
		loginLayout.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	
	final void showList() {
		loadingView.setVisibility(View.GONE);
		loginLayout.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_message_login:
			LoginCollectionActivity.startDefault(context);
			break;
		default:
			break;
		}		
	}

	@Override
	public void onHide() {
		// Runs only after the first bind, so a view that was never bound does not start loading
		// when hidden.
		if (!initialLoad && needsRefresh) {
			scrollToTopAndRefresh();
		}
	}
	
	/**
	 * Skipped while the loading panel is showing. An empty panel is replaced by a new request and
	 * the loading view. A visible list instead jumps to its first row and runs the list's header
	 * refresh.
	 */
	private void scrollToTopAndRefresh() {
		if (loadingView.getVisibility() != View.VISIBLE) {
			if (emptyView.getVisibility() == View.VISIBLE) {
				requestRefresh();
				showLoading();
			} else if (listView.getVisibility() == View.VISIBLE) {
				listView.setSelection(0);
				listView.refreshHeader();
			}
		}
	}
	
	OnToggleListener updateListener = new OnToggleListener() {
		@Override
		public void onToggled(boolean on) {
			// Pulling the refresh header triggers this; the request is dropped if another one is
			// pending.
			requestRefresh();
		}
	};
	
	AbsListView.OnScrollListener scrollListener= new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int count = adapter.getCount();
			// The header holds position 0, so lastVisibleIndex equal to the adapter count means
			// the last user row is on screen; with 20 users it must reach 20. The footer shows
			// progress while the next page loads.
			if (scrollState == SCROLL_STATE_IDLE
					&& lastVisibleIndex == count
					&& !TextUtils.isEmpty(nextCursor)) {
				listView.addFooterView(loadMoreView);
				requestMore();
			}
		}
	};
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// skip the list's refresh header
			position -= 1;
			if (position >= 0 && position < adapter.getCount()) {
				PrivateMessageUser msgUser = users.get(position);
				// The leading mark-all-read row starts that request and covers the list with the
				// loading panel until the reply arrives.
				if (msgUser.isEnabled()) {
					EventTracker.trackReadAllClick();
					requestMarkAllRead();
					showLoading();
				} else {
					int newCount = msgUser.getNewCount();
					// Subtracts this conversation's unread count from the global notification
					// count (for example, 5 minus 2 leaves 3) and reports the new count. When the
					// global count reaches 0, the leading mark-all-read row is dropped.
					if (newCount > 0) {
						UserNotificationInfo info = PullDataScheduler.getInstance().getSocialData();
						if (info != null) {
							info.setPrivateMessageCount(info.getPrivateMessageCount() - newCount);
							SocialTaskManager.markNotificationReadRequest(info);
							if (info.getPrivateMessageCount() == 0 && users.get(0).isEnabled()) {
								users.remove(0);
								adapter.notifyDataSetChanged();
							}
						}
						// The badge on the tapped row, cast to PrivateMessageItemView, is hidden
						// after 500 ms rather than at once.
						msgUser.setNewCount(0);
				        final PrivateMessageItemView itemView = (PrivateMessageItemView)view;
				        Handler mHandler = new Handler();
				        mHandler.postDelayed(new Runnable() {
				            public void run() {
				            	itemView.hideMessageCount();
				            }
				        }, 500);
					}
					// Every ordinary row opens the conversation in TalkActivity, whether or not it
					// had unread messages.
					AppUserInfo user = msgUser.toAppUserInfo();
					TalkActivity.start(context, user, false);
					ActionTracker.logEvent(4130, user.getUserId());
					EventTracker.trackPoint("", new String[]{});
				}
			}
		}
	};
	
	View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
		public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			// Context menu positions also count the header, hence the minus one.
			int position = info.position - 1;
			if (position >= 0 && position < users.size()) {
				PrivateMessageUser user = users.get(position);
				menu.setHeaderTitle(user.getDisplayName());
				// Remembered for the menu item listener, which runs later and has no position to
				// work from.
				selectedUid = user.getUserId();
				menu.add(0, 0, 0, context.getString(R.string.delete_private_message_session)).setOnMenuItemClickListener(menuItemListener);
			}
		}
	};

	String selectedUid;
	
	MenuItem.OnMenuItemClickListener menuItemListener = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case 0: 
				// The request id is recorded so that onSessionDeleted can find which user to
				// remove.
				int id = SocialTaskManager.deletePrivateMessagePeerRequest(selectedUid);
				pendingDeletes.put(id, selectedUid);
				break;
			}
			return true;
		}
	};
	
	SocialResponseHandler socialListener = new SocialResponseHandler() {

		@Override
		public void onUserInfo(int requestId, AppUserInfo user) {
			// After the first bind, any user info update reloads the list from scratch behind the
			// loading panel.
			if (!initialLoad) {
				requestRefresh();
				showLoading();
			}
		}

		@Override
		public void onNotificationInfo(int requestId, UserNotificationInfo info, boolean markedRead) {
			// Unread messages not yet marked read flag a later refresh. If the list has rows but
			// no mark-all-read row yet, one is inserted at the top without reloading.
			if (!markedRead && info.getPrivateMessageCount() > 0) {
				needsRefresh = true;
				if (users != null && users.size() > 0
						&& !users.get(0).isEnabled()) {
					users.add(0, new PrivateMessageUser());
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onCheckUnreadFailed(int requestId, int errno, String s) {
			
		}

		@Override
		public void onMarkAllReadFailed(int requestId, boolean success, int errno, String s) {
			// Only the pending request counts. Clearing the id allows a retry, and the list
			// returns from behind the loading panel.
			if (pendingRequestId == requestId) {
				pendingRequestId = -1;
				ToastUtils.showToast(context, R.string.error_set_all_read);
				showList();
			}
		}

		@Override
		public void onMessageUsersFailed(int requestId, boolean success, int errno, String message) {
			if (requestId == pendingRequestId) {
				pendingRequestId = -1;
				// The success flag selects the recovery: true only drops the load-more footer and
				// keeps the rows, while false switches to the empty panel and ends the header
				// refresh.
				if (success) {
					listView.removeFooterView(loadMoreView);
					DialogHelper.showErrorWithMessage(context, errno, message);
				} else {
					showEmpty();
					listView.onRefreshComplete(DateTimeUtils.formatDateWithPattern(new Date(), refreshLabel));
					DialogHelper.showErrorWithMessage(context, errno, message);
				}
			}
		}

		@Override
		public void onMessageUsers(int requestId, boolean clear, List<PrivateMessageUser> newUsers, String cursor) {
			if (requestId == pendingRequestId) {
				pendingRequestId = -1;
				nextCursor = cursor;
				// When clear is true, the page is appended after the current rows and the footer
				// is removed. Otherwise the rows are replaced wholesale and the header refresh is
				// finished.
				if (clear) {
					listView.removeFooterView(loadMoreView);
					users.addAll(newUsers);
					adapter.notifyDataSetChanged();
				} else {
					if (newUsers.size() > 0) {
						users.removeAllElements();
						
						// a leading empty entry acts as the "mark all read" item when anything is unread
						boolean added = false;
						
						// The mark-all-read row is added when the global unread count is positive
						// or any returned user has unread messages. With a global count of 0 and
						// users with unread counts 0 and 3, the list becomes that row plus the two
						// users.
						if (PullDataScheduler.getInstance().getSocialData().getPrivateMessageCount() > 0) {
							added = true;
						} else {
							boolean notRead = false;
							for (PrivateMessageUser user : newUsers) {
								if (user.getNewCount() > 0) {
									notRead = true;
									break;
								}
							}
							if (notRead) {
								added = true;
							}
						}
						
						if (added) {
							users.add(new PrivateMessageUser());
						}
						users.addAll(newUsers);
						showList();
						adapter.notifyDataSetChanged();
					} else {
						// A full reload that returns no users shows the empty panel.
						showEmpty();
					}
					listView.onRefreshComplete(DateTimeUtils.formatDateWithPattern(new Date(), refreshLabel));
					// Cleared only after a full reload, not after a page is appended.
					needsRefresh = false;
				}
			}
		}

		@Override
		public void onLogin(int requestId, int errno, LoginResult result, String s) {
			
		}

		@Override
		public void onAllMessagesMarkedRead(int requestId) {
			if (pendingRequestId == requestId) {
				// Reset before requestRefresh, which would otherwise see a pending id and do
				// nothing. The loading panel shown when the row was tapped stays up until that
				// reload answers.
				pendingRequestId = -1;
				UserNotificationInfo info = PullDataScheduler.getInstance().getSocialData();
				if (info != null) {
					info.setPrivateMessageCount(0);
					SocialTaskManager.markNotificationReadRequest(info);
				}
				requestRefresh();
			}
		}

		@Override
		public void onSessionDeleted(int requestId, String uid) {
			if (pendingDeletes.containsKey(requestId)) {
				// The user id saved with the request is used rather than the uid argument, and
				// only the first matching row is removed.
				String u = pendingDeletes.remove(requestId);
				for (int i = 0; i < users.size(); i++) {
					PrivateMessageUser user = users.get(i);
					if (user.getUserId().equals(u)) {
						users.remove(i);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				// If no rows are left, the empty panel replaces the list.
				if (adapter.getCount() == 0) {
					showEmpty();
				}
				ToastUtils.showToast(context, R.string.delete_private_message_success);
			}
		}

		@Override
		public void onSessionDeleteFailed(int requestId, int errno, String s) {
			if (pendingDeletes.containsKey(requestId)) {
				// The entry is dropped on failure too, so pendingDeletes holds only deletes still
				// in flight.
				pendingDeletes.remove(requestId);
				DialogHelper.showErrorWithMessage(context, errno, s);
			}
		}
	};
	
	@Override
	public void onDestroy() {
		// Re-reads the background color, divider and row drawing from SkinManager. getChildAt(0)
		// relies on contentView being this view's first child.
		this.getChildAt(0).setBackgroundColor(
				SkinManager.getInstance(context).getSkinColor(R.color.message_private_message_background_color));

		if(listView != null){
			listView.setDivider(SkinManager.getInstance(context).getSkinDrawable(R.drawable.line));
		}
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
}
