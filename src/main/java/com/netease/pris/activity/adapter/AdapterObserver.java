/*
 * Forwards change and invalidation events from one child adapter to its SectionedListAdapter, so
 * the combined list refreshes.
 */
package com.netease.pris.activity.adapter;

import android.database.DataSetObserver;

class AdapterObserver extends DataSetObserver {

	final SectionedListAdapter owner;

	AdapterObserver(SectionedListAdapter owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onChanged() {
		owner.notifyDataSetChanged();
	}

	@Override
	public void onInvalidated() {
		owner.notifyDataSetInvalidated();
	}
}
