package com.netease.pris.activity.adapter;

import android.view.View;

import java.util.List;

/**
 * An adapter wrapping a list of views. The adapter is always enabled.
 */
class EnabledViewListAdapter extends ViewListAdapter {
	public EnabledViewListAdapter(List<View> views) {
		super(views);
	}

	/**
	 * Reporting every item enabled lets the list treat each wrapped view as clickable.
	 */
	public boolean areAllItemsEnabled() {
		return true;
	}

	public boolean isEnabled(int position) {
		return true;
	}
}
