/*
 * Caches a list row's title, its nested grid and that grid's adapter, so recycled rows can swap in
 * new pages.
 */
package jp.welvimex.toc;

import android.widget.TextView;

class TocListViewHolder {
	TocGridAdapter adapter;
	MyGridView grid;
	TextView title;
	final TocListAdapter outer;

	TocListViewHolder(TocListAdapter this$0) {
		this.outer = this$0;
	}
}
