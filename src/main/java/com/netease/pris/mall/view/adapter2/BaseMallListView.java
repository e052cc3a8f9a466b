/*
 * Base for mall list screens. setupListView configures a SaveStatListView for flat, transparent
 * display, inflates a banner and optionally adds it as a header, and attaches a scroll listener.
 * That listener calls the subclass's initLoadingView when the end of the list comes into view. It
 * also tells the current BookstoreListAdapter whether scrolling is in progress. onViewsCleared
 * releases the banner and detaches the listener and the adapter before it drops the list
 * reference.
 */
package com.netease.pris.mall.view.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.netease.framework.ui.view.BaseContainerView;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.pris.image.ResourceUtils;
import com.netease.pris.mall.widget.BannerView;
import com.netease.pris.mall.widget.PageCountListener;

public abstract class BaseMallListView extends BaseContainerView {

	public BannerView banner;
	private LayoutInflater inflater;

	public BaseMallListView(Context context) {
		super(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public BaseMallListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	protected abstract void initLoadingView();

	protected void setupListView(SaveStatListView listView, boolean addBanner) {
		this.listView = listView;
		this.listView.setDividerHeight(0);
		this.listView.setOnScrollListener(scrollListener);
		this.listView.setCacheColorHint(Color.TRANSPARENT);
		this.listView.setFadingEdgeLength(0);
		this.listView.setFastScrollEnabled(false);
		this.listView.setSelector(ResourceUtils.getColorId(context, "translucent"));

		// The banner is inflated whether or not addBanner is set; only adding it as a header
		// depends on the flag.
		banner = (BannerView) inflater.inflate(
				ResourceUtils.getLayoutId(context, "banner_layout"), null);
		banner.setViewpagerBaseView(this);
		// When the banner reports zero pages it is taken out of the header, so an empty banner
		// takes no space in the list.
		banner.setIBannerStatListener(new PageCountListener() {

			@Override
			public void onPageCount(int count) {
				if (count == 0) {
					BaseMallListView.this.listView.removeHeaderView(banner);
				}

			}
		});
		if (addBanner) {
			this.listView.addHeaderView(banner);
		}
	}

	@Override
	public void onViewsCleared() {
		super.onViewsCleared();
		if (null != banner) {
			banner.release();
			banner.setIBannerStatListener(null);
			banner = null;
		}
		if (listView != null) {
			listView.setOnScrollListener(null);
		}
		scrollListener = null;
		if (listView != null) {
			listView.setAdapter(null);
			listView = null;
		}
	}

	/**
	 * This is an inner class so it reads the live listView field; both callbacks return early once
	 * onViewsCleared has set that field to null.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (listView == null) {
				return;
			}
			ListAdapter adapter = listView.getAdapter();
			// The last row is visible when first plus visible reaches the total, e.g. first 10,
			// visible 5, total 15. totalItemCount includes header views such as the banner, and
			// the > 0 check skips an empty list.
			if (((firstVisibleItem + visibleItemCount) == totalItemCount) && totalItemCount > 0) {
				if (adapter != null) {
					initLoadingView();
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			BookstoreListAdapter adapter = getCurrentAdapter();
			if (listView == null) {
				return;
			}
			if (adapter == null) {
				return;
			}
			// List positions count header views but the adapter count does not: with one banner
			// header and 20 items, the last row sits at position 20, which equals getCount.
			if (listView.getLastVisiblePosition() == adapter.getCount()) {
				initLoadingView();
			}

			if (adapter != null) {
				// Only IDLE clears the scrolling flag; touch scrolling and flinging both set it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					adapter.setScrollingState(false, view);
				} else {
					adapter.setScrollingState(true, view);
				}
			}

		}
	};

	protected abstract BookstoreListAdapter getCurrentAdapter();

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The column count is read again on each size change, so a resize passes the new value to
		// the adapter.
		int column = getItemColumn();
		if (listView != null) {
			BookstoreListAdapter adapter = getCurrentAdapter();
			if (adapter != null) {
				adapter.isNotLastColumn(column);
			}
		}
	}

}
