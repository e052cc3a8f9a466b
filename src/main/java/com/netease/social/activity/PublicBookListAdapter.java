/*
 * Adapts two parallel arrays, books and their relation flags, into list rows built by
 * BookItemHolder. setData replaces both lists and appendData extends them. Both then refresh the
 * list. Each row reads the book and the relation info at the same index.
 */
package com.netease.social.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.social.data.BookInfo;
import com.netease.pris.social.data.BookRelateInfo;
import com.netease.social.activity.action.BookItemHolder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Keeps books and relateInfos aligned by index, so position N in one describes the same book as
 * position N in the other.
 */
public class PublicBookListAdapter extends BaseAdapter {

	private Context context;
	
	private ArrayList<BookInfo> books;	
	private ArrayList<BookRelateInfo> relateInfos;
	
	/**
	 * Its isOwner value is read once per holder, when a new row view is first created.
	 */
	final PublicBookListActivity activity;
	
	public PublicBookListAdapter(PublicBookListActivity activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
		books = new ArrayList<BookInfo>();
		relateInfos = new ArrayList<BookRelateInfo>();
	}
	
	/**
	 * Both lists are cleared before the copy, so stale entries from the previous page can't shift
	 * the index pairing between books and relations.
	 */
	public void setData(BookInfo[] books, BookRelateInfo[] relates) {
		this.books.clear();
		this.relateInfos.clear();		
		Collections.addAll(this.books, books);
		Collections.addAll(this.relateInfos, relates);
		notifyDataSetChanged();
	}
	
	/**
	 * Appends to both lists in the same order, so the new books and relations stay paired at the
	 * same indexes.
	 */
	public void appendData(BookInfo[] books, BookRelateInfo[] relates) {
		Collections.addAll(this.books, books);
		Collections.addAll(this.relateInfos, relates);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookItemHolder holder;
		// A recycled row is expected to carry its BookItemHolder as its tag; only fresh rows get a
		// new holder and inflated view.
		if (convertView == null) {
			holder = new BookItemHolder(context, activity.isOwner);
			convertView = holder.createView();
		} else {
			holder = (BookItemHolder) convertView.getTag();
		}
		BookRelateInfo relate = relateInfos.get(position);
		// With no relation info at this index, the holder is not rebound and the row keeps
		// whatever it showed before.
		if (relate != null) { 
			holder.bind(position, books.get(position), relate.isInMySpace(), relate.isSubscribed());
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return books != null ? books.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return books != null ? books.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
