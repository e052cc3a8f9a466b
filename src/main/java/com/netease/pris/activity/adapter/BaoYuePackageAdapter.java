/*
 * Feeds a list view of SubCenterCategory entries, each drawn by one BookBaoYueCell that is
 * inflated from a layout and cached in a BaoYueViewHolder on the row view. The list is held by
 * reference, so the list given to the constructor is the one that addCategories later grows. The
 * click listener reaches a cell only when its row is first inflated, so setItemClickListener
 * should be called before the list builds its rows.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.juvpris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.widgets.ItemChangeListener;
import com.netease.pris.mall.view.BookBaoYueCell;

import java.util.LinkedList;
import java.util.List;

/**
 * 包月Adapter
 */
public class BaoYuePackageAdapter extends BaseAdapter {
	private Context context;
	private List<SubCenterCategory> categories;
	private ItemChangeListener itemClickListener;

	public BaoYuePackageAdapter(Context context, List<SubCenterCategory> categories) {
		this.context = context;
		this.categories = categories;
	}

	public void setItemClickListener(ItemChangeListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Appends in place and refreshes the list; null or empty input is ignored, and a LinkedList is
	 * created first when no list was given.
	 */
	public void addCategories(List<SubCenterCategory> categories) {
		if (categories == null || categories.size() == 0)
			return;
		if (this.categories == null) {
			this.categories = new LinkedList<SubCenterCategory>();
		}
		this.categories.addAll(categories);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories != null ? categories.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no list is held; with a list, an out-of-range position throws from
		// List.get.
		return categories != null ? categories.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaoYueViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.baoyue_package_item_layout, null);
			holder = new BaoYueViewHolder();
			holder.cell = (BookBaoYueCell) convertView.findViewById(R.id.baoyue_cell);
			holder.cell.setItemClickListener(itemClickListener);
			convertView.setTag(holder);
		} else {
			// Recycled rows reuse the cell found in the tag and only receive new data below.
			holder = (BaoYueViewHolder) convertView.getTag();
		}
		SubCenterCategory category = (SubCenterCategory) getItem(position);
		holder.cell.setData(category);
		return convertView;
	}
}
