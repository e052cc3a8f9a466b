/*
 * Shows a user's public books in a list that loads more pages as the user scrolls to its end.
 * onCreate registers a SocialTaskManager observer and sends the first request. Each request id is
 * kept in requestToken, and the callback ignores responses with any other id. When scrolling stops
 * at the end, the scroll listener requests the page at nextUrl, guarded by loadingMore. The footer
 * switches between loading, hidden and no-network states. An empty adapter after a response swaps
 * the content for the tip layout.
 */
package com.netease.pris.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUploadBookInfo;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.stat.EventTracker;

public class PublicBookListFragment extends RefreshableFragment {
	private View footerView;
	ProgressBar footerProgress;
	private TextView footerText;
	public static String EXTRA_UID = "extra_uid";
	public static String EXTRA_COUNT = "extra_count";

	PublicBookAdapter adapter;
	Context context;
	/**
	 * URL of the next page from the last successful response. A null or empty value stops further
	 * page loads.
	 */
	String nextUrl;
	boolean loadingMore = false;
	int scrollPosition = 0;
	/**
	 * Id of the latest request. Every new request replaces it, so only the newest response is
	 * handled.
	 */
	int requestToken;
	private String uid = null;
	boolean showTip = true;

	private LinearLayout contentLayout;
	private LinearLayout tipLayout;

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Counts the rows up to the last visible one. For example, first item 10 with 5
			// visible gives 15, which meets the load condition once the adapter holds 15 books or
			// fewer.
			scrollPosition = (firstVisibleItem + visibleItemCount);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A further page loads only when scrolling has stopped, no load is in flight, the end
			// has been reached and a next URL exists.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (!loadingMore && scrollPosition >= adapter.getCount()
						&& nextUrl != null && !TextUtils.isEmpty(nextUrl)) {
					if (DeviceUtils.isConnected(context)) {
						setFooterLoading(true);
						loadingMore = true;
						requestToken = SocialTaskManager
								.getMoreBooksRequest(nextUrl);
					} else {
						// When offline, the footer shows the no-network text and loadingMore stays
						// false, so a later idle scroll can retry.
						loadingMore = false;
						showFooterError();
					}
				}
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActive(false);
		this.context = getContext();
		// The observer is registered before the first request is sent, so it is in place for that
		// request's response.
		SocialTaskManager.getInstance().registerObserver(socialCallback);
		requestToken = SocialTaskManager.getUserBooksRequest(uid);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.social_public_book_list_layout,
				null);
		initViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SocialTaskManager.getInstance().unregisterObserver(socialCallback);
		// Clearing the field after unregistering drops the fragment's reference to the handler.
		socialCallback = null;
	}

	private void initViews(View view) {
		contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
		tipLayout = (LinearLayout) view.findViewById(R.id.tip_layout);
		TextView publicBookTip = (TextView) view
				.findViewById(R.id.public_book_tip);
		// The tip text is parsed as HTML. When showTip is false, the view is left with its layout
		// visibility.
		if (showTip) {
			publicBookTip.setVisibility(View.VISIBLE);
			publicBookTip.setText(Html.fromHtml(getString(R.string.public_book_tip)));
		}

		ListView listView = (ListView) view
				.findViewById(R.id.public_book_list);
		listView.setOnScrollListener(scrollListener);
		// A cache color hint of 0 keeps the list background transparent while it scrolls.
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on the footer row has a position at or past the adapter count, so it is
				// ignored.
				if (position >= adapter.getCount()) {
					return;
				}
				Subscribe sub = ((BookInfo) adapter.getItem(position))
						.toSubscribe();
				SubscribeNavigator.openSubsInfo(context, sub);
				if (sub != null) {
					EventTracker.trackPoint("", new String[] {});
				}

			}
		});

		// The footer content sits inside a FrameLayout, so setFooterLoading can hide footerView
		// while the footer itself stays in the list.
		FrameLayout footer = new FrameLayout(context);

		footerView = LayoutInflater.from(context).inflate(
				R.layout.social_action_list_load_more, null, false);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.foot_progress);
		footerText = (TextView) footerView.findViewById(R.id.foot_text);
		footer.addView(footerView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The footer is added before setAdapter, which older Android versions require.
		listView.addFooterView(footer);

		setFooterLoading(false);

		adapter = new PublicBookAdapter(this, context);
		listView.setAdapter(adapter);
	}

	private SocialResponseHandler socialCallback = new SocialResponseHandler() {
		@Override
		public void onUpload(int token, boolean isNext, AppUploadBookInfo data) {
			// Responses for any other token, such as a superseded request, are dropped.
			if (token == requestToken) {
				loadingMore = false;
				setFooterLoading(false);
				if (data != null) {
					// nextUrl is updated before the rows change. When isNext is true the page is
					// appended; otherwise the list is replaced with the first page.
					nextUrl = data.getNext();
					if (isNext) {
						adapter.appendItems(data.getBooks(),
								data.getRelatedBooks());
					} else {
						adapter.setItems(data.getBooks(),
								data.getRelatedBooks());
					}
				}

				// The tip layout replaces the content whenever the list is empty after a response,
				// including when data is null.
				if (adapter.getCount() <= 0) {
					toggleTipLayout(true);
				} else {
					toggleTipLayout(false);
				}
			}
		}

		@Override
		public void onUserBooksFailed(int token, boolean isNext, int resultCode,
				String message) {
			// A failure resets the loading state in the same way, so a later scroll can retry. It
			// then shows a toast and runs the same empty check.
			if (token == requestToken) {
				loadingMore = false;
				setFooterLoading(false);
				ToastUtils.showToast(context,
						R.string.public_book_get_content_faild);
				if (adapter.getCount() <= 0) {
					toggleTipLayout(true);
				} else {
					toggleTipLayout(false);
				}
			}
		}
	};

	final void toggleTipLayout(boolean show) {
		if (show) {
			contentLayout.setVisibility(View.GONE);
			tipLayout.setVisibility(View.VISIBLE);
		} else {
			contentLayout.setVisibility(View.VISIBLE);
			tipLayout.setVisibility(View.GONE);
		}
	}

	final void setFooterLoading(boolean loading) {
		// Loading shows the spinner with the load-more text. Otherwise the whole footer is hidden.
		if (loading) {
			footerView.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.VISIBLE);
			footerText.setText(R.string.action_list_load_more);
		} else {
			footerView.setVisibility(View.GONE);
		}
	}

	final void showFooterError() {
		// Shows the footer with the no-network text and no spinner. It stays that way until the
		// next setFooterLoading call.
		footerView.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.GONE);
		footerText.setText(R.string.social_no_network_tip);
	}
}
