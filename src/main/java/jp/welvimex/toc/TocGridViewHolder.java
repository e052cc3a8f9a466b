/*
 * Caches a grid cell's title and vip tag views, plus the position last bound, which the cell's
 * click handler reads.
 */
package jp.welvimex.toc;

import android.widget.ImageView;
import android.widget.TextView;

class TocGridViewHolder {
	TextView title;
	int position;
	ImageView vipTag;
	final TocGridAdapter adapter;

	TocGridViewHolder(TocGridAdapter this$0) {
		this.adapter = this$0;
	}
}
