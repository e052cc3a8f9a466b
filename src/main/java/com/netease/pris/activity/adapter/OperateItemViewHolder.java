/*
 * Holds the views of one action menu row and the entry it shows, which OperateAdapter reads on
 * click; bind fills text, icon from BookActionMenu, and enables or greys the row with skin colors
 * by the entry's enabled flag.
 */
package com.netease.pris.activity.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.book.manager.BookActionMenu;
import com.netease.pris.book.model.DownloadItem;

class OperateItemViewHolder {

	ImageView iconView;
	TextView nameView;
	TextView summaryView;
	DownloadItem item;

	final OperateAdapter adapter;

	OperateItemViewHolder(OperateAdapter adapter) {
		this.adapter = adapter;
	}

	public void findViews(View view) {
		nameView = (TextView) view.findViewById(R.id.tv_operate_name);
		iconView = (ImageView) view.findViewById(R.id.iv_group);
		summaryView = (TextView) view.findViewById(R.id.tv_summary);
	}

	public void bind(DownloadItem item, View view) {
		// A null entry leaves the row as previously bound.
		if (item != null) {
			nameView.setText(item.getName() + "");
			if (item.getBookDir() != null) {
				summaryView.setText(item.getBookDir());
			} else {
				summaryView.setText("");
			}
			Drawable drawable = BookActionMenu.getInstance().iconFor(item);
			// A null icon keeps whatever drawable a reused row already had.
			if (drawable != null) {
				iconView.setImageDrawable(drawable);
			}

			if (item.isEnabled()) {
				view.setEnabled(true);
				nameView.setTextColor(SkinManager.getInstance(adapter.context).getSkinColor(
						R.color.subs_manager_center_group_name_color));
			} else {
				view.setEnabled(false);
				nameView.setTextColor(SkinManager.getInstance(adapter.context).getSkinColor(
						R.color.shelf_operate_item_disable_color));
			}
		}

	}

}
