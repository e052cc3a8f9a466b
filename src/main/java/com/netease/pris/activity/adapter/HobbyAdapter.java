/*
 * Shows hobby label strings, each in an inflated hobby_item view whose close icon is visible only
 * when showClose is set. Rows are recycled through a HobbyItemHolder kept in the view's tag. A
 * click reads that holder's current position and passes it, with showClose, to the listener given
 * to setOnHobbyClickListener.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.juvpris.R;

import java.util.List;

public class HobbyAdapter extends BaseAdapter {

	Context context;
	/**
	 * Fixed at construction, so one adapter shows close icons on all of its rows or on none.
	 */
	Boolean showClose;
	List<String> labels;
	HobbyClickListener listener;
	
	public HobbyAdapter(Context context, List<String> labels, boolean showClose) {
		this.context = context;
		this.showClose = showClose;
		this.labels = labels;
	}
	
	public void setOnHobbyClickListener(HobbyClickListener listener) {
		this.listener = listener;
	}
	@Override
	public int getCount() {
		return labels != null ? labels.size() : 0;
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

		HobbyItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hobby_item, parent, false);
			holder = new HobbyItemHolder();
			holder.label = (TextView) convertView.findViewById(R.id.label);
			holder.closeIcon = (ImageView) convertView.findViewById(R.id.image_close);
			holder.position = position;
			convertView.setTag(holder);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if (listener != null) {
						// The holder is read from the clicked view at click time, so the position
						// reported is the one from the latest bind, not the one the view was
						// created with.
						HobbyItemHolder holder = (HobbyItemHolder) v.getTag();
						listener.onHobbyClick(holder.position, showClose);
					}
				}
			});
		}
		else {
			holder = (HobbyItemHolder)convertView.getTag();
		}
		// Reassigned on every bind because a recycled view may now stand for a different position.
		holder.position = position;
		holder.label.setText(labels.get(position));
		if (showClose) {
			holder.closeIcon.setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE rather than GONE keeps the icon's space, so labels take the same room
			// whether or not the icon shows.
			holder.closeIcon.setVisibility(View.INVISIBLE); 
		}
		
		return convertView;
	}

}
