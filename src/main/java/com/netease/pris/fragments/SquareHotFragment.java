/*
 * Shows the hot list of one square category in a pull-to-refresh list with paging. The category
 * must be set before onCreate or restored from saved state, because initAdapter reads its type and
 * key. pendingRequest holds the single outstanding request id, or -1, and both load methods send
 * nothing while it is set. The first page is requested on the first onResume that finds
 * ReadCircleFragment.sNeedRefresh set. A first page replaces hotList and selects the list or empty
 * view, while a next page appends and removes the loading footer.
 */
package com.netease.pris.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.Callback;
import com.netease.pris.activity.view.OnToggleListener;
import com.netease.pris.activity.view.RefreshableListView;
import com.netease.pris.font.FontChangeListener;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;
import com.netease.pris.fragments.widgets.ListViewScrollState;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.HotInfo;
import com.netease.pris.social.data.SquareCategory;
import com.netease.social.activity.action.HotInfoAdapter;

import java.util.Date;
import java.util.List;
import java.util.Vector;

public class SquareHotFragment extends RefreshableFragment implements Callback, FontChangeListener {

	private SquareCategory category;
	private View emptyView;
	private View loadingView;
	Context context;
	String lastUpdateText;
	RefreshableListView listView;
	HotInfoAdapter adapter;
	/**
	 * Shared with the adapter by reference, so responses change this Vector and then only notify
	 * the adapter.
	 */
	Vector<HotInfo> hotList;

	/**
	 * Cursor for the next page, taken from the last successful response. An empty or null value
	 * means no further pages are loaded.
	 */
	String nextCursor;
	int lastVisibleIndex;
	LinearLayout footerView;
	/**
	 * Scroll position restored from saved state. It is applied once, after the first non-empty
	 * first page, and then cleared; any failure also discards it.
	 */
	ListViewScrollState positionState;
	private final String ITEM_POSITION_KEY = "key_list_state_item_position_"
			+ "hot";
	private final String TOP_POSITION_KEY = "key_list_state_top_position_"
			+ "hot";
	private final String CATEGORY_KEY = "key_category";
	/**
	 * True until the first onResume that sends the first request. After that, a rebuilt view shows
	 * the loading, list or empty state itself.
	 */
	private boolean firstLoad = true;

	public void setCategory(SquareCategory category) {
		this.category = category;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation, the category and scroll position come from the saved bundle and replace
		// any category passed to setCategory.
		if (savedInstanceState != null) {
			category = savedInstanceState.getParcelable(CATEGORY_KEY);
			positionState = new ListViewScrollState();
			positionState.firstPosition = savedInstanceState
					.getInt(ITEM_POSITION_KEY);
			positionState.topOffset = savedInstanceState
					.getInt(TOP_POSITION_KEY);
		}
		context = getActivity();
		FontManager.getInstance().addListener(this);
		// initAdapter needs both the category and the context, so it runs only after both are set.
		initAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.social_trends_square_hot_view,
				null);

		loadingView = root.findViewById(R.id.include_loading);
		loadingView.setVisibility(View.GONE);

