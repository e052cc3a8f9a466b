/*
 * Shows a category's child sections as segmented tabs above a list of books, loading each tab's
 * feed through PrisTaskManager and caching one cursor per tab. setCategory builds parallel per-tab
 * lists (feed URL, display title, cursor, next-page link), adds the tab header, installs an
 * adapter over an empty placeholder cursor and asks for the checked tab's result. dataListener
 * matches replies against requestId, loads the cursor with CursorLoadTask and swaps it into the
 * adapter. onFinishInflate must run before setCategory, because the header and adapter are
 * attached to the list view it creates. onViewsCleared unregisters the listener and closes the
 * cursors it holds.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.ui.adapter.CursorCallback;
import com.netease.framework.ui.adapter.CursorLoadTask;
import com.netease.framework.ui.adapter.ViewTag;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.framework.ui.widget.SegmentedRadioGroup;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.CursorUtils;
import com.netease.pris.image.ResourceUtils;
import com.netease.pris.mall.view.adapter2.BaseMallListView;
import com.netease.pris.mall.view.adapter2.BookstoreListAdapter;
import com.netease.pris.mall.view.adapter2.SubTabFactory;
import com.netease.pris.mall.view.activity.MallCommonListActivity;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.stat.EventTracker;

import java.util.ArrayList;

public class BookSaleView extends BaseMallListView implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Built by setupAdapter; each tab switch or finished load swaps a different cursor into this
	 * one instance.
	 */
	BookstoreListAdapter adapter;

	/**
	 * Empty placeholder cursor from setupAdapter, shown while a tab has no cached cursor; closed
	 * in onViewsCleared.
	 */
	private Cursor cursor;

	/**
	 * Next-page link of the tab on screen; initLoadingView queues it once and clears it, and an
	 * empty value means no further page.
	 */
	String currentKey;

	/**
	 * Index of the selected tab into the parallel lists below; setCategory sets it from curKey,
	 * otherwise it stays 0.
	 */
	int checkedIndex;

	boolean headerRemoved = false;

	/**
	 * Id of the one request whose reply is accepted; -1 means none is pending.
	 */
	int requestId = -1;

	/**
	 * Feed URL of each non-banner child, one entry per tab; titles, categoryKeys, cursors and
	 * cursorKeys are filled and cleared together, so they share indexes.
	 */
	ArrayList<String> titles = new ArrayList<String>();

	private String currentCategoryKey;

	/**
	 * Display title of each tab, used for the tab labels and for event tracking.
	 */
	private ArrayList<String> categoryKeys = new ArrayList<String>();

	/**
	 * Next-page link per tab, null until that tab's first page has loaded.
	 */
	ArrayList<String> cursorKeys = new ArrayList<String>();

	/**
	 * Cached cursor per tab; null means the tab has not loaded yet and onCheckedChanged must
	 * request it.
	 */
	ArrayList<Cursor> cursors = new ArrayList<Cursor>();

	/**
	 * Tabs whose first page has loaded through the unflagged reply path.
	 */
	ArrayList<Integer> loadedIndexes = new ArrayList<Integer>();

	private LayoutInflater inflater = (LayoutInflater) getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	public BookSaleView(Context context) {
		super(context);
	}

	public BookSaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void setCategory(SubCenterCategory cat, String curKey) {
		showLoading();

		super.setCategory(cat);

		// Tab indexes count only non-banner children, since banners skip the increment. Example:
		// children [banner, A, B] with curKey containing B's id give checkedIndex 1.
		int i = 0;
		SubCenterCategory[] tmp = null;
		if (category != null) {
			tmp = category.getChildren();
		}
		if (tmp != null) {
			for (SubCenterCategory t : tmp) {
				if (!t.isBanner()) {
					titles.add(t.getUrl());
					categoryKeys.add(t.getDisplayTitle());
					cursors.add(null);
					cursorKeys.add(null);
				} else {
					continue;
				}
				// curKey matches a child when it contains that child's id anywhere, and a later
				// match overwrites an earlier one.
				if (curKey != null && curKey.length() > 0 && t.getId() != null
						&& t.getId().length() > 0
						&& curKey.indexOf(t.getId()) != -1) {
					checkedIndex = i;
					currentCategoryKey = t.getDisplayTitle();
				}
				i++;
			}
		}
		if (categoryKeys.size() > 0) {
			addCategoryHeader(categoryKeys);
		}
		// Always starts from the empty placeholder; real data arrives through dataListener.
		setupAdapter((Cursor) null);
		if (titles.size() > 0) {
			// The returned id is matched in dataListener; with no tabs nothing is requested and
			// the loading view is hidden.
			requestId = PrisTaskManager.getInstance().getResultByKey(
					titles.get(checkedIndex));
		} else {
			hideLoading();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		listView = new SaveStatListView(getContext());
		listView.setDividerHeight(0);
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setFastScrollEnabled(false);
		listView.setSelector(ResourceUtils.getColorId(context, "translucent"));

		setupListView(listView, true);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		addView(listView, params);
		// Registered here and removed in onViewsCleared, so replies can arrive at any time between
		// the two.
		PrisTaskManager.getInstance().addListener(dataListener);
	}

	/**
	 * Only replies whose id equals requestId are handled; bflag selects which of two load paths
	 * runs.
	 */
	private ResultHandler dataListener = new ResultHandler() {

		@Override
		public void notifyFeedPage(int rid, final FeedResponse response,
				boolean bflag) {
			if (rid == requestId) {
				requestId = -1;
				final String nextPage = response.feed
						.getLinkHref(LinkType.EPageNext);
				// Captured so the asynchronous callback stores the cursor under the tab that was
				// current when the reply came, even if checkedIndex changes before loading ends.
				final int index = checkedIndex;
				if (bflag) {
					CursorLoadTask.start(null, titles.get(checkedIndex),
							new CursorCallback() {

								@Override
								public void onCursorLoaded(Cursor cursor) {
									// The size checks skip the result if onViewsCleared emptied
									// the lists before loading finished.
									if (cursors.size() > index
											&& cursorKeys.size() > index) {
										Cursor tmp;
										// The tab's previous cursor is closed before the new one
										// takes its place.
										tmp = cursors.remove(index);
										if (tmp != null) {
											tmp.close();
											tmp = null;
										}
										cursors.add(index, cursor);
										// The third swapCursor argument is true only when the feed
										// has a next-page link.
										if (TextUtils.isEmpty(nextPage)) {
											adapter.swapCursor(cursor, false, false);
										} else {
											adapter.swapCursor(cursor, false, true);
										}
										// The link is stored both as the current key and for the
										// tab, so switching back to the tab restores it.
										currentKey = nextPage;
										cursorKeys.remove(index);
										cursorKeys.add(index, nextPage);
									}
								}

							});
				} else {
					// Unlike the flagged path, this one also records the tab as loaded, drops the
					// banner header and hides the loading view.
					CursorLoadTask.start(null, titles.get(checkedIndex),
							new CursorCallback() {
								@Override
								public void onCursorLoaded(Cursor ex) {
									if (cursors.size() > index
											&& cursorKeys.size() > index) {
										Cursor tmp;
										tmp = cursors.remove(index);
										if (tmp != null) {
											tmp.close();
											tmp = null;
										}
										cursors.add(index, ex);
										if (TextUtils.isEmpty(nextPage)) {
											adapter.swapCursor(ex, false, false);
										} else {
											adapter.swapCursor(ex, false, true);
										}
										currentKey = nextPage;
										cursorKeys.remove(index);
										cursorKeys.add(index, nextPage);
										if (!loadedIndexes.contains(index)) {
											loadedIndexes.add(index);
										}

										if (!headerRemoved && listView != null
												&& banner != null) {
											listView.removeHeaderView(banner);
											banner = null;
										}
										hideLoading();
									}

								}

							});

				}

			}

		}

		@Override
		public void notifyFeedPageError(int rid, int code, String moreInfo,
				boolean iFlag) {
			if (rid == requestId) {
				requestId = -1;
				if (iFlag) {
					// On a flagged failure the current key is restored from the tab's stored link,
					// so the next initLoadingView can queue the same page again.
					currentKey = cursorKeys.get(checkedIndex);
					adapter.onListDetached(listView);
				}

				ToastUtils.showToast(context, R.string.loading_data_fail);

				hideLoading();
			}

		}

	};

	@Override
	public boolean applyConfiguration(Configuration config) {
		if (adapter != null) {
			// Updates the adapter with the column count before delegating to the base class.
			adapter.isNotLastColumn(getItemColumn());
		}

		return super.applyConfiguration(config);
	}

	@Override
	public Bundle saveState() {
		Bundle outState = new Bundle();
		// Only the tab index and the list's own scroll state go into the bundle.
		outState.putInt("save_checkedindex", checkedIndex);
		if (listView != null) {
			outState.putParcelable("save-stat-bookcategorydetail",
					listView.onSaveInstanceState());
		}
		return outState;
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
		// Closes every cached tab cursor before the lists are cleared, then the placeholder.
		for (Cursor cc : cursors) {
			if (cc != null) {
				cc.close();
			}
		}
		titles.clear();
		cursorKeys.clear();
		cursors.clear();
		categoryKeys.clear();
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Book cells carry a ViewTag whose tag is the Subscribe and whose index is zero-based,
		// hence the +1 sent to tracking.
		if (v instanceof BookItemCell) {
			ViewTag tag = (ViewTag) ((BookItemCell) v).getTag();
			Subscribe subscribe = (Subscribe) tag.tag;
			SubscribeNavigator.openSubsInfo(getContext(), subscribe);
			
			if(null != category){
			EventTracker.trackBookCenterBanner(category.getDisplayTitle()+""+currentCategoryKey,	tag.index+1,subscribe.getTitle());
			}
			
			
		} else if (v instanceof BookTopicCell) {
			ViewTag tag = (ViewTag) v.getTag();
			Subscribe subscribe = (Subscribe) tag.tag;
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A topic cell opens its topic list as a child view stacked over this one, loading the
			// topic's alternate link.
			BookTopicList btl = (BookTopicList) inflater.inflate(
					ResourceUtils.getLayoutId(context, "book_topic_list"),
					null);
			btl.addTopicHeader(subscribe.getTitle(), subscribe.getContent());
			btl.loadCategory(container, category, subscribe.getLink_Alernate());
			this.addView(btl);
			if(null != category){
				EventTracker.trackBookCenterBanner(category.getDisplayTitle()+""+currentCategoryKey,	tag.index+1,subscribe.getTitle());
				}
		} else if(v.getId() == R.id.click_container){
			BookTopicViewItem item = (BookTopicViewItem) v.getTag();
			Subscribe sub = item.getSubscribe();
			// A topic item without a preview link opens the common list of its alternate link;
			// otherwise its preview opens in the browser.
			if (TextUtils.isEmpty(sub.getLink_SubPreview())) {
				MallCommonListActivity.start(getContext(), sub.getTitle(),
						sub.getLink_Alernate(), true);
			} else {
				BrowserActivity.startForUrl(getContext(), sub.getLink_SubPreview(),
						100, 40);
			}
		}

	}

	@Override
	protected void initLoadingView() {
		// Queues the next page only when a link is waiting and no request is pending; clearing
		// currentKey stops the same page from being queued twice.
		if (!TextUtils.isEmpty(currentKey) && requestId == -1) {
			adapter.onListAttached(listView);
			requestId = PrisTaskManager.getInstance().queueNamedPair(
					cursorKeys.get(checkedIndex), titles.get(checkedIndex));
			currentKey = null;
		}
	}

	@Override
	protected BookstoreListAdapter getCurrentAdapter() {
		return adapter;
	}

	private void addCategoryHeader(ArrayList<String> tab) {
		// With no match from curKey, the first tab's title is used for tracking.
		if (checkedIndex <= 0) {
			currentCategoryKey = categoryKeys.get(0);
		}

		LinearLayout layout = (LinearLayout) inflater.inflate(
				ResourceUtils.getLayoutId(context, "bookstore_category_head"), null);
		LinearLayout tabContainer = (LinearLayout) layout
				.findViewById(ResourceUtils.getViewId(context, "head_content"));
		layout.findViewById(R.id.line).setVisibility(View.VISIBLE);
		SegmentedRadioGroup tabs = SubTabFactory.createSubTab(getContext(),
				tab, checkedIndex);
		tabs.setOnCheckedChangeListener(this);
		// checkedIndex equals the passed index here, so onCheckedChanged returns at once; that
		// matters because setupAdapter has not created the adapter yet.
		onCheckedChanged(tabs, checkedIndex);
		LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) context.getResources().getDimension(
						R.dimen.scrollbar_height));
		tabContainer.addView(tabs, tabParams);
		listView.addHeaderView(layout);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId is used directly as a tab index into the parallel lists.
		if (checkedIndex != checkedId) {
			// Dropping the pending id makes any reply for the previous tab be ignored.
			requestId = -1;
			checkedIndex = checkedId;
			currentCategoryKey = categoryKeys.get(checkedIndex);
			currentKey = cursorKeys.get(checkedIndex);
			// An unloaded tab shows the empty placeholder and requests its feed; a loaded one
			// reuses its cached cursor and next-page state without a request.
			if (cursors.get(checkedId) == null) {
				showLoading();
				adapter.swapCursor(cursor, false, false);
				requestId = PrisTaskManager.getInstance().getResultByKey(
						titles.get(checkedId));

			} else {
				hideLoading();
				if (TextUtils.isEmpty(currentKey)) {
					adapter.swapCursor(cursors.get(checkedId), false, false);
				} else {
					adapter.swapCursor(cursors.get(checkedId), false, true);
				}
			}
		} else {
			return;
		}
	}

	private void setupAdapter(Cursor e) {

		// The placeholder is recreated on every call and kept in cursor for tabs that have not
		// loaded.
		cursor = CursorUtils.createCursor("");
		boolean hasCache = false;
		boolean canLoadMore = false;
		if (e == null) {
			hasCache = false;
		} else {
			hasCache = true;
		}
		// The last argument is true only when a cursor is given and a next page exists;
		// setCategory passes null, so the adapter starts with the placeholder and false.
		canLoadMore = !TextUtils.isEmpty(currentKey);
		if (canLoadMore) {
			adapter = new BookstoreListAdapter(context, getItemColumn(),
					hasCache ? e : cursor, hasCache);
		} else {
			adapter = new BookstoreListAdapter(context, getItemColumn(),
					hasCache ? e : cursor, false);
		}

		adapter.setDisplayType(7);
		adapter.setClickListener(this);
		listView.setAdapter(adapter);
	}

}
