/*
 * Shows a list of followed users, one UserItemHolder per row. The list can be replaced, extended
 * or pruned by user id. Each change refreshes the list, except setKeyword and
 * setItemClickListener, which only store their values. showMessageButton is fixed at construction
 * and passed to every row's bind.
 */
package com.netease.social.activity.action;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.social.data.AppUserFriendFollowInfo;

import java.util.ArrayList;
import java.util.List;

public class UserFollowAdapter extends BaseAdapter {

	private Context context;
	private List<AppUserFriendFollowInfo> followList;
	private String keyword;
	private View.OnClickListener itemClickListener;
	
	private boolean showMessageButton = false;
	
	public UserFollowAdapter(Context context) {
		this(context, false);
	}
	
	public UserFollowAdapter(Context context, boolean showMessageButton) {
		this.context = context;
		this.showMessageButton = showMessageButton;
	}
	
	public void setFollowList(List<AppUserFriendFollowInfo> followList) {
		this.followList = followList;
		notifyDataSetChanged();
	}

	/**
	 * If no list is held yet, the given list object is adopted, so later appends also change the
	 * caller's list.
	 */
	public void appendFollows(List<AppUserFriendFollowInfo> followList) {
		if (this.followList == null) {
			this.followList = followList;
		} else {
			this.followList.addAll(followList);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Removes at most one entry per id, the first with that user id. The break after remove keeps
	 * the inner loop from using an index past the shortened list. Refreshes whenever both lists
	 * are non-null, even if nothing matched.
	 */
	public void removeFollows(ArrayList<String> userIdList) {
		final int count = userIdList == null ? 0 : userIdList.size();
		if (userIdList != null && this.followList != null) {
			for (int i = 0; i < count; i++) {
				final String userId = userIdList.get(i);
				final int size = this.followList.size();
				for (int j = 0; j < size; j++) {
					if (this.followList.get(j).getUserId().equals(userId)) {
						this.followList.remove(j);
						break;
					}
				}
			}
			notifyDataSetChanged();
		}
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public void setItemClickListener(View.OnClickListener listener) {
		this.itemClickListener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserItemHolder holder;
		// A recycled view whose tag is not a UserItemHolder is discarded and a fresh row is
		// inflated, so a foreign view is never bound.
		if (convertView == null) {
			holder = new UserItemHolder(context);
			convertView = holder.createView();
		} else {
			Object obj = convertView.getTag();
			if (obj instanceof UserItemHolder) {
				holder = (UserItemHolder) obj;
			} else {
				holder = new UserItemHolder(context);
				convertView = holder.createView();
			}
		}
		holder.bind(followList.get(position), showMessageButton);
		return convertView;
	}

	@Override
	public int getCount() {
		return followList != null ? followList.size() : 0;
	}

	/**
	 * Returns null for an empty list or an out-of-range index instead of throwing.
	 */
	@Override
	public Object getItem(int index) {
		Object obj = null;
		if (followList != null) {
			final int len = followList.size();
			if (len > 0 && index >= 0 && index < len) {
				obj = followList.get(index);
			}
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
