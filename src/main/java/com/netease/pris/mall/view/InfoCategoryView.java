/*
 * Shows the subscription entries of one category as a paged list. load or loadCategory registers a
 * result listener with PrisTaskManager, starts a worker looper and records the id of the request
 * to wait for. When that request's feed page arrives, the category cursor is queried on the worker
 * thread and handed back to the main thread. There it either builds a new BookstoreListAdapter or
 * swaps the cursor into the existing one. The feed's next-page link drives further loads through
 * initLoadingView, and onViewsCleared tears down the listener, cursor, adapter, handlers and
 * worker thread.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.framework.ui.adapter.ViewHolder;
import com.netease.framework.ui.pager.BasePage;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.juvpris.R;
import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.b.subscribe.ToastUtils;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.CursorUtils;
import com.netease.pris.image.ResourceUtils;
import com.netease.pris.mall.view.activity.MallCommonListActivity;
import com.netease.pris.mall.view.adapter2.BookstoreListAdapter;
import com.netease.pris.mall.view.adapter2.LooperThread;
import com.netease.pris.mall.view.adapter2.MallAddListView;
import com.netease.pris.mall.view.adapter2.MessageHandler;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.stat.EventTracker;

public class InfoCategoryView extends MallAddListView implements View.OnClickListener {
	String categoryId;

	/**
	 * Id of the one request whose result the callback accepts; -1 means none is in flight, which
	 * initLoadingView needs before it queues another page.
	 */
	int pendingRequestId;
	private LayoutInflater inflater4;
	private BasePage host;

	MessageHandler handler;
	private Handler mainHandler;
	Cursor cursor;

	/**
	 * Next-page link from the latest feed; while it is null or empty no further page is queued,
	 * and swapCursor is told there is nothing more.
	 */
	String nextPage = null;

	private String title;
	private boolean standalone;

	private LooperThread query;

	/**
	 * PrisTaskManager delivers results to every listener, so both methods first match the request
	 * id and ignore results meant for anything else.
	 */
	private ResultHandler callback = new ResultHandler() {

		@Override
		public void notifyFeedPage(int requestId, FeedResponse feed,
				boolean mayHaveCache) {
			if (pendingRequestId == requestId) {
				pendingRequestId = -1;
				// A result without cache is a first load and builds a new adapter; one that may
				// have cache is an appended page and is swapped into the adapter already shown.
				if (!mayHaveCache) {
					showCategories();
				} else {
					showMoreCategories();
				}
				nextPage = feed.feed.getLinkHref(LinkType.EPageNext);
			}
		}

		@Override
		public void notifyFeedPageError(int requestId, int code, String errorMsg,
				boolean local) {
			if (pendingRequestId == requestId) {
				hideLoading();
				DialogHelper.showError(getContext(), code);
				pendingRequestId = -1;
				// A local failure of a page load also shows a toast and detaches the adapter's
				// loading footer from the list.
				if (local) {
					ToastUtils.showToast(context, R.string.loading_more_fail);
					if (adapter != null) {
						adapter.onListDetached(listView);
					}
				}
			}
		}

	};

	private LayoutInflater layoutInflater;

	public InfoCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initContext(context);
	}

	public InfoCategoryView(Context context) {
		super(context);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initContext(context);
	}

	private void initContext(Context context) {
		mainHandler = new Handler(context.getMainLooper());
		inflater4 = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Must run before any result arrives, because showCategories posts to the handler created
	 * here. When not standalone, a title header with a back button is pushed onto the host's view
	 * stack.
	 */
	public void load(BasePage host, String category, BlogSource type,
			String title, boolean standalone) {
		this.host = host;
		this.categoryId = category;
		this.title = title;
		this.standalone = standalone;
		if (!this.standalone)
			addTitleHeader(this.title != null ? this.title : "");
		query = new LooperThread("query_info_categorys");
		handler = new MessageHandler(query.getLooper());
		PrisTaskManager.getInstance().addListener(callback);
		pendingRequestId = PrisTaskManager.getInstance().getResultByKey(
				category);
	}

	/**
	 * Standalone variant: no title header is pushed, and the category is kept in the superclass so
	 * onClick can report the banner title.
	 */
	public void loadCategory(SubCenterCategory category) {
		super.setCategory(category);
		this.categoryId = category.getUrl();
		this.standalone = true;
		query = new LooperThread("query_info_categorys");
		handler = new MessageHandler(query.getLooper());
		PrisTaskManager.getInstance().addListener(callback);
		pendingRequestId = PrisTaskManager.getInstance().getResultByKey(
				categoryId);
	}

	public void refresh() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The list is found by resource name, and the loading view stays up until the first cursor
		// is bound.
		listView = (SaveStatListView) ResourceUtils.findViewByName(context,
				"info_category", this);
		setupListView(listView, false);
		showLoading();
	}

	/**
	 * Once onViewsCleared has nulled mainHandler, results arriving late from the worker are
	 * dropped instead of touching a torn-down view.
	 */
	private void postToMain(Runnable runnable) {
		if (mainHandler != null) {
			mainHandler.post(runnable);
		}
	}

	/**
	 * Works in two hops: the database query runs on the worker looper, then the adapter is built
	 * on the main thread. Passing addedIds marks entries already added as selected.
	 */
	final void showCategories() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// executed in worker thread
				cursor = CursorUtils.queryCategory(categoryId);
				postToMain(new Runnable() {

					@Override
					public void run() {
						if (handler != null) {
							handler.removeCallbacks(null);
						}
						adapter = new BookstoreListAdapter(context,
								getItemColumn(), cursor, false);
						adapter.setClickListener(InfoCategoryView.this);
						adapter.setViewClickListener(InfoCategoryView.this);
						adapter.setSelectedIds(addedIds);

						if (listView != null)
							listView.setAdapter(adapter);

						hideLoading();
					}

				});
			}

		});
	}

	final void showMoreCategories() {
		listView.setFooterDividersEnabled(false);
		handler.post(new Runnable() {

			@Override
			public void run() {
				// executed in worker thread
				cursor = CursorUtils.queryCategory(categoryId);
				postToMain(new Runnable() {

					@Override
					public void run() {
						// The second argument says whether another page exists; for example, a
						// non-empty nextPage passes true, and null passes false.
						if (adapter != null)
							adapter.swapCursor(cursor, !TextUtils.isEmpty(nextPage));
						hideLoading();
					}

				});
			}

		});
	}

	/**
	 * Returns early without a host. It inflates the shared title layout, shows the back arrow and
	 * title, hides the switch and search controls, then tells the container and pushes the header
	 * so handleBack can pop it later.
	 */
	private void addTitleHeader(String title) {
		if (null == host)
			return;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(
				ResourceUtils.getLayoutId(context, "bookstore_title"), null);

		View backView = ResourceUtils.findViewByName(context,
				"imageView1", view);
		backView.setVisibility(View.VISIBLE);
		ResourceUtils.findViewByName(context, "imageView1", view)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						handleBack();
					}
				});
		TextView textView = (TextView) ResourceUtils.findViewByName(context,
				"desc", view);

		textView.setText(this.title);
		ResourceUtils.findViewByName(context, "desc", view).setVisibility(
				View.VISIBLE);

		ResourceUtils.findViewByName(context, "switch_container", view)
				.setVisibility(View.GONE);

		ResourceUtils.findViewByName(context, "search", view).setVisibility(
				View.GONE);

		host.getContainer().onViewChanged(view);
		host.pushView(view);
	}

	/**
	 * 如果操作处理则返回true，否则返回false
	 */
	@Override
	protected boolean handleBack() {
		// Acts only while visible. A non-standalone view pops its header, points the container at
		// the new top view, and removes itself from its parent to consume the press. A standalone
		// view falls through to the superclass.
		if (getVisibility() == View.VISIBLE) {
			if (null != host && !standalone) {
				host.popView();
				if (null != host.getContainer()) {
					host.getContainer().onViewChanged(host.peekView());
				}
			}
			ViewGroup parent = (ViewGroup) getParent();
			if (null != parent && parent instanceof ViewGroup
					&& !standalone) {
				parent.removeView(this);
				return true;
			}
		}
		return super.handleBack();
	}

	@Override
	public void onViewsCleared() {
		super.onViewsCleared();

		// The listener is removed first so no further results arrive. Clearing mainHandler then
		// discards any queued main-thread work before the worker looper is quit.
		PrisTaskManager.getInstance().removeListener(callback);
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		callback = null;
		if (adapter != null) {
			adapter.release();
			adapter.setClickListener(null);
			adapter.setViewClickListener(null);
		}
		if (mainHandler != null) {
			mainHandler.removeCallbacksAndMessages(null);
			mainHandler = null;
		}
		if (null != listView) {
			listView.setOnClickListener(null);
			listView = null;
		}

		if (null != query) {
			query.quit();
			query = null;
		}
	}

	@Override
	protected void initLoadingView() {
		// Queues the next page only when a next link exists and no request is pending, so repeated
		// footer taps do not start duplicate loads.
		if (!TextUtils.isEmpty(nextPage) && pendingRequestId == -1) {
			if (adapter != null)
				adapter.onListAttached(listView);
			pendingRequestId = PrisTaskManager.getInstance().queueNamedPair(
					nextPage, categoryId);
		}
	}

	@Override
	protected BookstoreListAdapter getCurrentAdapter() {
		return adapter;
	}

	BookstoreListAdapter adapter;

	@Override
	public void onClick(View v) {
		// A TextView click is taken as the load-more footer. Any other view carries a ViewHolder
		// whose tag is the row's Subscribe, and the tracked position is 1-based, so index 0 is
		// reported as 1.
		if (v instanceof TextView) {
			initLoadingView();
		} else {
			ViewHolder holder = (ViewHolder) v.getTag();
			Subscribe subscribe = (Subscribe) holder.tag;
			if (subscribe != null) {
				if (this.category != null)
					EventTracker.trackSourceCenterBanner(category.getDisplayTitle(),
							holder.index+1, subscribe.getTitle());
				// A subcategory opens another list activity on its alternate link; any other entry
				// opens its detail screen.
				if (subscribe.isSubCategory()) {
					MallCommonListActivity.start(context, subscribe.getTitle(),
							subscribe.getLink_Alernate(), false);
				} else {
					if (subscribe != null) {
						SubscribeNavigator.openSubsInfo(context, subscribe);
					}
				}
			}
		}
	}

	@Override
	protected void onDataLoaded(FeedResponse result) {
		// Only results for this category refresh the cursor, because the shared result stream also
		// carries other categories.
		if (CursorUtils.matchesCategory(result, this.categoryId)) {
			if (cursor != null) {
				cursor.requery();
			}
		}
	}

}
