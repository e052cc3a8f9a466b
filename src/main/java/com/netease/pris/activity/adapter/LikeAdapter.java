/*
 * Lays out liked entries as fixed-width tiles, three and a half per screen width. Book entries use
 * a layout with a taller cover, and other entries use a square one. Sizes are worked out once in
 * the constructor. getView inflates and pads a tile only when there is no reusable LikeViewHolder
 * view. bindLikeData fills in the tag icon, title and cover on every call.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.BookTagHelper;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.AtomEntry;

import java.util.LinkedList;

public class LikeAdapter extends BaseAdapter {

	private int padding;

	private int itemWidth;

	private int itemGap;

	private int columns = 3;

	private LinkedList<AtomEntry> items;

	private Context context;

	private LayoutInflater inflater;

	public LikeAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		padding = (int) context.getResources().getDimension(
				R.dimen.sub_info_user_like_item_padding);
		// With a 1080-pixel width and a padding of 20, itemWidth is 248. Three and a half tiles
		// take 868, so itemGap is (1080 - 20 - 868) / 3 = 64.
		int width = context.getResources().getDisplayMetrics().widthPixels;
		itemWidth = (int) (width * 0.23f);
		itemGap = (width - padding - (itemWidth * columns + (itemWidth / 2)))
				/ columns;
	}

	public void setItems(LinkedList<AtomEntry> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	/**
	 * Positions at or past the end return the last entry. Negative positions are not clamped, and
	 * an empty list throws because the index becomes -1.
	 */
	public AtomEntry getItemAt(int position) {
		if (items == null) {
			return null;
		}
		return items
				.get(position >= items.size() ? items.size() - 1 : position);
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AtomEntry entry = getItemAt(position);
		LikeViewHolder holder;
		if (convertView == null || !(convertView.getTag() instanceof LikeViewHolder)) {
			holder = new LikeViewHolder(this);
			View view;
			if (entry.isBookLike()) {
				view = inflater.inflate(R.layout.ui_subs_info_like_item_book, null);
			} else {
				view = inflater.inflate(R.layout.ui_subs_info_like_item, null);
			}
			bindLikeViews(holder, view, entry.isBookLike());
			view.setTag(holder);
			// Each tile gets half the gap on both sides, 32 pixels in the example above. The first
			// tile's left side and the last tile's right side use the outer padding instead.
			int left = itemGap / 2;
			int right = itemGap / 2;
			if (position == 0) {
				left = padding;
			} else if (position == getCount() - 1) {
				right = padding;
			}
			view.setPadding(left, padding, right, padding);
			convertView = view;
		} else {
			holder = (LikeViewHolder) convertView.getTag();
		}
		if (entry != null) {
			bindLikeData(holder, entry, position);
		}
		return convertView;
	}

	private void bindLikeViews(LikeViewHolder holder, View view, boolean isBook) {
		holder.layout = (RelativeLayout) view.findViewById(R.id.info_layout);
		holder.icon = (UrlImageView) view.findViewById(R.id.info_like_icon);
		holder.title = (TextView) view.findViewById(R.id.info_like_title);
		holder.tag = (ImageView) view.findViewById(R.id.info_like_tag);
		ViewGroup.LayoutParams layoutParams = holder.layout
				.getLayoutParams();
		layoutParams.width = itemWidth;
		// Book covers are 1.39 times as tall as they are wide, so a 248-pixel tile is 344 pixels
		// high.
		if (isBook) {
			layoutParams.height = (int) (itemWidth * 1.39f);
		} else {
			layoutParams.height = itemWidth;
		}
		holder.layout.setLayoutParams(layoutParams);
		layoutParams = holder.title.getLayoutParams();
		layoutParams.width = itemWidth;
		holder.title.setLayoutParams(layoutParams);
	}

	private void bindLikeData(LikeViewHolder holder, AtomEntry entry, int position) {
		try {
			if (entry.isBookLike()) {
				int icon = BookTagHelper.getBookTagIcon(entry.isBookModeZero(), entry.hasBookEnd(), entry.isBookLimited(), entry.hasFreeRead(), entry.hasBookState());
				// BookTagHelper returns -1 when no tag icon applies, and the tag is then hidden.
				if (icon != -1) {
					holder.tag.setVisibility(View.VISIBLE);
					holder.tag.setImageDrawable(SkinManager.getInstance(this.context).getSkinDrawable(icon));
				} else {
					holder.tag.setVisibility(View.GONE);
				}
			} else {
				holder.tag.setVisibility(View.GONE);
			}
			String text = entry.getTitleText();
			// A null title leaves whatever text the reused view already had.
			if (text != null && holder.title != null) {
				holder.title.setText(text);
			}
			
			holder.icon.setProperty(
					2,
					-1,
					-1,
					2,
					0);
			holder.icon.setImageNeedBackground(true);
			holder.icon.setIconUrl(entry.getCoverThumbnail());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}
}
