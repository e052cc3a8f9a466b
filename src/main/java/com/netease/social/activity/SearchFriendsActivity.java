/*
 * Shows a friend list that can be filled in two ways: a search box that sends a user search on
 * every text change, or a browse mode that loads one section type from a starting page URL given
 * by the launching Intent. Requests go out through SocialTaskManager and their ids are recorded.
 * Responses come back through dataCallback, which acts only on ids it still holds and feeds the
 * results into a FriendListAdapter. Scrolling to the bottom pages forward through moreUrl. The
 * observer must be registered in onCreate and unregistered in onDestroy.
 */
package com.netease.social.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.b.subscribe.DialogHelper;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.FlingLinearLayout;
import com.netease.pris.activity.view.OnRightDirectionListener;
import com.netease.pris.activity.view.SearchEditText;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppLevelPromptInfo;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.FriendFollowMore;
import com.netease.pris.social.data.FriendFollowSection;
import com.netease.social.activity.action.FriendListAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchFriendsActivity extends BaseActivity implements OnRightDirectionListener {
	ExpandableListView listView;
	private ImageView clearButton;
	private TextView cancelButton;
	/**
	 * Next-page URL for paging; null or empty means nothing more can be loaded, so loadMore does
	 * nothing.
	 */
	String moreUrl;
	View footerView;
	SearchEditText searchInput;
	View emptyView;
	FriendListAdapter adapter;
	private boolean searchMode;
	/**
	 * Ids of requests still wanted: page and search requests in the first list, profile lookups in
	 * the second. A response whose id has been removed is ignored.
	 */
	LinkedList<Integer> requestIds, userInfoRequestIds;
	int type;
	/**
	 * Set before a page request goes out and cleared when its response or failure arrives, so
	 * onScroll does not start a second page while one is pending.
	 */
	boolean loading;
	Context context;

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			onSearchTextChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down of Enter or D-pad center is consumed and hides the keyboard; other
			// keys fall through to the default handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					hideKeyboard();
					return true;
				}
			}
			return false;
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				// While the box holds text, this button reads as confirm and does nothing here. It
				// closes the screen only when the box is empty.
				if (searchInput.getText() == null || searchInput.getText().length() <= 0) {
					SearchFriendsActivity.this.finish();
				}
				break;
			case R.id.custom_search_delete:
				searchInput.setText("");
				break;
			case R.id.back:
				SearchFriendsActivity.this.finish();
				break;
			}
		}
	};

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Loads more once the last row is visible. For example, first 10, visible 5 and total
			// 15 gives 10 + 5 == 15, so loadMore runs unless a load is already in flight.
			if (totalItemCount > 0) {
				if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loading) {
					loadMore();
				}
			}
		}
	};

	private SocialResponseHandler dataCallback = new SocialResponseHandler() {
		@Override
		public void onFriendsFollowPage(int requestId, boolean ok, List<AppUserFriendFollowInfo> list, String nextPage) {
			// remove returns false for ids dropped by a newer search, so stale pages never reach
			// the adapter.
			if (requestIds.remove(Integer.valueOf(requestId))) {
				hideLoadingView();
				// Only a response with ok false resets paging, clears the current friends and
				// queues profile lookups for locally known names missing from the list. Those
				// lookups return through onLevelPrompt.
				if (!ok) {
					moreUrl = null;
					adapter.clearFriends();
					ArrayList<String> matchFriend = matchFriendNames(list);
					if (matchFriend != null && !matchFriend.isEmpty()) {
						for (String userId : matchFriend) {
							int reqId = SocialTaskManager.getUserProfileRequest(userId);
							userInfoRequestIds.add(reqId);
						}
					}
				}
				if (!ok && emptyView != null) {
					if (list.size() == 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}
				}
				// Results are keyed by the string form of type. In search mode type keeps its
				// default 0, so the key is "0", the same key the adapter was built with in
				// onCreate.
				HashMap<String, List<AppUserFriendFollowInfo>> friendLists = new HashMap<String, List<AppUserFriendFollowInfo>>();
				friendLists.put(String.valueOf(type), list);
				adapter.addFriends(friendLists);
				footerView.findViewById(R.id.foot_linear_progress).setVisibility(View.GONE);
				listView.setFooterDividersEnabled(false);
				loading = false;
				// A next page equal to the current URL stops paging, so a server that repeats the
				// same link cannot trigger endless reloads.
				if (TextUtils.isEmpty(nextPage) || nextPage.equals(moreUrl)) {
					moreUrl = null;
				} else {
					moreUrl = nextPage;
				}
			}
		}

		@Override
		public void onUserCards(int requestId, boolean ok, List<FriendFollowSection> list) {
			if (requestIds.remove(Integer.valueOf(requestId))) {
				hideLoadingView();
				for (int i = 0; i < list.size(); i++) {
					FriendFollowSection section = list.get(i);
					// Only the section whose type matches this screen is used, and at most one is
					// used. loading is cleared even when none matches.
					if (section.getType() == type) {
						HashMap<String, List<AppUserFriendFollowInfo>> friendLists = new HashMap<String, List<AppUserFriendFollowInfo>>();
						friendLists.put(String.valueOf(type), section.getItems());
						HashMap<String, Integer> friendTypes = new HashMap<String, Integer>();
						friendTypes.put(String.valueOf(type), type);
						adapter.setFriendTypes(friendTypes);
						adapter.addFriends(friendLists);
						footerView.findViewById(R.id.foot_linear_progress).setVisibility(View.GONE);
						listView.setFooterDividersEnabled(false);
						FriendFollowMore more = section.getMore();
						if (more == null || TextUtils.isEmpty(more.getNextPage()) || more.getNextPage().equals(moreUrl)) {
							moreUrl = null;
						} else {
							moreUrl = more.getNextPage();
						}
						break;
					}
				}
				loading = false;
			}
		}

		@Override
		public void onFriend(int requestId, AppUserFriendFollowInfo info) {
			if (adapter != null && info != null) {
				// Updates the relation info of the first entry, across all groups, whose user id
				// matches. It then clears that user's pending state and stops. No matching entry
				// leaves the list untouched.
				Collection<List<AppUserFriendFollowInfo>> allFriends = adapter.getFriends().values();
				Object friendArray[] = allFriends.toArray();
				for (int i = 0; i < friendArray.length; i++) {
					List<AppUserFriendFollowInfo> list = (List<AppUserFriendFollowInfo>) friendArray[i];
					for (int j = 0; j < list.size(); j++) {

						AppUserFriendFollowInfo friend = list.get(j);
						if (friend.getUserId() != null && friend.getUserId().equals(info.getUserId())) {
							friend.setSocialRelInfo(info.getSocialRelInfo());
							if (adapter != null) {
								adapter.removePending(friend.getUserId());
								adapter.notifyDataSetChanged();
							}
							return;
						}
					}
				}
			}
		}

		@Override
		public void onFollowUserFailed(int requestId, String userId, int code, String message) {
			// The error dialog shows only if the user was still pending in the adapter, so a
			// failure for a user not pending there is silently dropped.
			if (adapter != null && adapter.removePending(userId)) {
				DialogHelper.showErrorWithMessage(context, code, message);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onUserSearchFailed(int requestId, boolean ok, int code, String message) {
			// A failed search also drops the paging URL and hides the empty view, leaving the old
			// rows visible with the error dialog.
			if (requestIds.remove(Integer.valueOf(requestId))) {
				moreUrl = null;
				hideLoadingView();
				loading = false;
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
				DialogHelper.showErrorWithMessage(context, code, message);
			}
		}

		@Override
		public void onFindFriendsFailed(int requestId, boolean ok, int code, String message) {
			if (requestIds.remove(Integer.valueOf(requestId))) {
				hideLoadingView();
				loading = false;
				DialogHelper.showErrorWithMessage(context, code, message);
			}
		}

		@Override
		public void onLevelPrompt(int requestId, AppUserInfo userInfo, AppLevelPromptInfo promptInfo) {
			// Profiles arrive here only for ids queued by matchFriendNames. Each one is appended
			// to the same type group, and the empty view is then toggled from the list's row
			// count.
			if (userInfoRequestIds.remove(Integer.valueOf(requestId))) {
				AppUserFriendFollowInfo info = new AppUserFriendFollowInfo(userInfo);
				adapter.addFriend(String.valueOf(type), info);
				if (emptyView != null) {
					if (listView.getCount() == 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	/**
	 * Launches browse mode. title, type and the first page URL travel as extras that onCreate
	 * reads back.
	 */
	public static void start(Context context, String title, int type, String moreUrl) {
		Intent intent = new Intent();
		intent.setClass(context, SearchFriendsActivity.class);
		intent.putExtra("extra_title", title);
		intent.putExtra("extra_type", type);
		intent.putExtra("extra_more_url", moreUrl);
		context.startActivity(intent);
	}

	/**
	 * Launches search mode. No type or URL is passed, so the list starts empty until the user
	 * types.
	 */
	public static void startSearch(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, SearchFriendsActivity.class);
		intent.putExtra("extra_search", true);
		context.startActivity(intent);
	}

	ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			if (adapter != null) {
				return adapter.onChildClick(parent, v, groupPosition, childPosition, id);
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);
		// Registered before any request is issued, so responses to the browse-mode request below
		// cannot be missed.
		SocialTaskManager.getInstance().registerObserver(dataCallback);
		this.setContentView(R.layout.social_search_friend);
		applyTheme(true);
		context = this;
		requestIds = new LinkedList<Integer>();
		userInfoRequestIds = new LinkedList<Integer>();
		FlingLinearLayout linear = (FlingLinearLayout) this.findViewById(R.id.search_friend_top);
		linear.setRightDirectionListener(this);
		searchMode = this.getIntent().getBooleanExtra("extra_search", false);
		if (searchMode) {
			hideHeader();
			searchInput = (SearchEditText) this.findViewById(R.id.custom_search_content);
			searchInput.setHint(R.string.find_friends_search_hint);
			searchInput.addTextChangedListener(textWatcher);
			searchInput.setOnKeyListener(keyListener);
			clearButton = (ImageView) this.findViewById(R.id.custom_search_delete);
			clearButton.setOnClickListener(clickListener);
			cancelButton = (TextView) this.findViewById(R.id.btn_cancel);
			cancelButton.setOnClickListener(clickListener);
			emptyView = findViewById(R.id.search_empty);
			bindTouchHideKeyboard(getContentRootView());
		} else {
			// Browse mode hides the search bar and immediately requests the first page from the
			// passed URL, marking loading so scrolling waits for it.
			showLoadingView();
			this.findViewById(R.id.search_layout).setVisibility(View.GONE);
			setTitle(this.getIntent().getStringExtra("extra_title"));
			moreUrl = this.getIntent().getStringExtra("extra_more_url");
			type = this.getIntent().getIntExtra("extra_type", 0);
			int requestId = SocialTaskManager.getFriendRequestRequest(moreUrl);
			requestIds.add(requestId);
			loading = true;
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		footerView = inflater.inflate(R.layout.gentie_more_foot, null);
		footerView.findViewById(R.id.foot_linear_progress).setVisibility(View.GONE);
		listView = (ExpandableListView) this.findViewById(R.id.find_friend_list);
		// The footer is added before setAdapter, as older ListView versions require. Its progress
		// bar is shown only while a further page is loading.
		listView.addFooterView(footerView);
		listView.setOnScrollListener(scrollListener);
		listView.setOnChildClickListener(childClickListener);
		listView.setFooterDividersEnabled(false);
		ArrayList<String> allTypes = new ArrayList<String>();
		allTypes.add(String.valueOf(type));
		// The adapter gets 3 in browse mode and 4 in search mode.
		byte privateType = 3;
		if (searchMode) {
			privateType = 4;
		}
		adapter = new FriendListAdapter(context, allTypes, privateType);
		listView.setAdapter(adapter);
		findViewById(R.id.back).setOnClickListener(clickListener);
	}

	@Override
	protected void onResume() {
		// Refreshes rows on return, so changes made to the shared friend objects while away are
		// shown.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	private void showLoadingView() {
		findViewById(R.id.include_loading).setVisibility(View.VISIBLE);
	}

	final void hideLoadingView() {
		findViewById(R.id.include_loading).setVisibility(View.GONE);
	}

	// Hides the soft keyboard when any non-input view in the tree is touched.
	private void bindTouchHideKeyboard(View view) {
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard();
					// Returning false leaves the touch unconsumed, so buttons and list rows still
					// get their normal clicks.
					return false;
				}
			});
		}

		// Recurses through the whole tree, so every descendant except EditText instances hides the
		// keyboard on touch.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				bindTouchHideKeyboard(innerView);
			}
		}
	}

	final void hideKeyboard() {
		if (searchInput != null) {
			hideSoftInput(searchInput);
		}
	}

	@Override
	public void onRightDirection() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops callbacks from reaching this screen after it is gone. The listeners
		// and adapter are then released.
		SocialTaskManager.getInstance().unregisterObserver(dataCallback);
		if (adapter != null) {
			adapter.clearAll();
			adapter = null;
		}
		scrollListener = null;
		textWatcher = null;
		keyListener = null;
		clickListener = null;
		dataCallback = null;
		childClickListener = null;
	}

	final void onSearchTextChanged() {
		String name = searchInput.getText().toString();
		// Whitespace-only input counts as empty, but a non-blank query is sent untrimmed. Every
		// change issues a new search; the earlier ids are dropped, so their responses are
		// ignored when they arrive.
		requestIds.clear();
		userInfoRequestIds.clear();
		// Results already shown are not cleared here when the query is non-blank. They stay until
		// a response replaces them.
		if (name != null && name.trim().length() > 0) {
			cancelButton.setText(R.string.search_confrim);
			clearButton.setVisibility(View.VISIBLE);
			int requestId = SocialTaskManager.searchUsersRequest(name);
			requestIds.add(requestId);
		} else {
			cancelButton.setText(R.string.search_cancel);
			// An emptied box clears the list and paging at once, with no request sent.
			adapter.clearFriends();
			adapter.notifyDataSetChanged();
			moreUrl = null;
			clearButton.setVisibility(View.GONE);
		}
	}

	final void loadMore() {
		// The same more-users request serves both modes, always fetching the stored moreUrl.
		if (!TextUtils.isEmpty(moreUrl)) {
			loading = true;
			int requestId = SocialTaskManager.searchMoreUsersRequest(moreUrl);
			requestIds.add(requestId);
			// The divider and progress bar are shown while the next page loads and hidden again by
			// the page callbacks.
			listView.setFooterDividersEnabled(true);
			footerView.findViewById(R.id.foot_linear_progress).setVisibility(View.VISIBLE);
		}
	}

	// Collects ids of known users whose name contains the query but who are missing from the result list.
	private ArrayList<String> matchFriendNames(List<AppUserFriendFollowInfo> list) {
		String name = searchInput.getText().toString();
		Set<Map.Entry<String, String>> matchFriend = SocialTaskManager.getExtraEntries();
		ArrayList<String> missName = null;
		// Returns null when there are no stored entries or the query is empty. Otherwise it
		// returns a list, which may be empty.
		if (matchFriend != null && !matchFriend.isEmpty() && !TextUtils.isEmpty(name)) {
			missName = new ArrayList<String>();
			for (Map.Entry<String, String> tmp : matchFriend) {
				// The match is a case-sensitive substring test on the stored name. With query
				// "li", a stored value "Alice" matches but "LIAM" does not.
				if (tmp.getValue() == null || !tmp.getValue().contains(name)) {
					continue;
				}
				String userId = tmp.getKey();
				// If the result list is null or empty, every matching id counts as missing.
				// Otherwise an id is added only when no result has the same user id.
				if (list != null && !list.isEmpty()) {
					boolean contains = false;
					for (AppUserFriendFollowInfo friend : list) {
						if (userId.equals(friend.getUserId())) {
							contains = true;
							break;
						}
					}
					if (!contains) {
						missName.add(userId);
					}
				} else {
					missName.add(userId);
				}
			}
		}
		return missName;
	}

}
