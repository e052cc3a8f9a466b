/*
 * Binds a list of groupable entries to FeedItemView rows. setItems swaps the backing list,
 * getCount reports its size, and getView casts each entry to Feed and returns the row's root view.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.atom.data.Feed;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.activity.view.FeedItemView;

import java.util.List;

public class FeedListAdapter extends BaseAdapter {
	
	List<IGroupable> items;
	Context context;
	
	public FeedListAdapter(Context context) {
		this.context = context;
	}
	
	public void setItems(List<IGroupable> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows until setItems supplies one.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedItemView itemView;
		// A FeedItemView is built only when there is no recycled view. Otherwise it is read back
		// from the recycled view's tag.
		if (convertView == null) {
			itemView = new FeedItemView(context);
		}
		else {
			itemView = (FeedItemView)convertView.getTag();
		}
		// Every entry at a shown position must be a Feed, or this cast fails.
		itemView.setFeed((Feed) items.get(position));
		return itemView.getRootView();
	}

}
