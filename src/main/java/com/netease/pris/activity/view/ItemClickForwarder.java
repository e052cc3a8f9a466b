/*
 * Passes item clicks to the EditTextAdapter's own listener, then hides the adapter's popup when
 * its drop-down is enabled.
 */
package com.netease.pris.activity.view;

import android.view.View;
import android.widget.AdapterView;

class ItemClickForwarder implements AdapterView.OnItemClickListener {
	final EditTextAdapter adapter;

	ItemClickForwarder(EditTextAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.onItemClickListener.onItemClick(parent, view, position, id);
		if (adapter.dropDownEnabled) {
			adapter.hidePopup();
		}
	}
}