		emptyView = root.findViewById(R.id.textView_none_content);
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoading();
				loadFirstPage();
			}
		});

		listView = (RefreshableListView) root
				.findViewById(R.id.refreshableListView_square_hot);
		// The list stays hidden until a non-empty first page arrives.
		listView.setVisibility(View.GONE);
		listView.showHeader();
		listView.setOnScrollListener(scrollListener);

		listView.setOnUpdateTask(updateTaskListener);
		listView.setAdapter(adapter);

		footerView = (LinearLayout) inflater.inflate(
				R.layout.social_load_more, null);

		// A view rebuilt after the first load shows the state that is already kept.
		if (!firstLoad) {
			// With no items, a request still in flight shows the loading view; otherwise the empty
			// view is shown.
			if (!hotList.isEmpty()) {
				showList();
			} else if (pendingRequest != -1) {
				showLoading();
			} else {
				showEmpty();
			}
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Nothing loads until sNeedRefresh is set. The first such resume sends the first-page
		// request, and later resumes only redraw the list.
		if (ReadCircleFragment.sNeedRefresh) {
			if (firstLoad) {
				firstLoad = false;
				loadFirstPage();
				showLoading();
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ListViewScrollState tempState = new ListViewScrollState();
		// The first item and its top offset are read from the current list and saved as two ints.
		tempState.saveScrollPosition(listView);
		outState.putInt(ITEM_POSITION_KEY, tempState.firstPosition);
		outState.putInt(TOP_POSITION_KEY, tempState.topOffset);

		if (category != null) {
			outState.putParcelable(CATEGORY_KEY, category);
		}
	}
	
	@Override
	public void onDestroy() {
		// Undoes the observer and font-listener registrations made in onCreate and detaches the
		// scroll listener.
		super.onDestroy();
		SocialTaskManager.getInstance().unregisterObserver(dataCallback);
		dataCallback = null;
		listView.setOnScrollListener(null);
		scrollListener = null;
		FontManager.getInstance().removeListener(this);
		adapter = null;
	}

	/**
	 * Set to -1 when no request is outstanding. Otherwise it holds the id of the one request whose
	 * response will be handled.
	 */
	int pendingRequest = -1;

	private void initAdapter() {
		hotList = new Vector<HotInfo>();
		// Category type 0 selects adapter style 0, and every other type selects style 1. The
		// category key also serves as the statistics source.
		int style = category.getType() == 0 ? 0 : 1;
		adapter = new HotInfoAdapter(context, style);
		adapter.setHotInfos(hotList);
		adapter.setStatisticSource(category.getKey());
		// A date pattern, later filled with the current time for the refresh label.
		lastUpdateText = context
				.getString(R.string.yy_mm_dd_hh_mm_refresh_text);
		SocialTaskManager.getInstance().registerObserver(dataCallback);
	}

	final void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	final void showEmpty() {
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	final void showList() {
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	final void loadFirstPage() {
		// Does nothing while a request is outstanding. The offline toast is only a warning, and
		// the request is sent either way.
		if (pendingRequest == -1) {
			// Send FirstPage Request
			if (!DeviceUtils.isConnected(context)) {
				ToastUtils.showToast(context, R.string.social_no_network_tip);
			}
			pendingRequest = SocialTaskManager.getSquareRequest(
					category.getKey());

		}
	}

	final void loadNextPage() {
		// Same guard as loadFirstPage, but the request carries nextCursor to fetch the following
		// page.
		if (pendingRequest == -1) {
			// Send NextPage Request
			if (!DeviceUtils.isConnected(context)) {
				ToastUtils.showToast(context, R.string.social_no_network_tip);
			}

			pendingRequest = SocialTaskManager.getSquareRequest(
					category.getKey(), nextCursor);
		}
	}

	private OnToggleListener updateTaskListener = new OnToggleListener() {
		@Override
		public void onToggled(boolean isHeader) {
			loadFirstPage();
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int itemsCount = adapter.getCount();
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// For example, with 20 items, first visible 15 and 6 visible, lastVisibleIndex is
				// 20; this matches the count, so the next page loads.
				if (lastVisibleIndex == itemsCount
						&& !TextUtils.isEmpty(nextCursor)) {
					// The loading footer is added before the request, and both response handlers
					// remove it for appended pages.
					listView.addFooterView(footerView);
					loadNextPage();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		}
	};

	private SocialResponseHandler dataCallback = new SocialResponseHandler() {
		@Override
		public void onHotList(int token, String trendsSquareKey,
				boolean isAppend, List<HotInfo> list, String next) {
			// Responses for other tokens are ignored. Resetting pendingRequest to -1 lets the next
			// load start.
			if (token == pendingRequest) {
				pendingRequest = -1;
				nextCursor = next;
				if (isAppend) {
					// An appended page is added to hotList even when it is empty, and the footer
					// added on scroll is removed.
					listView.removeFooterView(footerView);
					hotList.addAll(list);
					adapter.notifyDataSetChanged();
				} else {
					// An empty first page shows the empty view, and the previous contents of
					// hotList are not cleared.
					if (list.size() > 0) {
						hotList.removeAllElements();
						hotList.addAll(list);
						showList();
						adapter.notifyDataSetChanged();

						// The saved scroll position is applied once, after the first rows are
						// drawn, and then discarded.
						if (positionState != null) {
							positionState.restoreScrollPosition(listView);
							positionState = null;
						}
					} else {
						showEmpty();
					}
					// Ends the pull-to-refresh, labelling it with the current time in the
					// lastUpdateText pattern.
					listView.onRefreshComplete(DateTimeUtils
							.formatDateWithPattern(new Date(), lastUpdateText));
				}
			}
		}

		@Override
		public void onHotListFailed(int token, String trendsSquareKey,
				boolean isAppend, int resultCode, String message) {
			if (token == pendingRequest) {
				// A failure discards any saved scroll position and frees pendingRequest, so the
				// next load can start.
				positionState = null;
				pendingRequest = -1;
				if (isAppend) {
					listView.removeFooterView(footerView);
					ToastUtils.showToast(context, R.string.error_ui_without_net);
					DialogHelper.showErrorWithMessage(context, resultCode,
							message);
				} else {
					// A failed first page shows the empty view, and tapping that view retries
					// through loadFirstPage.
					showEmpty();
					listView.onRefreshComplete(DateTimeUtils
							.formatDateWithPattern(new Date(), lastUpdateText));
					DialogHelper.showErrorWithMessage(context, resultCode,
							message);
				}
			}
		}
	};

	@Override
	public void onAction() {
		// Triggers a header refresh only once the view has been created.
		if (listView != null)
			listView.refreshHeader();
	}

	@Override
	public void onFontChanged(boolean changed) {
		// Reapplies the current typeface to the footer; the changed flag is not checked.
		if (footerView != null) {
			FontLoader.applyTypeface(footerView, FontManager.getInstance()
					.getTypeface());
		}
	}

}
