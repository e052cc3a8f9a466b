/*
 * Groups a row's title view and root view with the ItemAdapter that owns them.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.widget.TextView;

class ItemHolder {

	final ItemAdapter owner;

	TextView titleView;

	View view;

	ItemHolder(ItemAdapter owner) {
		this.owner = owner;
	}
}
