/*
 * Shows a book category as a row of choice tabs above a paged list, keeping one cursor, list URL
 * and next-page URL per tab. A category response from the shared task manager fills these parallel
 * lists and builds the tab header. Each page response loads its tab's cursor in the background,
 * caches it and swaps it in only if that tab is still selected. Switching tabs shows a cached
 * cursor or requests one, and initLoadingView queues the next page whenever pendingUrl is set.
 * onViewsCleared unregisters the listener and closes the cursors.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.ui.adapter.CursorCallback;
import com.netease.framework.ui.adapter.CursorLoadTask;
import com.netease.framework.ui.adapter.ViewHolder;
import com.netease.framework.ui.pager.BasePage;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.CursorUtils;
import com.netease.pris.image.ResourceUtils;
import com.netease.pris.mall.view.activity.MallCommonListActivity;
import com.netease.pris.mall.view.adapter2.BookstoreListAdapter;
import com.netease.pris.mall.view.adapter2.MallAddListView;
import com.netease.pris.mall.widget.OnChoiceChangedListener;
import com.netease.pris.mall.widget.ScrollChoiceTitle;
import com.netease.pris.protocol.FeedResponse;

import java.util.ArrayList;

public class BookCategoryDetailView extends MallAddListView implements
		View.OnClickListener {
	private String title;
	/**
	 * -1 means no request of that kind is outstanding; responses are matched against these ids and
	 * any other id is ignored.
	 */
	int categoryRequestId = -1;
	int pageRequestId = -1;
	private BasePage pagerTab;
	private ScrollChoiceTitle choiceTitle;
	/**
	 * urls, nextUrls, cursors and choices are parallel, one slot per tab in response order;
	 * indexes collects tab positions whose page loaded with flag false.
	 */
	ArrayList<String> urls = new ArrayList<String>();
	ArrayList<String> nextUrls = new ArrayList<String>();
	ArrayList<Cursor> cursors = new ArrayList<Cursor>();
	ArrayList<String> choices = new ArrayList<String>();
	ArrayList<Integer> indexes = new ArrayList<Integer>();
	/**
	 * Empty cursor shown while a tab has no data yet.
	 */
	Cursor defaultCursor;
	int selectedIndex = 0;
	/**
	 * Next-page URL of the selected tab; non-empty means more can be loaded and initLoadingView
	 * will queue it.
	 */
	String pendingUrl;
	BookstoreListAdapter adapter;
	

	public BookCategoryDetailView(Context context) {
		super(context);
	}

	public BookCategoryDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		listView = (SaveStatListView) findViewById(ResourceUtils
				.getViewId(context,
						"book_category_detail_listView"));
		listView.setDividerHeight(0);
		listView.setSelector(ResourceUtils.getColorId(context, "translucent"));
		setupListView(listView, false);

		// Registered once the list exists and removed again in onViewsCleared.
		PrisTaskManager.getInstance().addListener(dataListener);
	}

	public void setPagerTab(BasePage view) {
		pagerTab = view;
	}

	@Override
	protected void initLoadingView() {
		// Queues the selected tab's next page only when one is pending and no page request is in
		// flight; clearing pendingUrl stops a second call from queuing it again.
		if (!TextUtils.isEmpty(pendingUrl) && pageRequestId == -1) {
			adapter.onListAttached(listView);
			pageRequestId = PrisTaskManager.getInstance().queueNamedPair(
					nextUrls.get(selectedIndex), urls.get(selectedIndex));
			pendingUrl = null;
		}
	}

	@Override
	public boolean applyConfiguration(Configuration newConfig) {
		if (adapter != null) {
			// The adapter gets the new column count before the base class applies the
			// configuration.
			adapter.isNotLastColumn(getItemColumn());
		}
		return super.applyConfiguration(newConfig);
	}

	@Override
	protected boolean handleBack() {
		// While visible, Back pops this view from the pager tab, tells the container which view is
		// now on top, then hides and detaches this view and consumes the event.
		if (getVisibility() == View.VISIBLE) {
			if (pagerTab != null) {
				pagerTab.popView();
				if (pagerTab.getContainer() != null) {
					pagerTab.getContainer().onViewChanged(pagerTab.peekView());
				}
			}
			this.setVisibility(View.GONE);
			((ViewGroup) this.getParent()).removeView(this);
			return true;
		}

		return super.handleBack();
	}

	@Override
	protected BookstoreListAdapter getCurrentAdapter() {
		return adapter;
	}

	ResultHandler dataListener = new ResultHandler() {

		@Override
		public void notifyFeedPageError(int requestId, int index, String content,
				boolean bool) {
			// Only errors for the current page request count. With bool set, pendingUrl is
			// restored to the selected tab's next URL so initLoadingView can retry it.
			if (pageRequestId == requestId) {
				pageRequestId = -1;
				if (bool) {
					pendingUrl = nextUrls.get(selectedIndex);
					adapter.onListDetached(listView);
				}

				ToastUtils.showToast(context, R.string.loading_data_fail);
				hideLoading();
			}
		}

		@Override
		public void notifyFeedPage(int requestId, final FeedResponse response,
				boolean flag) {
			if (categoryRequestId == requestId) {
				categoryRequestId = -1;

				// Each entry adds one slot to all four lists, with a null cursor and null next URL
				// until its page loads, so a tab's position indexes every list.
				for (AtomEntry key : response.entries) {
					choices.add(key.getTitleText());
					urls.add(key.getLinkHref(LinkType.EAlernate));
					cursors.add(null);
					nextUrls.add(null);
				}
				setupChoiceTitle(choices);
				// Passing null builds the adapter on the empty default cursor.
				loadCursor(null);
				// Guards against a selectedIndex beyond the tab count, e.g. index 3 with only two
				// entries requests nothing.
				if (selectedIndex < urls.size()) {
					pageRequestId = PrisTaskManager.getInstance().getResultByKey(
							urls.get(selectedIndex));
				}
			} else if (pageRequestId == requestId) {
				pageRequestId = -1;
				final String nextUrl = response.feed.getLinkHref(LinkType.EPageNext);
				// The tab is captured now because the cursor arrives later; if the user has
				// switched tabs by then, the cursor is cached but not shown.
				final int tempIndex = selectedIndex;
				if (flag) {
					CursorLoadTask.start(null, urls.get(tempIndex),
							new CursorCallback() {
								@Override
								public void onCursorLoaded(Cursor result) {
									// The size checks drop results that arrive after
									// onViewsCleared has emptied the lists.
									if (cursors.size() > tempIndex
											&& nextUrls.size() > tempIndex) {
										// The tab's previous cursor is closed before being
										// replaced, so only the newest one stays open.
										Cursor temp = cursors.remove(tempIndex);
										if (temp != null) {
											temp.close();
										}
										cursors.add(tempIndex, result);
										if (tempIndex == selectedIndex) {
											// The third swapCursor argument is true only when a
											// next-page URL exists.
											if (TextUtils.isEmpty(nextUrl)) {
												adapter.swapCursor(result, false,
														false);
											} else {
												adapter.swapCursor(result, false,
														true);
											}
											pendingUrl = nextUrl;
										}
										// Removing and then adding at the same index replaces the
										// entry without shifting other tabs.
										nextUrls.remove(tempIndex);
										nextUrls.add(tempIndex, nextUrl);
									}
								}
							});
				} else {
					CursorLoadTask.start(null, urls.get(tempIndex),
							new CursorCallback() {
								@Override
								public void onCursorLoaded(Cursor result) {
									if (cursors.size() > tempIndex
											&& nextUrls.size() > tempIndex) {
										Cursor temp = cursors.remove(tempIndex);
										if (temp != null) {
											temp.close();
										}
										cursors.add(tempIndex, result);
										if (tempIndex == selectedIndex) {
											if (TextUtils.isEmpty(nextUrl)) {
												adapter.swapCursor(result, false,
														false);
											} else {
												adapter.swapCursor(result, false,
														true);
											}
											pendingUrl = nextUrl;
										}
										nextUrls.remove(tempIndex);
										nextUrls.add(tempIndex, nextUrl);
										// Unlike the flag branch, this one records the tab in
										// indexes and hides the loading view.
										if (!indexes.contains(tempIndex))
											indexes.add(tempIndex);
										hideLoading();
									}
								}
							});
				}
			}
		}

		@Override
		public void notifyFeedDetail(int requestId, FeedResponse response) {
			// Requeries the cached cursor of each tab whose URL the detail response is for; tabs
			// with no cursor yet are skipped.
			for (int i = 0; i < urls.size(); i++) {
				if (CursorUtils.isResponseFor(response, urls.get(i))) {
					Cursor cursor = cursors.get(i);
					if (cursor != null) {
						cursor.requery();
					}
				}
			}
		}

		@Override
		public void notifyFeedDetailError(int requestId, int index, String content) {
		}
	};
	private LayoutInflater inflater2 = (LayoutInflater) getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	private void loadCursor(Cursor cursor) {
		// A new empty cursor is made on each call and also serves as the placeholder shown during
		// tab switches.
		defaultCursor = CursorUtils.createCursor("");

		// With a real cursor, the adapter's last argument is true when a next page is pending.
		if (cursor == null) {
			adapter = new BookstoreListAdapter(context,
					getItemColumn(), defaultCursor, false);
		} else if (TextUtils.isEmpty(pendingUrl))
			adapter = new BookstoreListAdapter(context,
					getItemColumn(), cursor, false);
		else
			adapter = new BookstoreListAdapter(context,
					getItemColumn(), cursor, true);
		// Clicks from list cells come back to onClick.
		adapter.setClickListener(this);
		listView.setAdapter(adapter);
	}

	private void setupChoiceTitle(ArrayList<String> list) {
		choiceTitle = (ScrollChoiceTitle) inflater2
				.inflate(ResourceUtils.getLayoutId(context,
						"scroll_choice_title"), null);
		// Each tab is tagged with its position as a string ("0", "1", ...), which the listener
		// below parses back.
		for (int i = 0; i < list.size(); i++) {
			choiceTitle.addTab(list.get(i), "" + i);
		}

		choiceTitle.setChoice(selectedIndex);
		choiceTitle.setOnChoiceChangedListener(new OnChoiceChangedListener() {

			@Override
			public void onChoiceChanged(String name, String index) {
				int temp = Integer.parseInt(index);

				// Re-selecting the current tab does nothing. Resetting pageRequestId first makes
				// the old tab's late response be ignored. An uncached tab shows the loader and the
				// empty cursor and requests its URL; a cached one is swapped straight in.
				if (selectedIndex != temp) {
					pageRequestId = -1;
					selectedIndex = temp;
					pendingUrl = nextUrls.get(selectedIndex);
					if (cursors.get(selectedIndex) == null) {
						showLoading();
						adapter.swapCursor(defaultCursor, false, false);
						pageRequestId = PrisTaskManager.getInstance()
								.getResultByKey(urls.get(selectedIndex));
					} else {
						if (TextUtils.isEmpty(pendingUrl))
							adapter.swapCursor(cursors.get(selectedIndex),
									false, false);
						else
							adapter.swapCursor(cursors.get(selectedIndex),
									false, true);
					}
				}
			}
		});
		// The tab row is placed in the inflated head's head_content container at the scroll-title
		// height, and the whole head becomes a list header.
		LinearLayout parent = (LinearLayout) inflater2
				.inflate(ResourceUtils.getLayoutId(context,
						"bookstore_category_detail_head"), null);
		LinearLayout head = (LinearLayout) parent.findViewById(ResourceUtils.getViewId(context, "head_content"));
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (int) getResources().getDimension(R.dimen.mall_scroll_title_bar_height));
		head.addView(choiceTitle, param);
		listView.addHeaderView(parent);
	}

	@Override
	public Bundle saveState() {
		// Saves the title, tab titles, URLs, next URLs, indexes, selected index and list scroll
		// state; cursors are not saved.
		Bundle b = new Bundle();

		b.putString("save_title", title);
		b.putInt("save_checkedindex", selectedIndex);
		b.putStringArrayList("save_chioces", choices);
		b.putStringArrayList("save_urls", urls);
		b.putStringArrayList("save_nexturls", nextUrls);
		b.putIntegerArrayList("save_indexs", indexes);

		if (listView != null) {
			Parcelable p = listView.onSaveInstanceState();
			b.putParcelable("save-stat-bookcategorydetail", p);
		}

		return b;
	}

	@Override
	public void onViewsCleared() {
		super.onViewsCleared();

		PrisTaskManager.getInstance().removeListener(dataListener);
		dataListener = null;

		if (adapter != null) {
			adapter.release();
			adapter.setClickListener(null);
			adapter.setViewClickListener(null);
		}

		if (listView != null) {
			listView.setAdapter(null);
		}

		// Each cached cursor is closed and the URL and cursor lists are cleared, so pending page
		// callbacks fail their size checks; choices and indexes are left as they are.
		for (Cursor c : cursors) {
			if (c != null) {
				c.close();
			}
		}

		urls.clear();
		nextUrls.clear();
		cursors.clear();

		if (defaultCursor != null) {
			defaultCursor.close();
			defaultCursor = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Book cells open the book's info page, and topic cells open a topic list as a child of
		// this view. click_container opens the preview link in the browser, or a list screen when
		// there is no preview link.
		if (v instanceof BookItemCell) {
			BookItemCell cell = ((BookItemCell)v);
			Subscribe subscribe = (Subscribe) ((ViewHolder) cell.getTag()).tag;
			SubscribeNavigator.openSubsInfo(getContext(), subscribe);
		}

		else if (v instanceof BookTopicCell) {
			Subscribe subscribe = (Subscribe) ((ViewHolder) v.getTag()).tag;
			BookTopicList view = (BookTopicList) ((LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(
							ResourceUtils.getLayoutId(context,
									"book_topic_list"), null);
			view.addTopicHeader(subscribe.getTitle(), null);
			view.loadCategory(container, category, subscribe.getLink_Alernate());
			this.addView(view);
		}

		else if (v.getId() == R.id.click_container) {
			Subscribe subscribe = ((BookTopicViewItem) v.getTag())
					.getSubscribe();
			String sample = subscribe.getLink_SubPreview();

			if (TextUtils.isEmpty(sample)) {
				MallCommonListActivity.start(getContext(), subscribe.getTitle(),
						subscribe.getLink_Alernate(), true);
			} else {
				BrowserActivity.startForUrl(getContext(), sample,
						100, 40);
			}
		}
	}

	@Override
	protected void onDataLoaded(FeedResponse feed) {
		// Does the same requery as notifyFeedDetail, for data delivered through the base class.
		for (int i = 0; i < urls.size(); i++) {
			if (CursorUtils.isResponseFor(feed, urls.get(i))) {
				Cursor cursor = cursors.get(i);
				if (cursor != null) {
					cursor.requery();
				}
			}
		}
	}
}
