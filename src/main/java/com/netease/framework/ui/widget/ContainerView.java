/*
 * Abstract relative layout that, once attached, builds a pager of pages with a title bar above it.
 * On attach it rebuilds page items from the arguments bundle when its two lists line up. Otherwise
 * it registers configListener with PrisTaskManager and requests book or news categories.
 * Subclasses supply the pager and the title through createPager and createTitleBar and connect
 * them in bindPagerAndTitle. On detach each page is released and the views, lists and listeners
 * are dropped, so arguments must be set before the view is attached.
 */
package com.netease.framework.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.netease.Log.Logger;
import com.netease.juvpris.R;
import com.netease.framework.ui.pager.BasePage;
import com.netease.framework.ui.pager.PageItem;
import com.netease.framework.ui.pager.ViewPagerAdapter;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.mall.widget.ScrollChoiceTitle;

import java.util.ArrayList;
import java.util.List;

public abstract class ContainerView extends RelativeLayout {
	protected ScrollChoiceTitle titleBar;
	protected SubCenterCategory searchCategory;
	protected ViewPager pager;
	protected List<String> titles;
	protected List<Integer> iconResIds;
	protected TabStrip tabStrip;
	protected List<PageItem> containers;
	/**
	 * Read in onAttachedToWindow and initPagerAndTitle, so it must be assigned before attaching;
	 * set to null on detach.
	 */
	protected Bundle arguments;
	protected ChildViewCallback containerChangeListener;
	private String containerType;
	/**
	 * Registered with PrisTaskManager whenever categories must be requested, and set to null on
	 * detach.
	 */
	ResultHandler configListener;
	protected ViewPager.OnPageChangeListener pageChangeListener;
	protected OnTabSelectedListener tabListener;

	public void setContainerChangerLisener(ChildViewCallback listener) {
		containerChangeListener = listener;
	}

	public ChildViewCallback getContainerChangerLisener() {
		return containerChangeListener;
	}

	private int tabCount;

	protected ContainerView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (arguments != null) {
			ArrayList<Bundle> list = arguments.getParcelableArrayList("ContainerBundle.ListKey");
			ArrayList<SubCenterCategory> subList = arguments
					.getParcelableArrayList("ContainerBundle.ListSub");
			searchCategory = arguments.getParcelable("ContainerBundle.SearchSub");
			// States and categories are paired by index, so both lists must exist and be the same
			// size. For example, 3 and 3 give three page items, while 3 and 2 fall back to a new
			// request.
			if (list == null || subList == null || list.size() != subList.size()) {
				PrisTaskManager.getInstance().addListener(configListener);
				// Any type other than "bookstore", including null, requests news categories.
				if ("bookstore".equals(containerType)) {
					tabCount = PrisTaskManager.getInstance().requestBookCategories();
				} else {
					tabCount = PrisTaskManager.getInstance().requestNewsCategories();
				}
			} else {
				// Each PageItem pairs a saved state bundle with the category at the same index.
				PageItem[] pageItems = new PageItem[list.size()];
				for (int i = 0; i < list.size(); i++) {
					PageItem item = new PageItem();
					item.state = list.get(i);
					item.category = subList.get(i);
					pageItems[i] = item;
				}
				initPagerAndTitle(pageItems);
			}
		} else {
			// Without arguments there is nothing to restore, so categories are requested here too.
			PrisTaskManager.getInstance().addListener(configListener);
			if ("bookstore".equals(containerType)) {
				tabCount = PrisTaskManager.getInstance().requestBookCategories();
			} else {
				tabCount = PrisTaskManager.getInstance().requestNewsCategories();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		Logger.debug("ContainerView", "onDetachedFromWindow");
		if (containers != null) {
			for (PageItem item : containers) {
				BasePage page = item.page;
				if (null == page) {
					// An item with no page is skipped; later items are still released.
					continue;
				}
				page.setContainer(null);
				page.release();
			}
			containers.clear();
			containers = null;
		}

		if (titles != null) {
			titles.clear();
			titles = null;
		}

		if (iconResIds != null) {
			iconResIds.clear();
			iconResIds = null;
		}
		if (pager != null) {
			// The listener is removed before the reference is dropped, so the pager stops calling
			// back into this view.
			pager.setOnPageChangeListener(null);
			pager = null;
		}
		pageChangeListener = null;
		if (tabStrip != null) {
			tabStrip.setOnCheckedChangeListener(null);
			tabStrip = null;
		}
		if (titleBar != null) {
			titleBar.setOnChoiceChangedListener(null);
			titleBar = null;
		}
		containerChangeListener = null;
		tabListener = null;
		configListener = null;
		arguments = null;
		super.onDetachedFromWindow();
	}

	/**
	 * Builds the pager and the title through the subclass factories and restores the saved tab,
	 * defaulting to 0. It then enables key and orientation listening on that page and lets the
	 * subclass link the two views. Finally it adds the title at the top with a fixed dimension
	 * height and the pager below it. If either factory returns null, nothing is added.
	 */
	private void initPagerAndTitle(Object data) {
		ViewPager pager = createPager(data);
		ViewGroup groupTitle = createTitleBar(data);

		if (pager == null || groupTitle == null)
			return;

		int current = 0;
		if (arguments != null)
			current = arguments.getInt("ContainerInt.CurrentTab", 0);

		pager.setCurrentItem(current);

		ViewPagerAdapter adapter = (ViewPagerAdapter) pager.getAdapter();
		if (adapter != null) {
			adapter.getPage(current).setKeyListening(true);
			adapter.getPage(current).setOrientationListening(true);
		}

		bindPagerAndTitle(pager, groupTitle);
		// Fixed ids let the pager's BELOW rule refer to the title bar; the value given to addRule
		// must equal the title's id.
		pager.setId(268439568);
		groupTitle.setId(268439584);

		RelativeLayout.LayoutParams titlebarParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int) getResources().getDimension(
						R.dimen.mall_scroll_title_bar_height));
		titlebarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(groupTitle, titlebarParams);

		// the pager is laid out below the title bar
		RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		pagerParams.addRule(RelativeLayout.BELOW, 268439584);
		addView(pager, pagerParams);
	}

	public abstract ViewPager createPager(Object data);

	public abstract void bindPagerAndTitle(ViewPager pager, ViewGroup titleBar);

	public abstract ViewGroup createTitleBar(Object data);

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Only a change to VISIBLE is forwarded, and only to the current page, when its index lies
		// within the adapter's count.
		if (visibility == View.VISIBLE && pager != null) {
			ViewPagerAdapter adapter = (ViewPagerAdapter) pager.getAdapter();
			int current = pager.getCurrentItem();
			if (current >= 0 && current < adapter.getCount()) {
				BasePage currentPage = adapter.getPage(current);
				if (currentPage != null)
					currentPage.onVisibilityChanged(true);
			}
		}
	}
}
