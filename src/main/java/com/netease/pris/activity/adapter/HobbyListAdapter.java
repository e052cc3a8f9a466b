/*
 * Presents two fixed sections, the favorites and the guessed hobbies, each built once as a titled
 * grid backed by its own HobbyAdapter. getView returns the cached section view for position 0 or
 * 1. refreshSections tells both inner adapters to redraw after their lists change. The click
 * listener is copied into each inner adapter only when its section is first built, so it must be
 * set before the sections are created.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.juvpris.R;

import java.util.LinkedList;

import jp.welvimex.toc.MyGridView;

public class HobbyListAdapter extends BaseAdapter {

	private Context context;
	private LinkedList<String> favoriteItems;
	private LinkedList<String> guessItems;
	private HobbyClickListener listener;
	private View favoriteSectionView;
	private View guessSectionView;
	
	public HobbyListAdapter(Context context, LinkedList<String> favoriteItems, LinkedList<String> guessItems) {
		this.context = context;
		this.favoriteItems = favoriteItems;
		this.guessItems = guessItems;
	}
	
	@Override
	public int getCount() {
		// Two rows only when both lists exist. If either list is null, the whole list shows
		// nothing.
		return (favoriteItems != null) && (guessItems != null) ? 2 : 0;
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
		// Section views are cached, so convertView is ignored and position 0 always returns the
		// favorites grid.
		return (position == 0 ? this.getFavoriteSectionView() : this.getGuessSectionView());
	}
	
	public void setOnHobbyClickListener(HobbyClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The inner adapters hold the same LinkedList objects passed to the constructor, so callers
	 * change those lists and then call this to redraw the grids. The favorites section must
	 * already have been built, and the guess section is refreshed only if it exists.
	 */
	public void refreshSections() {
		HobbySectionHolder holder = (HobbySectionHolder) this.favoriteSectionView.getTag();
		holder.adapter.notifyDataSetChanged();
		if (this.guessSectionView != null) {
			holder = (HobbySectionHolder)this.guessSectionView.getTag();
			holder.adapter.notifyDataSetChanged();
		}
	}
	
	public View getFavoriteSectionView() {

		// Built on first request and reused afterwards. The HobbySectionHolder stored in its tag
		// is what refreshSections reads back.
		if (this.favoriteSectionView == null) {
			this.favoriteSectionView = LayoutInflater.from(context).inflate(R.layout.hobby_list_item, null);
			HobbySectionHolder holder = new HobbySectionHolder(this);
			holder.title = (TextView) this.favoriteSectionView.findViewById(R.id.hobby_title);
			holder.grid = (MyGridView) this.favoriteSectionView.findViewById(R.id.hobbys);
			holder.title.setText(R.string.prefer_setting_my_favorite_section_text);
			// true makes the favorites grid show close icons and report showClose as true on
			// clicks.
			holder.adapter = new HobbyAdapter(this.context, this.favoriteItems, true); 
			holder.adapter.setOnHobbyClickListener(this.listener);
			holder.grid.setAdapter(holder.adapter);
			this.favoriteSectionView.setTag(holder);
		}
		return this.favoriteSectionView;
	}
	
	public View getGuessSectionView() {
		
		if (this.guessSectionView == null) {
			this.guessSectionView = LayoutInflater.from(context).inflate(R.layout.hobby_list_item, null);
			HobbySectionHolder holder = new HobbySectionHolder(this);
			holder.title = (TextView) this.guessSectionView.findViewById(R.id.hobby_title);
			holder.grid = (MyGridView) this.guessSectionView.findViewById(R.id.hobbys);
			holder.title.setText(R.string.prefer_setting_guess_your_favorite_section_text);
			// false hides the close icons, so clicks from this grid report showClose as false.
			holder.adapter = new HobbyAdapter(this.context, this.guessItems, false);
			
			holder.adapter.setOnHobbyClickListener(listener);
			holder.grid.setAdapter(holder.adapter);
			
			this.guessSectionView.setTag(holder);
		}
		return this.guessSectionView;
	}

}
