/*
 * Ad dialog click listener bound to one AdItem. Only a click of type 2 routes to the ad's category
 * through CategoryRouter; other types do nothing.
 */
package com.netease.pris.activity.view;

import com.netease.ad.document.AdItem;
import com.netease.pris.activity.dialog.AdClickListener;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.CategoryRouter;

class BookPageView$21 implements AdClickListener {
	final BookPageView bookPageView;
	final AdItem adItem;

	BookPageView$21(BookPageView bookPageView, AdItem adItem) {
		this.bookPageView = bookPageView;
		this.adItem = adItem;
	}

	@Override
	public void onAdClick(final int type) {
		if (type == 2)
			CategoryRouter.handleCategoryClick(this.bookPageView.readActivity,
					new SubCenterCategory(this.adItem));
	}
}
