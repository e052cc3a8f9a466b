/*
 * Ties one hobby section view to its title, grid and inner adapter, and keeps a fixed reference to
 * the owning HobbyListAdapter.
 */
package com.netease.pris.activity.adapter;

import android.widget.TextView;

import jp.welvimex.toc.MyGridView;

class HobbySectionHolder {

	final HobbyListAdapter owner;
	
	TextView title;
	MyGridView grid;
	HobbyAdapter adapter;
	
	HobbySectionHolder(HobbyListAdapter owner) {
		this.owner = owner;
	}
}
