/*
 * Shows a pull-to-refresh, paged list of friends' social actions with their comments and remarks.
 * It also has a bottom reply bar, a loading/empty prompt and a login guide for guests.
 * requestComments sends a first-page or next-page request and keeps its id in requestId;
 * socialListener acts only on replies carrying that id, replacing or appending adapter data and
 * then picking a visible state through setState. Delete requests are tracked the same way through
 * pendingRequestIds. onCreate must run before onCreateView, because initialize builds the list,
 * prompt and bar that onCreateView stacks into one FrameLayout. onResume reloads or redraws only
 * while ReadCircleFragment.sNeedRefresh is set.
 */
package com.netease.pris.fragments;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.PullDataScheduler;
import com.netease.pris.activity.dialog.ListDialog;
import com.netease.pris.activity.dialog.ListDialogListener;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.activity.view.Callback;
import com.netease.pris.activity.view.OnToggleListener;
import com.netease.pris.activity.view.RefreshableListView;
import com.netease.pris.font.FontChangeListener;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;
import com.netease.pris.fragments.widgets.ListViewScrollState;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserActionRemarkInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.social.data.BookUploadInfo;
import com.netease.pris.social.data.UserNotificationInfo;
import com.netease.service.request.ResultHolder;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.UserHomePageActivity;
import com.netease.social.activity.action.ActionListAdapter;
import com.netease.social.activity.action.CommentClickInfo;
import com.netease.social.activity.action.RefreshHelper;
import com.netease.social.activity.action.SocialActionAdapter;
import com.netease.social.activity.action.SocialPromptView;
import com.netease.social.widget.OnSpanClickListener;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 好友动态列表
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CommentListFragment extends RefreshableFragment implements Callback,
		Refreshable, FontChangeListener {

	Context activity;
	RefreshableListView listView;
	private SocialPromptView emptyView;
	private View loginGuideView;
	SocialActionAdapter adapter;
	private View loadMoreView;
	private FrameLayout footerContainer;
	RefreshHelper bottomBar;
	String refreshTimeText;
	private final String keyItemPosition = "key_list_state_item_position";
	private final String keyTopPosition = "key_list_state_top_position";

	/**
	 * Scroll position read from the saved Bundle; applied once, after the next first-page load,
	 * and then cleared.
	 */
	ListViewScrollState savedListState;

	/*
	 * true，表示发生了评论等操作，需要重新获取当前动态的计数；false，表示状态未改变，直接刷新当前列表
	 */
	boolean needsRefresh;

	int lastVisiblePosition = 0;
	/**
	 * Cursor for the next page from the last reply; null or empty stops auto paging.
	 */
	String nextCursor = null;
	/**
	 * Set while a next-page request is out, so scrolling cannot start a second one until the reply
	 * or failure clears it.
	 */
	boolean loadingMore = false;
	/**
	 * Set when the notification data reports unread actions; onResume then forces a full reload.
	 */
	boolean hasNewData = false;
	boolean isFlinging = false;
	/**
	 * Forces a reload on the first onResume even when the adapter already holds items.
	 */
	private boolean firstLoad = true;
	/**
	 * Id of the latest list request; replies with any other id are stale and are ignored.
	 */
	int requestId;
	/**
	 * Ids of delete requests sent from this fragment; a delete reply is handled only if its id can
	 * be removed from here, so each is handled once.
	 */
	List<Integer> pendingRequestIds = new LinkedList<Integer>();

	/**
	 * Display states for setState: list shown, loading spinner, empty prompt, login guide.
	 */
	private final int STATE_NORMAL = 0;
	private final int STATE_LOADING = 1;
	private final int STATE_EMPTY = 2;
	private final int STATE_LOGIN = 3;

	private ViewGroup rootLayout = null;

	private final OnToggleListener updateListener = new OnToggleListener() {

		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onToggled(boolean on) {
			requestComments(false);
		}

	};

	private final OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// List position one past the last visible row, counting header views. For example,
			// first 5 plus 6 visible gives 11.
			lastVisiblePosition = firstVisibleItem + visibleItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (adapter == null) {
				return;
			}
			// Switch the adapter mode while flinging, restore it when idle
			if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				isFlinging = true;
				adapter.setHighlighted(true);
			} else if (isFlinging && (scrollState == OnScrollListener.SCROLL_STATE_IDLE)) {
				adapter.setHighlighted(false);
				// Only a fling that comes to rest rebinds the rows. A touch scroll that stops only
				// clears the flag.
				adapter.notifyDataSetChanged();
				isFlinging = false;
			} else {
				isFlinging = false;
			}
			// Auto loadmore
			if (!loadingMore
					&& (lastVisiblePosition >= (adapter.getCount() - 1))
					&& (nextCursor != null)
					&& (!TextUtils.isEmpty(nextCursor))) {
				setLoadMoreVisible(true);
				requestComments(true);
			}
		}

	};

	private final OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// Any touch on the list hides the reply bar; returning false lets the list still
			// scroll and click.
			setBottomBarVisible(false);
			return false;
		}
	};

	private final OnSpanClickListener linkClickListener = new OnSpanClickListener() {

		@Override
		public boolean onSpanClick(View view, String extra) {

			// A long press sets this flag, so the span release that follows it is swallowed
			// instead of opening a profile.
			if (longPressed) {
				longPressed = false;
			} else {

				// extra is split at its first two commas into name, user id and the rest. For
				// example, "nick,u1,desc" gives "nick", "u1" and "desc".
				if (!TextUtils.isEmpty(extra)) {
					int index = extra.indexOf(",");
					String userName = extra.substring(0, index);
					int lastIndex = index + 1;
					index = extra.indexOf(",", lastIndex);
					String userId = extra.substring(lastIndex, index);
					String userInfo = extra.substring(index + 1);
					// Tapping a link to oneself does nothing and returns false.
					if (!isCurrentUser(userId)) {
						AppUserProfileInfo profile = new AppUserProfileInfo(userInfo, userName, 0);
						AppUserInfo user = new AppUserInfo(userId, profile);
						UserHomePageActivity.startWithUserInfo(activity, user);
						return true;
					}
				}
			}
			return false;
		}
	};

	private final OnSpanClickListener itemClickListener = new OnSpanClickListener() {

		@Override
		public boolean onSpanClick(View view, String url) {

			if (longPressed) {
				longPressed = false;
			} else {
				Object tag = view.getTag();
				if (tag instanceof CommentClickInfo) {
					// Guests get a login prompt instead of the reply bar.
					if (ServiceFacade.getInstance().isGuest()) {
						showLoginDialog();
					} else {
						CommentClickInfo clickInfo = (CommentClickInfo) tag;
						// The reply bar keeps the clicked comment as its target, and the hint
						// shows that comment's author name.
						bottomBar.setReplyTarget(clickInfo);
						String hint = activity
								.getString(R.string.reply_somebody, clickInfo.comment.getName());
						bottomBar.setReplyText(hint);
						// Account for the list header views
						listView.setSelection(clickInfo.sourceType + 2);
						setBottomBarVisible(true);
					}
				}
			}
			return false;
		}
	};

	boolean longPressed;
	/**
	 * Long-pressing a comment opens its copy/delete menu and hides the reply bar; other tags are
	 * not handled.
	 */
	private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {
			longPressed = true;
			boolean handled = false;
			Object tag = view.getTag();
			if (tag != null && tag instanceof CommentClickInfo) {
				CommentClickInfo clickInfo = (CommentClickInfo) tag;
				setBottomBarVisible(false);
				showCommentMenu(clickInfo);
				handled = true;
			}

			return handled;
		}
	};

	private final View.OnClickListener loginClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LoginCollectionActivity.startDefault(activity);
		}
	};
	

	private final View.OnClickListener userClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Object tag = view.getTag();
			if ((tag != null) && (tag instanceof AppUserActionRemarkInfo)) {
				AppUserActionRemarkInfo info = (AppUserActionRemarkInfo) tag;
				// Own remarks open a menu chosen by action type, 0 for praise and 1 for retweet;
				// other users' remarks open that user's home page.
				if (isCurrentUser(info.getUserId())) {
					final int actionType = info.getActionType();
					if (actionType == 0) {
						showPraiseMenu(info);
					} else if (actionType == 1) {
						showRetweetMenu(info);
					}
				} else {
					UserHomePageActivity.startWithUserInfo(activity, info.toUserInfo());
				}
			}
		}

	};

	private ResultHandler loginStateListener = new ResultHandler() {

		@Override
		public void notifyServiceCallback(int reqId, ResultHolder holder) {
			if (holder != null) {
				// Reacts only to result code 2. A guest gets the login guide; a logged-in user
				// gets the refresh header.
				if (holder.code == 2) {
					if (ServiceFacade.getInstance().isGuest()) {
						setState(STATE_LOGIN);
					} else if (listView != null) {
						listView.refreshHeader();
					}
				}
			}

		}
	};

	private SocialResponseHandler socialListener = new SocialResponseHandler() {

		@Override
		public void onUserInfo(int reqId, AppUserInfo userInfo) {
			setState(STATE_NORMAL);
			if (listView != null) {
				listView.refreshHeader();
			}
		}

		@Override
		public void onNotificationInfo(int reqId, UserNotificationInfo notifyInfo, boolean cached) {
			// Cached notification data is ignored. This only ever sets hasNewData; a finished page
			// load clears it.
			if (!cached) {
				if (notifyInfo != null) {
					int actionCount = notifyInfo.getActionCount();
					if (actionCount > 0) {
						hasNewData = true;
					}
				}
			}
		}

		@Override
		public void onAction(int reqId, AppActionInfo actionInfo, String errorText) {
			// Updates one row with fresh action details, such as the replies to the re-fetch after
			// a delete or in onResume.
			if ((errorText == null) && (adapter != null)) {
				adapter.updateAction(actionInfo);
			}
		}

		@Override
		public void onRelationsPaged(int reqId, boolean more, BookUploadInfo uploadInfo, boolean hasMoreAction, String nextCursor) {
			// Dropping stale ids means that only the most recent requestComments call can change
			// the list.
			if (reqId == requestId) {
				// Update list view receive time
				listView.onRefreshComplete(DateTimeUtils.formatDateWithPattern(new Date(), refreshTimeText));
				if (uploadInfo != null) {
					if (more) {
						loadingMore = false;
						adapter.appendActions(uploadInfo.getActionList());
					} else {
						// A first-page reply replaces all rows. The saved scroll position is
						// restored only here, once the rows exist.
						adapter.setDataSource(uploadInfo);
						// Restore state
						if (savedListState != null) {
							savedListState.restoreScrollPosition(listView);
							savedListState = null;
						}
					}
				}

				// The parameter shadows the field, so the field is set through the outer instance.
				CommentListFragment.this.nextCursor = nextCursor;
				setLoadMoreVisible(false);
				if (adapter.getCount() <= 0) {
					setState(STATE_EMPTY);
				} else {
					setState(STATE_NORMAL);
				}

				// After a successful load the unread action count is zeroed and sent as read, so
				// the next onResume does not reload again.
				hasNewData = false;
				UserNotificationInfo notificationInfo = PullDataScheduler.getInstance().getSocialData();
				if (notificationInfo != null) {
					notificationInfo.setActionCount(0);
					SocialTaskManager.markNotificationReadRequest(notificationInfo);
				}
			}
		}

		@Override
		public void onActionsFailed(int reqId, boolean more, int errorCode, String errorText) {
			if (reqId == requestId) {
				listView.dismissHeader();
				// Drops the pending scroll restore, so a later successful load does not jump to an
				// old position.
				savedListState = null;
				setLoadMoreVisible(false);
				DialogHelper.showErrorWithMessage(activity, errorCode, errorText);

				if (adapter.getCount() <= 0) {
					setState(STATE_EMPTY);
				} else {
					setState(STATE_NORMAL);
				}
				// Only a paging request set loadingMore, so only that case clears it.
				if (more) {
					loadingMore = false;
				}

			}
		}

		@Override
		public void onCommentOrRemarkDeleted(int reqId, String targetName, int actionType, String remarkId, int remarkType) {
			if (pendingRequestIds.remove(Integer.valueOf(reqId))) {
				AppActionInfo detailInfo = null;
				switch (remarkType) {
				// Types 0 and 1 remove a praise or retweet remark, and type 2 removes a comment.
				// Any other type only drops the id.
				case 0:
					detailInfo = adapter.removeRemark(targetName, actionType, remarkId, remarkType);
					ToastUtils.showToast(activity, R.string.delete_success);
					break;
				case 1:
					detailInfo = adapter.removeRemark(targetName, actionType, remarkId, remarkType);
					ToastUtils.showToast(activity, R.string.delete_success);
					break;
				case 2:
					detailInfo = adapter.removeComment(targetName, actionType, remarkId);
					ToastUtils.showToast(activity, R.string.delete_success);
					break;
				default:
					break;
				}
				// If the adapter returns the owning action, its details are fetched again so
				// counts refresh through onAction.
				if (detailInfo != null) {
					SocialTaskManager.getSocialRequest(null, detailInfo.getId());
				}
			}
		}

		@Override
		public void onCommentOrRemarkDeleteFailed(int reqId, String targetName, int actionType, String remarkId, int remarkType, int countType, String countId) {
			if (pendingRequestIds.remove(Integer.valueOf(reqId))) {
				// Each known type shows the same failure toast; an unknown type fails silently.
				switch (remarkType) {
				case 0:
					ToastUtils.showToast(activity, R.string.delete_failed);
					break;
				case 1:
					ToastUtils.showToast(activity, R.string.delete_failed);
					break;
				case 2:
					ToastUtils.showToast(activity, R.string.delete_failed);
					break;

				default:
					break;
				}
			}
		}

		@Override
		public void onString(int reqId, String id) {
			// These replies come from posting or sharing elsewhere. The flag makes the next
			// onResume re-fetch the current action.
			CommentListFragment.this.needsRefresh = true;
		}

		@Override
		public void onCommentPrompt(int reqId, AppUserCommentInfo info, AppPromptInfo prompt, boolean head) {
			CommentListFragment.this.needsRefresh = true;
		}

		@Override
		public void onShared(int reqId, AppPromptInfo prompt) {
			CommentListFragment.this.needsRefresh = true;
		}

		@Override
		public void onRemarkPrompt(int reqId, AppUserActionRemarkInfo actionInfo, AppPromptInfo prompt) {
			CommentListFragment.this.needsRefresh = true;
		}

	};

	/**
	 * 初始化登陆指引界面
	 */
	private void showLoginGuide() {
		// The guide is inflated once per root view. Being added after the list and prompt, it
		// draws above them.
		if (loginGuideView == null) {

			loginGuideView = LayoutInflater.from(activity).inflate(R.layout.social_readcircle_login_guide, null, false);

			ViewPager vp = (ViewPager) loginGuideView.findViewById(R.id.viewpager);

			/**
			 *   Limit the number of pages that will be retained to ever side of the
			 *   current page. Pages beyond this limit will be recreated from the
			 *   adapter when needed.
			 */
			vp.setOffscreenPageLimit(1);

			// The pages come from LoginGuideAdapter, which is given this fragment.
			vp.setAdapter(new LoginGuideAdapter(this));

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			rootLayout.addView(loginGuideView, lp);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();

		// Keys match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			savedListState = new ListViewScrollState();
			savedListState.firstPosition = savedInstanceState.getInt(keyItemPosition);
			savedListState.topOffset = savedInstanceState.getInt(keyTopPosition);
		}
		FontManager.getInstance().addListener(this);
		PrisTaskManager.getInstance().addListener(loginStateListener);
		// Builds the adapter, list, prompt and bar now, so onCreateView only places them.
		initialize();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same child views are reused when the view is recreated. Emptying the old root frees
		// them to join the new one, and clearing loginGuideView makes showLoginGuide inflate a
		// fresh guide.
		if (rootLayout != null) {
			rootLayout.removeAllViews();
			loginGuideView = null;
		}
		rootLayout = new FrameLayout(activity);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Adding order sets the drawing order: list, prompt, optional guide, then the reply bar on
		// top.
		rootLayout.addView(listView, lp);

		FrameLayout.LayoutParams emptyLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		rootLayout.addView(emptyView.getView(), emptyLp);

		if (ServiceFacade.getInstance().isGuest()) {
			showLoginGuide();
		}

		lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.addView(bottomBar.getView(), lp);
		setBottomBarVisible(false);
		return rootLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Nothing happens unless the static refresh flag is set.
		if (ReadCircleFragment.sNeedRefresh) {
			if (ServiceFacade.getInstance().isGuest()) {
				setState(STATE_LOGIN);
			} else {
				UserNotificationInfo notificationInfo = PullDataScheduler.getInstance().getSocialData();
				// Unread actions from the notification data force a full reload, as do the first
				// visit and an empty list.
				hasNewData = ((notificationInfo != null) && (notificationInfo.getActionCount() > 0));
				if (firstLoad || (adapter.getCount() == 0) || hasNewData) {
					firstLoad = false;
					setState(STATE_LOADING);
					listView.refreshHeader();
				} else {
					// Without a reload, the action the user last opened is re-fetched only if a
					// post or share flagged needsRefresh, and its marker is always cleared.
					if (adapter.getCurrentAction() != null) {
						if (needsRefresh) {
							SocialTaskManager.getSocialRequest(null, adapter.getCurrentAction().getId());
							needsRefresh = false;
						}
						adapter.clearCurrentAction();
					}

					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void refresh() {
		// Reuses the onResume logic, so it too depends on ReadCircleFragment.sNeedRefresh.
		this.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bottomBar != null) {
			bottomBar.release();
			bottomBar.hide();
		}
		// Unregistering stops social callbacks; the listener and adapter references are then
		// dropped.
		SocialTaskManager.getInstance().unregisterObserver(socialListener);
		socialListener = null;
		FontManager.getInstance().removeListener(this);
		PrisTaskManager.getInstance().removeListener(loginStateListener);
		adapter = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ListViewScrollState state = new ListViewScrollState();
		state.saveScrollPosition(listView);
		outState.putInt(keyItemPosition, state.firstPosition);
		outState.putInt(keyTopPosition, state.topOffset);
	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is consumed only while the reply bar is showing; otherwise false leaves it to the
		// host.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (bottomBar.getVisibility() == View.VISIBLE)) {
			bottomBar.setVisibility(View.GONE);
			handled = true;
		}
		return handled;
	}

	private void initialize() {
		refreshTimeText = activity.getString(R.string.yy_mm_dd_hh_mm_refresh_text);
		SocialTaskManager.getInstance().registerObserver(socialListener);
		setupAdapter();
		setupListView();
		setupEmptyView();
		setupBottomBar();
	}

	private void setupAdapter() {
		// The press callback handles user-name links, and the release callback opens the reply bar
		// for a comment.
		adapter = new ActionListAdapter(activity);
		adapter.setStatsEnabled(true);
		adapter.setPressCallback(linkClickListener);
		adapter.setReleaseCallback(itemClickListener);
		adapter.setLongClickListener(longClickListener);
		adapter.setClickListener(userClickListener);
	}

	private void setupListView() {
		listView = (RefreshableListView) LayoutInflater.from(activity).inflate(R.layout.friends_action_layout, null, false);
		View topPlaceHolder = LayoutInflater.from(activity).inflate(R.layout.social_dynamic_list_top_place_holder, null, false);
		listView.showHeader();
		listView.addHeaderView(topPlaceHolder);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnScrollListener(scrollListener);
		listView.setOnUpdateTask(updateListener);
		listView.setSelector(R.drawable.social_empty_selector);
		listView.setOnTouchListener(touchListener);

		// The load-more view sits inside a permanent footer, so it can be shown and hidden with
		// GONE without removing the footer.
		footerContainer = new FrameLayout(activity);
		loadMoreView = LayoutInflater.from(activity).inflate(R.layout.social_action_list_load_more, null, false);
		footerContainer.addView(loadMoreView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listView.addFooterView(footerContainer);
		setLoadMoreVisible(false);
	}

	private void setLoadMoreVisible(boolean visible) {
		if (visible) {
			loadMoreView.setVisibility(View.VISIBLE);
		} else {
			loadMoreView.setVisibility(View.GONE);
		}
	}

	private void setupEmptyView() {
		emptyView = new SocialPromptView(activity);
		emptyView.getView();
		emptyView.setLoadingVisibility(View.GONE);
	}

	private void setupBottomBar() {
		// Message 1 carries a newly posted comment in obj and its source type in arg1, and adds it
		// to the adapter.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = null;
				switch (msg.what) {
				case 1:
					obj = msg.obj;
					if (obj instanceof AppUserCommentInfo) {
						AppUserCommentInfo comment = (AppUserCommentInfo) obj;
						int sourceType = msg.arg1;
						adapter.addComment(sourceType, comment);
					}
					break;
				default:
					break;
				}
			}
		};
		// The cast needs the host context to be an Activity.
		bottomBar = new RefreshHelper((android.app.Activity) activity, handler);
		bottomBar.getView();
	}

	@Override
	public void onAction() {
		if (!ServiceFacade.getInstance().isGuest()) {
			if (listView != null) {
				listView.refreshHeader();
			}
		}
	}

	private void setState(int state) {
		// The normal state hides the prompt and guide and shows the list.
		if (state == STATE_NORMAL) {
			emptyView.setVisibility(View.GONE);
			if (loginGuideView != null) {
				loginGuideView.setVisibility(View.GONE);
			}
			listView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			// Other states hide the list with INVISIBLE, which keeps its layout. The login case
			// hides the prompt again so only the guide shows.
			listView.setVisibility(View.INVISIBLE);
			switch (state) {
				case STATE_LOGIN: {
					showLoginGuide();
					loginGuideView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
					break;
				case STATE_LOADING: {
					emptyView.emptyImage.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setLoadingVisibility(View.VISIBLE);
					emptyView.setPromptButtonVisibility(View.GONE);
					emptyView.setPromptTextVisibility(View.GONE);
					emptyView.promptImage.setVisibility(View.GONE);
					if (loginGuideView != null) {
						loginGuideView.setVisibility(View.GONE);
					}
				}

					break;
				case STATE_EMPTY: {
					if (loginGuideView != null) {
						loginGuideView.setVisibility(View.GONE);
					}
					emptyView.emptyImage.setVisibility(View.GONE);
					emptyView.setLoadingVisibility(View.GONE);
					emptyView.setPromptTextVisibility(View.VISIBLE);
					emptyView.setPromptText(R.string.friends_action_list_empty_login);
					emptyView.promptImage.setVisibility(View.VISIBLE);
					emptyView.promptImage.setBackgroundDrawable(SkinManager.getInstance(activity).getSkinDrawable(R.drawable.trends_no_pic));
					emptyView.setPromptButtonVisibility(View.GONE);
				}
					break;
			}
		}
	}

	private void setBottomBarVisible(boolean visible) {
		// Both the helper's own show/hide and its view visibility are switched, so the two stay in
		// step.
		View layout = bottomBar.getView();
		if (visible) {
			bottomBar.show();
			layout.setVisibility(View.VISIBLE);
		} else {
			bottomBar.hide();
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call overwrites requestId, so the reply to any earlier list request no longer matches
	 * and is ignored. The no-network toast is only a notice; the request is sent either way.
	 */
	final void requestComments(boolean isPagingRequest) {
		if (!DeviceUtils.isConnected(activity)) {
			Toast.makeText(activity, R.string.social_no_network_tip, Toast.LENGTH_SHORT).show();
		}
		if (isPagingRequest) {
			loadingMore = true;
			requestId = SocialTaskManager.getMoreActionsRequest(nextCursor);
		} else {
			requestId = SocialTaskManager.getActionsRequest();
		}
	}

	private void showCommentMenu(final CommentClickInfo clickInfo) {
		// Own comments offer copy (index 0) and delete (index 1); others' comments offer only
		// copy.
		if (isCurrentUser(clickInfo.comment.getUserId())) {
			ListDialog.showWithItems(activity, R.string.menu_title_action, R.array.menu_action_comment, new ListDialogListener() {

				@Override
				public void onItemSelected(int index) {
					switch (index) {
					case 0:
						if (clickInfo != null) {
							copyToClipboard(clickInfo.comment.getComment());
						}
						break;
					case 1:
						deleteComment(clickInfo);
						break;
					default:
						break;
					}
				}
			});
		} else {
			ListDialog.showWithItems(activity, R.string.menu_title_action, R.array.menu_action_comment_copy, new ListDialogListener() {

				@Override
				public void onItemSelected(int index) {
					switch (index) {
					case 0:
						if (clickInfo != null) {
							copyToClipboard(clickInfo.comment.getComment());
						}
						break;
					default:
						break;
					}
				}
			});
		}
	}

	private void showRetweetMenu(final AppUserActionRemarkInfo info) {
		// Own retweets get a one-item menu whose first entry removes the retweet; otherwise the
		// user's home page opens.
		if (isCurrentUser(info.getUserId())) {
			ListDialog.showWithItems(activity, R.string.menu_title_action, R.array.menu_action_retweet, new ListDialogListener() {

				@Override
				public void onItemSelected(int index) {
					if (index == 0) {
						retweetRemark(info);
					}
				}
			});
		} else {
			UserHomePageActivity.startWithUserId(activity, info.getUserId());
		}
	}

	private void showPraiseMenu(final AppUserActionRemarkInfo info) {
		// Own praises get a one-item menu whose first entry removes the praise; otherwise the
		// user's home page opens.
		if (isCurrentUser(info.getUserId())) {
			ListDialog.showWithItems(activity, R.string.menu_title_action, R.array.menu_action_praise, new ListDialogListener() {

				@Override
				public void onItemSelected(int index) {
					if (index == 0) {
						praiseRemark(info);
					}
				}
			});
		} else {
			UserHomePageActivity.startWithUserId(activity, info.getUserId());
		}
	}

	private void deleteComment(CommentClickInfo clickInfo) {
		if (clickInfo != null) {
			// Remark type 2 marks a comment delete and matches case 2 in onCommentOrRemarkDeleted and
			// onCommentOrRemarkDeleteFailed.
			int targetId = SocialTaskManager.deleteActionRequest(clickInfo.targetName, clickInfo.actionType, clickInfo.comment.getActionId(), 2);
			// The id is recorded so the matching delete reply is recognized.
			pendingRequestIds.add(Integer.valueOf(targetId));
		}
	}

	private void praiseRemark(AppUserActionRemarkInfo info) {
		if (info != null) {
			// Sends a delete request with the remark's action type (0 or 1) as the remark type,
			// matching cases 0 and 1 in the delete callbacks.
			int reqId = SocialTaskManager.deleteActionRequest(info.getTitle(), info.getActionInfoType(), info.getActionId(), info.getActionType());
			pendingRequestIds.add(Integer.valueOf(reqId));
		}
	}

	private void retweetRemark(AppUserActionRemarkInfo info) {
		if (info != null) {
			// Same delete request as praiseRemark; the type carried by the remark selects the
			// removal.
			int reqId = SocialTaskManager.deleteActionRequest(info.getTitle(), info.getActionInfoType(), info.getActionId(), info.getActionType());
			pendingRequestIds.add(Integer.valueOf(reqId));
		}
	}

	@TargetApi(11)
	@SuppressWarnings("deprecation")
	private void copyToClipboard(String text) {
		int version = PrisDeviceInfo.getSdkVersion();
		if (version >= 11) {
			// Honeycomb(3.0) introduced new api for clipboard
			ClipboardManager cm = (ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(text);
		} else {
			android.text.ClipboardManager cm = (android.text.ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(text);
		}
		// The copy toast is shown on both API paths.
		Toast.makeText(activity, R.string.copy_to_clipboard, Toast.LENGTH_SHORT).show();
	}

	private boolean isCurrentUser(String userId) {
		// The current user is the one whose id equals the display name from ServiceFacade.
		return userId.equals(ServiceFacade.getInstance().getDisplayName());
	}

	public void showLoginDialog() {
		MessageDialog.showWithCheckBox(activity, -1, R.string.main_shortcut_title, R.string.login_reply_message, R.string.login_at_once, R.string.login_at_later, true, new MessageDialogListener() {

			@Override
			public void onResult(int which, int checkBoxId, boolean isChecked) {
				// Only the positive button opens the login screen. Any other result just closes
				// the dialog.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					LoginCollectionActivity.start(activity, 5);
				}
			}
		});
	}

	@Override
	public void onFontChanged(boolean immediately) {
		// Only the footer is re-typefaced, and the immediately flag is not used.
		if (footerContainer != null) {
			FontLoader.applyTypeface(footerContainer, FontManager.getInstance().getTypeface());
		}
	}

}
