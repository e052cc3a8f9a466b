/*
 * Base adapter over a List. Subclasses build a view with createView and fill it with bindView. A
 * null list counts as empty.
 */
package com.netease.framework.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter
{

	protected Context context;

	protected List<T> items;

	public int getCount()
	{
		int count;
		if (items != null) {
			count = items.size();
		} else {
			count = 0;
		}
		return count;
	}

	public Object getItem(int position)
	{
		Object obj;
		// Returns null for a null list or an out-of-range position instead of throwing.
		if (items != null && position >= 0 && position < items.size()) {
			obj = items.get(position);
		} else {
			obj = null;
		}
		return obj;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			// A view is created only when none is recycled. bindView runs on every call, so it
			// also sees views last bound to another position.
			convertView = createView(context, position, parent);
		}
		bindView(convertView, context, position);

		return convertView;
	}

	public abstract View createView(Context context, int position, ViewGroup parent);

	public abstract void bindView(View itemLayout, Context context, int position);
}
