/*
 * Caches a bottom bar row's label and icon views, kept as the row's tag.
 */
package jp.welvimex.shueishaepubviewer;

import android.widget.ImageView;
import android.widget.TextView;

class BottomBarViewHolder {
	public TextView description;
	public ImageView icon;
	final BottomBarAdapter adapter;

	BottomBarViewHolder(BottomBarAdapter this$0) {
		this.adapter = this$0;
	}
}
